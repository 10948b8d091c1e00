package eltelor.android.view.reactnative.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.reactnative.base.BaseReactActivity;
import eltelor.android.view.reactnative.fragments.ReactFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开一个 ReactNative 页面（lrn://page/{moduleName}?参数），页面由 ReactFragment 显示
 */
public class ReactActivity extends BaseReactActivity {

    private static final String EXTRA_URL = "lcb_extra_load_url";
    private static final String EXTRA_NAVIGATE_BAR_SETTING = "navigateBarSetting";
    private static final String EXTRA_CALLBACK = "callback";
    private static final String EXTRA_CAR_INFO = "carInfo";

    /**
     * ReactFragment 的视图加载完成后回调，用于释放上一个页面留下的视图
     */
    public interface ViewReleaseCallback {
        void release();
    }

    /**
     * Set in onCreate; null until then.
     */
    public ReactFragment reactFragment;
    /**
     * 当前页面的 moduleName（lrn://page/ 后的第一段）
     */
    public String loadUrl = "";

    public static void launch(Context context, String url, String navigateBarSetting, String callback) {
        launchWithCarInfo(context, url, null, navigateBarSetting, callback);
    }

    public static void launchWithCarInfo(Context context, String url, String carInfo, String navigateBarSetting,
                                         String callback) {
        // A null context or empty URL starts nothing, and the caller gets no signal.
        if (context == null || StringUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, ReactActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NAVIGATE_BAR_SETTING, navigateBarSetting);
        intent.putExtra(EXTRA_CALLBACK, callback);
        intent.putExtra(EXTRA_CAR_INFO, carInfo);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * url 的查询参数，作为 RN 页面的 initialProperties
     */
    public static Bundle parseUriParams(String url) {
        Bundle bundle = new Bundle();
        if (StringUtils.isNotEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                for (String key : uri.getQueryParameterNames()) {
                    bundle.putString(key, uri.getQueryParameter(key));
                }
            }
        }
        return bundle;
    }

    private static String parseModuleName(String url) {
        if (StringUtils.isNotEmpty(url)) {
            List<String> segments = Uri.parse(url).getPathSegments();
            if (segments != null && !segments.isEmpty()) {
                return segments.get(0);
            }
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume has already told the ReactInstanceManager that the host resumed; this
        // then records the activity as current.
        checkOnResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_react);

        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        loadUrl = parseModuleName(url);

        Bundle initialProperties = parseUriParams(url);
        String carInfo = intent.getStringExtra(EXTRA_CAR_INFO);
        // Car info keys are written after the query parameters, so the same key overrides the URL
        // value. Every value is stored as text through optString. Invalid JSON throws before any
        // key is added, and the page opens with the URL parameters only.
        if (StringUtils.isNotEmpty(carInfo)) {
            try {
                JSONObject object = new JSONObject(carInfo);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    initialProperties.putString(key, object.optString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String callback = intent.getStringExtra(EXTRA_CALLBACK);
        // Written last, so it overrides a "callback" key from the URL or car info.
        if (StringUtils.isNotEmpty(callback)) {
            initialProperties.putString(EXTRA_CALLBACK, callback);
        }

        Bundle args = new Bundle();
        args.putString("moduleName", loadUrl);
        args.putBundle("initialProperties", initialProperties);
        // The navigation bar setting goes beside initialProperties, not inside it, so the JS page
        // does not receive it as a property.
        args.putString(EXTRA_NAVIGATE_BAR_SETTING, intent.getStringExtra(EXTRA_NAVIGATE_BAR_SETTING));

        reactFragment = ReactFragment.newInstance(args);
        // commitAllowingStateLoss does not throw if the state has already been saved. The
        // transaction can then be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.react_fragment_container, reactFragment)
                .commitAllowingStateLoss();
    }
}
