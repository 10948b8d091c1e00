/*
 * Opens a named SDK activity with "title" and "url" extras, or opens the url with ACTION_VIEW when
 * that class cannot be loaded.
 */
package cn.veltelio.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开SDK的页面：SDK的页面类不存在时用系统浏览器打开链接
 */
public class ActivityLauncher {
    private static final String SDK_PACKAGE = "cn.veltelio.";
    private final Context context;
    private final String activityName;

    public ActivityLauncher(Context context, String activityName) {
        this.context = context;
        this.activityName = activityName;
    }

    public void launch(String title, String url) {
        Intent intent;
        try {
            // The class is loaded by the fixed package prefix plus activityName, so the name must
            // be given relative to that prefix.
            intent = new Intent(context, Class.forName(SDK_PACKAGE + activityName));
            intent.putExtra("title", title);
            intent.putExtra("url", url);
        } catch (ClassNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // NEW_TASK is required when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
