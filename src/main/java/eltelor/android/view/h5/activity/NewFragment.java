/*
 * An H5Fragment built by newInstance, which puts the load URL, the navigation bar setting, the
 * return callback and the JS function name into its argument bundle.
 */
package eltelor.android.view.h5.activity;

import android.app.Activity;
import android.os.Bundle;

import eltelor.android.view.h5.util.StringUtils;

public class NewFragment extends H5Fragment {
    public static NewFragment newInstance(String loadingUrl, String titleStr, String returnCallback, String jsName) {
        NewFragment fragment = new NewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lcb_extra_load_url", loadingUrl);
        bundle.putString("lcb_extra_navigatebar_setting", titleStr);
        bundle.putString("lcb_extra_returnCallback", returnCallback);
        bundle.putString("lcb_extra_js_function_name", jsName);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public boolean loadStoredUrl() {
        // A stored url is loaded first; without one, the host activity is finished only when the
        // web view exists with no back history and the activity isn't already finishing; every
        // other case goes to the base method.
        if (StringUtils.hasText(url)) {
            loadPage(url);
            return true;
        } else if (webView != null && !webView.canGoBack()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
                return true;
            }
        }
        return super.loadStoredUrl();
    }
}
