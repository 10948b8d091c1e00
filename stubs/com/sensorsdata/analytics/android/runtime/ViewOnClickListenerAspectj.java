// Stand-in for the Sensors Analytics AspectJ runtime (com.sensorsdata.analytics.android.runtime), which is not
// served: the aspect woven after View.OnClickListener.onClick. It reports the click through the served
// SDK's auto-track helper.
package com.sensorsdata.analytics.android.runtime;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.aspectj.lang.JoinPoint;

public class ViewOnClickListenerAspectj {
    private static final ViewOnClickListenerAspectj INSTANCE = new ViewOnClickListenerAspectj();

    public static ViewOnClickListenerAspectj aspectOf() {
        return INSTANCE;
    }

    public void onViewClickAOP(JoinPoint joinPoint) {
        try {
            Object[] args = joinPoint.getArgs();
            if (args != null && args.length == 1 && args[0] instanceof View) {
                SensorsDataAutoTrackHelper.trackViewOnClick((View) args[0]);
            }
        } catch (Throwable ignored) {
            // tracking never breaks the click
        }
    }
}
