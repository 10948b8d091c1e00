// Stand-in for the Sensors Analytics AspectJ runtime (com.sensorsdata.analytics.android.runtime), which is not
// served: the aspect around Fragment.onCreateView. It runs the original onCreateView and reports the created
// view through the served SDK's fragment track helper.
package com.sensorsdata.analytics.android.runtime;

import android.os.Bundle;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.aspectj.lang.ProceedingJoinPoint;

public class FragmentAspectj {
    private static final FragmentAspectj INSTANCE = new FragmentAspectj();

    public static FragmentAspectj aspectOf() {
        return INSTANCE;
    }

    public Object fragmentOnCreateViewMethod(ProceedingJoinPoint joinPoint) throws Throwable {
        Object result = joinPoint.proceed();
        try {
            Object[] args = joinPoint.getArgs();
            Bundle bundle = args != null && args.length > 2 && args[2] instanceof Bundle ? (Bundle) args[2] : null;
            if (result instanceof View) {
                FragmentTrackHelper.onFragmentViewCreated(joinPoint.getTarget(), (View) result, bundle);
            }
        } catch (Throwable ignored) {
            // tracking never breaks the page
        }
        return result;
    }
}
