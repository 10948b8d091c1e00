/*
 * Holds one app-wide controller that forwards tab questions and commands to the home screen's tab
 * layout. While no layout is attached it answers with -1, null or false. onUrlChanged normalizes a
 * page URL and shows the main activity's tab bar only when the layout recognizes the result as a
 * tab URL.
 */
package eltelor.android.view.home;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.widget.LCBHomeTabLayout;

import org.json.JSONObject;

public class HomeTabController {
	private static HomeTabController instance;
	private LCBHomeTabLayout tabLayout;

	private HomeTabController(LCBHomeTabLayout tabLayout) {
		this.tabLayout = tabLayout;
	}

	/**
	 * Never attaches a tab layout, so callers that run before the home screen exists get an
	 * instance whose methods fall back to defaults until getOrCreate passes a layout.
	 */
	public static HomeTabController getInstance() {
		return getOrCreate(null);
	}
	
	public static HomeTabController getOrCreate(LCBHomeTabLayout tabLayout) {
		if (instance == null) {
			instance = new HomeTabController(tabLayout);
		} else if (tabLayout != null) {
			// 主页（重新）创建时换上它的 Tab 栏：先于主页打开的 H5 页面已建出没有 Tab 栏的实例
			instance.tabLayout = tabLayout;
		}
		return instance;
	}
	
	public void onUrlChanged(final String url) {
		try {
			if (StringUtils.isEmpty(url)) {
				 return;
			}
			
			if (url.startsWith("ccwvjbscheme:")) {
                return;
            }

            String absolutePath;
			if (url.startsWith("file")) {
				if (url.contains(CacheDirectory.getHybridDir().getAbsolutePath()) || url.contains(AppConstants.LOCAL_FILE_DIR)) {
					absolutePath = url.replace(CacheDirectory.getHybridDir().getAbsolutePath(), "local");
				} else {
					absolutePath = "";
				}
			} else {
				absolutePath = url;
			}
			final String fixUrl = absolutePath;
			boolean isTabUrl = this.isTabUrl(fixUrl);
			BaseApplication.getInstance().getMainActivity().setTabLayoutVisible(isTabUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void downloadTabs(JSONObject config) {
		if (tabLayout != null) {
			tabLayout.downloadAllTabs(config);
		}
	}
	
	public int getTabIndexByPageId(String pageId) {
		return tabLayout == null ? -1 : tabLayout.getTabInxByPageId(pageId);
	}
	
	public String getCurrentTabUrl() {
		if (tabLayout == null) {
			return null;
		} else {
			HomeCommonModel model = tabLayout.getCurrentTab();
			if (model == null) {
				return null;
			} else {
				return model.absoluteUrl;
			}
		}
	}

    public boolean isAtHome() {
        return tabLayout != null && tabLayout.isAtHome();
    }
    
    public boolean isTabUrl(String url) {
    	return tabLayout != null && tabLayout.isTabUrl(url);
    }
	
	public void refreshTabViews() {
		if (tabLayout != null) {
			tabLayout.updateAllTabViews();
		}
	}

}
