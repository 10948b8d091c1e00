/*
 * Application-wide singleton that stores the previous app name, a float-view switch and two
 * one-shot deep links in private SharedPreferences. deferredRouter and checkYYB both use
 * routeOnce, which reads a stored link, deletes it and opens it inside this app if some activity
 * here can handle it.
 */
package cn.veltelio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

/**
 * mLink：保存上一个应用、浮窗开关与待路由的深度链接（SharedPreferences "mw_mlink"）
 */
public class MLink implements MLinkAPI {
    private static final String SP_NAME = "mw_mlink";
    private static final String KEY_PRE_APP_NAME = "pre_app_name";
    private static final String KEY_FLOAT_VIEW_ENABLE = "float_view_enable";
    private static final String KEY_DEFERRED_LINK = "deferred_link";
    private static final String KEY_YYB_LINK = "yyb_link";
    private static volatile MLink instance;
    private final Context context;

    private MLink(Context context) {
        // Holds the application context so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on a volatile field. Later calls ignore their context argument.
     */
    public static MLink getInstance(Context context) {
        if (instance == null) {
            synchronized (MLink.class) {
                if (instance == null) {
                    instance = new MLink(context);
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getPreAppName() {
        return prefs().getString(KEY_PRE_APP_NAME, "");
    }

    void setFloatViewEnable(boolean enable) {
        prefs().edit().putBoolean(KEY_FLOAT_VIEW_ENABLE, enable).apply();
    }

    boolean floatViewEnable() {
        // The float view counts as enabled until it is explicitly set to false.
        return prefs().getBoolean(KEY_FLOAT_VIEW_ENABLE, true);
    }

    @Override
    public void deferredRouter() {
        routeOnce(KEY_DEFERRED_LINK);
    }

    @Override
    public void checkYYB() {
        routeOnce(KEY_YYB_LINK);
    }

    private void routeOnce(String key) {
        String link = prefs().getString(key, "");
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // The key is removed before launching, so a link is consumed even when no activity
        // resolves it.
        prefs().edit().remove(key).apply();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setPackage limits resolution to this app's own activities.
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
