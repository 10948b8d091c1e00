/*
 * Registers deep-link callbacks with the MLink registry of VelteLioSDK and routes incoming intents
 * to it. Links with no registered key build an intent for MainActivity from the link data. The
 * toWebUrl and toNativeUrl keys both open MainActivity with the link's url query parameter as an
 * extra. routeIntent passes an intent's data URI to the router, or calls checkYYB when there is
 * none.
 */
package eltelor.android.view.h5.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvirex.VelteLioSDK;
import com.lorvirex.mlink.MLinkCallback;
import com.lorvirex.mlink.MLinkIntentBuilder;

import java.util.Map;

import eltelor.android.view.h5.activity.MainActivity;

public class MLinkPlugin {


    /**
     * Keys under which the two callbacks below are registered.
     */
    private final static String TO_WEB_URL = "toWebUrl";

    private final static String TO_NATIVE_URL = "toNativeUrl";


    private MLinkPlugin() {
    }


    public static void registerMLinkCallbacks() {
        // 默认启动页面
        VelteLioSDK.getMLink().registerDefault(new MLinkCallback() {
            @Override
            public void execute(Map<String, String> data, Uri uri, Context context) {
                MLinkIntentBuilder.buildIntent(data, context, MainActivity.class);
            }
        });

        // 跳转到h5界面容器
        VelteLioSDK.getMLink().register(
                TO_WEB_URL,
                new MLinkCallback() {
                    @Override
                    public void execute(Map<String, String> data, Uri uri, Context context) {
                        startH5Container(context, uri);
                    }
                });

        // Behaves exactly like the toWebUrl callback; both open MainActivity with the url
        // parameter.
        VelteLioSDK.getMLink().register(
                TO_NATIVE_URL,
                new MLinkCallback() {
                    @Override
                    public void execute(Map<String, String> data, Uri uri, Context context) {
                        startH5Container(context, uri);
                    }
                });
    }

    /**
     * A link without a url parameter still opens MainActivity, with a null extra.
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
     * FLAG_ACTIVITY_CLEAR_TOP clears any screens above an existing MainActivity.
     */
    private static void startH5Container(Context context, Uri uri) {
        if (uri != null) {

            Intent intent = new Intent(context, MainActivity.class);

            String url = uri.getQueryParameter("url");
            intent.putExtra("lcb_extra_push_url", url);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * 分发MLINK 信息
     */
    public static void routeIntent(Intent intent) {

        // A null intent is ignored, so callers can pass the launch intent without checking it.
        if (null != intent) {
            Uri data = intent.getData();
            if (null != data) 
                VelteLioSDK.getMLink().router(data);
            else
                VelteLioSDK.getMLink().checkYYB();

        }
    }

}
