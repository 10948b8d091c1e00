// Stand-in for the Sensors Analytics AspectJ runtime (com.sensorsdata.analytics.android.runtime), which is not
// served: the aspect woven after DialogInterface.OnClickListener.onClick. It reports the click through the
// served SDK's auto-track helper.
package com.sensorsdata.analytics.android.runtime;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.aspectj.lang.JoinPoint;

public class DialogOnClickAspectj {
    private static final DialogOnClickAspectj INSTANCE = new DialogOnClickAspectj();

    public static DialogOnClickAspectj aspectOf() {
        return INSTANCE;
    }

    public void onClickAOP(JoinPoint joinPoint) {
        try {
            Object[] args = joinPoint.getArgs();
            if (args != null && args.length == 2 && args[0] instanceof DialogInterface && args[1] instanceof Integer) {
                SensorsDataAutoTrackHelper.trackDialog((DialogInterface) args[0], (Integer) args[1]);
            }
        } catch (Throwable ignored) {
            // tracking never breaks the click
        }
    }
}
