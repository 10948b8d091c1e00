/*
 * Hosts one NewFragment that shows a web page, and opens pages through launchUrl. launchUrl goes
 * through the shared ActionDebouncer and picks one of three targets: the home screen, a native
 * page, or a new instance of this activity. The URL, navigation-bar setting and callback names
 * travel as intent extras, and onCreate reads them back. The JS function name is kept here and
 * returned to the caller in finish. Activity results and the back key are passed on to the
 * fragment.
 */
package eltelor.android.view.h5.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.socialize.UMShareAPI;

import java.util.List;

import eltelor.android.view.activities.SwipeBackActivity;
import eltelor.android.view.AppSession;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.utils.CollectionUtils;

public class NewWebViewActivity extends SwipeBackActivity {

    /**
     * Request code used when this activity starts itself for a result.
     */
    public static final int REQUEST_CODE = 0x91;
    /**
     * Stays empty unless the intent supplies a name; finish checks it.
     */
    private String jsFunctionName = "";
    public NewFragment currentFragment;

    private void initFragmentFromIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            String url = intent.getStringExtra("lcb_extra_load_url");
            String navigateBarSetting = intent.getStringExtra("lcb_extra_navigatebar_setting");
            String returnCallback = intent.getStringExtra("lcb_extra_returnCallback");
            jsFunctionName = intent.getStringExtra("lcb_extra_js_function_name");
            // With no explicit JS function name, the returnCallback extra is used as the name
            // instead.
            if (StringUtils.isEmpty(jsFunctionName))
            {
                jsFunctionName = intent.getStringExtra("lcb_extra_returnCallback");
            }

            String target = UrlRouter.resolveTargetUrl(url);
            // Reuses a fragment already attached to the content view, for example after the
            // activity is recreated, so a second copy is not added.
            Object existing = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (existing instanceof NewFragment) {
                currentFragment = (NewFragment) existing;
            } else {
                currentFragment = NewFragment.newInstance(target, navigateBarSetting, returnCallback, jsFunctionName);
            }

            // commitAllowingStateLoss lets the add go through even if state was already saved,
            // though the addition can then be lost on restore.
            if (currentFragment != null && !currentFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, currentFragment)
                        .commitAllowingStateLoss();

            }
        }
    }

    public static void launch(final Activity activity, final String url) {
        launchUrl(activity, url, "", "", "");
    }

    public static void launchUrl(final Activity activity, final String url, final String navigateBarSetting, final String returnCallback, final String jsFunctionName) {
        ActionDebouncer.getInstance().post(new ActionDebouncer.DebounceTask() {
            @Override
            public void run() {
                try {
                    if (activity != null) {
                        if (AppSession.getInstance().isWebappUrl(url)) {
                            BaseApplication.getInstance().getMainActivity().refreshHome();
                        } else if (UrlRouter.isNativeUrl(url)) {
                            Uri uri = Uri.parse(url);
                            if ("native".equals(uri.getScheme())) {
                                List<String> paths = uri.getPathSegments();
                                if (CollectionUtils.isNotEmpty(paths)) {
                                    String path = paths.get(0);
                                    if (StringUtils.isNotEmpty(path)) {//根据path跳转到对应页面
                                        BaseApplication.getInstance().getMainActivity().goToPage2(path);
                                    }
                                }
                            }
                        } else {
                            Intent intent = new Intent(activity, NewWebViewActivity.class);
                            intent.putExtra("lcb_extra_load_url", url);
                            intent.putExtra("lcb_extra_navigatebar_setting", navigateBarSetting);
                            intent.putExtra("lcb_extra_returnCallback", returnCallback);
                            intent.putExtra("lcb_extra_js_function_name", jsFunctionName);
                            // The result comes back in onActivityResult of the activity that
                            // called this; the new page's finish supplies the JS name.
                            activity.startActivityForResult(intent, REQUEST_CODE);
                        }
                    }
                } catch (Exception e) {
                    SensorsTracker.logWarn(null, null, e.toString());
                }
            }
        });
    }

    @Override
    public void finish() {
        // A result is set only when a JS function name exists; it is returned under a different
        // key from the one read in onCreate.
        if (!StringUtils.isEmpty(jsFunctionName)) {
            Intent intent = new Intent();
            intent.putExtra("lcb_extra_js_name", jsFunctionName);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the share SDK first, then to the fragment, which is not added
        // through the fragment manager's own result routing.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragmentFromIntent();
        Logger.logDebug("web_activity");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止定位
        LCLocationManager.getInstance().stopLocating();
        UMShareAPI.get(this).release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is decided only by the fragment's loadStoredUrl result; super runs only for
            // other keys or when no fragment exists.
            if (currentFragment != null)
                return currentFragment.loadStoredUrl();//优先处理fragment的back事件
        }
        return super.onKeyDown(keyCode, event);
    }
}
