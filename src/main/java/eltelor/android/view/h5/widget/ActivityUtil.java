/*
 * Calls the Activity's non-public convertToTranslucent method through reflection, trying the
 * one-argument form first and the form that also takes ActivityOptions next. Any Throwable is
 * printed and swallowed, so the caller gets no sign of whether the window became translucent.
 */
package eltelor.android.view.h5.widget;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * 滑动返回时把 Activity 转为透明，露出下面的页面
 */
public class ActivityUtil {

    private ActivityUtil() {
    }

    public static void makeTranslucent(Activity activity) {
        try {
            Class<?> translucentConversionListener = null;
            // The listener interface is non-public and found by its simple name; if no nested
            // class matches, the method returns without changing anything.
            for (Class<?> clazz : Activity.class.getDeclaredClasses()) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListener = clazz;
                }
            }
            if (translucentConversionListener == null) {
                return;
            }
            Method method;
            try {
                method = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListener);
                method.setAccessible(true);
                // The null is wrapped in an array so that varargs passes one null argument rather
                // than a null argument array.
                method.invoke(activity, new Object[]{null});
            } catch (NoSuchMethodException e) {
                // Fallback for the two-parameter signature; the listener and the options are both
                // passed as null.
                Class<?> activityOptions = Class.forName("android.app.ActivityOptions");
                method = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListener, activityOptions);
                method.setAccessible(true);
                method.invoke(activity, null, null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
