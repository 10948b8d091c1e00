/*
 * Picks the first screen after launch. Unless the launching intent carries the exit flag, it opens
 * StartAdsActivity when a cached start-ad image exists on disk and TTAdsActivity otherwise, and
 * then finishes itself. The cache check rebuilds the image file name from the MD5 of the saved ad
 * URL plus a jpg or png suffix. startH5 is a separate static entry that opens MainActivity with a
 * URL and a title.
 */
package eltelor.android.view.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.constants.IntentConstants;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.PrefsHelper;

/**
 * 启动页：有缓存的启动广告时进入StartAdsActivity，否则进入穿山甲开屏广告TTAdsActivity，
 * 两者结束后都进入MainActivity；带intent_action_exit_app启动时退出应用
 */
public class LCSplashActivity extends Activity {

    public static void startH5(Context context, String url, String title) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("lcb_extra_push_url", url)
                .putExtra("url title", title);
        // A non-Activity context has no task to start into, so Android needs
        // FLAG_ACTIVITY_NEW_TASK in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exit request finishes this activity before any routing, so no ad screen is started.
        if (isExitIntent(getIntent())) {
            finish();
            return;
        }
        startNext();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the running instance is reused for a new intent, an exit flag closes it too; any
        // other new intent is ignored here.
        if (isExitIntent(intent)) {
            finish();
        }
    }

    private static boolean isExitIntent(Intent intent) {
        return intent != null && intent.getBooleanExtra(IntentConstants.ACTION_EXIT_APP, false);
    }

    private void startNext() {
        // The choice depends only on the cached image file, not on network state.
        Class<? extends Activity> next = hasCachedStartAd() ? StartAdsActivity.class : TTAdsActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }

    /**
     * StartAdsIntentService缓存的启动广告图片是否存在
     */
    private boolean hasCachedStartAd() {
        String startAdsUrl = PrefsHelper.getString5(BaseApplication.getInstance(), "startAdsUrls", "startAdsUrls");
        if (StringUtils.isEmpty(startAdsUrl)) {
            return false;
        }
        // The suffix is .jpg whenever the URL contains "jpg" anywhere, else .png; for example, a
        // URL ending in .jpeg does not contain "jpg", so .png is used.
        String suffix = startAdsUrl.contains("jpg") ? ".jpg" : ".png";
        File imageFile = new File(AppConstants.AD_IMAGE_DIR, Md5Util.stringMd5(startAdsUrl) + suffix);
        // An empty file counts as no cached ad.
        return imageFile.exists() && imageFile.length() > 0;
    }
}
