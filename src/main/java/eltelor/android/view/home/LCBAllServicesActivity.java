/*
 * Shows a screen of titled service groups loaded from the server for the user's stored city, each
 * drawn as a grid of tappable entries. onCreate builds the views and calls loadServiceList, which
 * sends a request using the overridden URL and body hooks. The response callback parses the JSON
 * into the shared modules field and posts MSG_DATA_LOADED. When onHandleMessage receives that
 * message it hides the loading view and refreshes ModuleAdapter, which draws each row through
 * renderModuleView; taps on a service come back through onItemClick.
 */
package eltelor.android.view.home;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.activities.SwipeBackActivity;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.AppSession;
import eltelor.android.view.h5.manager.HomeDataManager;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.widget.HomeModelView;
import eltelor.android.view.widget.SimpleGridLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCBAllServicesActivity extends SwipeBackActivity implements HomeModelView.ModelClickListener {

	/**
	 * Posted after both success and error, so the loading view is hidden either way.
	 */
	private static final int MSG_DATA_LOADED = 145;

	/**
	 * Stays null until a response is parsed; the adapter treats null as zero rows.
	 */
	private List<ModuleItem> modules;
	private View loadingView;
	private ModuleAdapter adapter;

	/**
	 * One group from a result entry; services stays null when serviceList is missing or empty.
	 */
	private static final class ModuleItem {
		String title;
		List<HomeCommonModel> services;
	}

	@Override
	public void onItemClick(HomeCommonModel model, boolean isAudit) {
		EventTracker.sendEvent(this, model.pageId);
		SensorsTracker.trackHomeAdClick(model);
		UrlRouter.handleUrl(this, model.absoluteUrl, new HomeDataManager.StringCallback() {
			@Override
			public void onResult(String url) {
				UrlRouter.openWebView(LCBAllServicesActivity.this, url);
			}
		});
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_biz_modules);
		initViews();
		loadServiceList();
		setPageName("1002");
	}

	@Override
	protected String getRequestUrl() {
		return AppSession.getInstance().getSoaUrl() + "mkt/getServiceList";
	}

	@Override
	protected String getRequestBody() {
		// The body is a single cityId field taken from the stored city preference; if the put
		// fails, "{}" is sent instead.
		JSONObject params = new JSONObject();
		try {
			int cityId = LCLocationManager.getInstance().getCityIdPref();
			params.put("cityId", cityId);
		} catch (JSONException e) {
			e.printStackTrace();
			return params.toString();
		}
		return params.toString();
	}

	private void addModule(ArrayList<ModuleItem> modules, JSONObject data) {
		// A null entry is skipped, which covers optJSONObject returning null for array elements
		// that are not objects.
		if (modules == null || data == null) {
			return;
		}
		ModuleItem midudle = parseModule(data);
		if (midudle != null) {
			modules.add(midudle);
		}
	}

	private ModuleItem parseModule(JSONObject data) {
		ModuleItem item = new ModuleItem();
		if (data != null) {
			item.title = data.optString("title");
			JSONArray services = data.optJSONArray("serviceList");
			if (services != null) {
				// fastjson maps each element to a HomeCommonModel; the sort relies on that class's
				// natural ordering.
				List<HomeCommonModel> modules = JSON.parseArray(services.toString(), HomeCommonModel.class);
				// An empty array leaves services null, so renderModuleView hides this group.
				if (modules.size() > 0) {
					Collections.sort(modules);
					item.services = modules;
				}
			}
		}
		return item;
	}

	private void initViews() {
		ListView lvView = (ListView) findViewById(R.id.modulesList);
		loadingView = findViewById(R.id.loadingView);
		// Loading is shown up front because the request starts right after initViews returns.
		loadingView.setVisibility(View.VISIBLE);
		View titleView = findViewById(R.id.titleView);
		titleView.findViewById(R.id.common_titleview_btn_close).setVisibility(View.GONE);
		TextView title = (TextView) titleView.findViewById(R.id.common_titleview_text);
		title.setText(R.string.home_more_service);
		setMarinTop2(titleView);

		titleView.findViewById(R.id.common_titleview_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		final View emptyView = findViewById(R.id.emptyView);
		adapter = new ModuleAdapter();
		// Tapping the empty view retries: it swaps back to loading and calls loadServiceList,
		// which only requests again while modules is still empty.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				loadServiceList();
			}
		});
		emptyView.setVisibility(View.GONE);
		// The ListView shows emptyView by itself whenever getCount is 0, for example after a
		// failed load.
		lvView.setEmptyView(emptyView);
		lvView.setAdapter(adapter);
	}

	private ArrayList<ModuleItem> parseModules(JSONObject data) {
		ArrayList<ModuleItem> modules = new ArrayList<>();
		if (data != null) {
			// The data is expected as {"result":[{"title":..,"serviceList":[..]},..]}, with each
			// element becoming one ModuleItem in the same order.
			JSONArray array = data.optJSONArray("result");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					addModule(modules, array.optJSONObject(i));
				}
			}
		}
		return modules;
	}

	private final class ModuleAdapter extends BaseAdapter {
		@Override
		public ModuleItem getItem(int position) {
			return modules == null ? null : modules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return modules == null ? 0 : modules.size();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			return renderModuleView(position, view);
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		if (MSG_DATA_LOADED == msg.what) {
			refreshList();
		}
	}

	private void refreshList() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Uses the ViewHolder pattern, caching child views in the row's tag. If the item is null or
	 * binding throws, convertView is returned as given, which may be null.
	 */
	private View renderModuleView(int position, View convertView) {
		try {
			ModuleItem item = adapter.getItem(position);
			if (item != null) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = View.inflate(this, R.layout.item_module, null);
					holder = new ViewHolder();
					holder.titleView = (TextView) convertView.findViewById(R.id.categoryText);
					holder.serviceList = (SimpleGridLayout) convertView.findViewById(R.id.serviceList);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Rebinding on every call is needed because a recycled row may still show another
				// group's services.
				holder.serviceList.initViews(item.services);
				holder.serviceList.setOnModelClickListener(this);
				holder.titleView.setText(item.title);
				// The title and the grid are hidden together, so a group without services shows no
				// content.
				holder.titleView.setVisibility(CollectionUtils.isEmpty(item.services) ? View.GONE : View.VISIBLE);
				holder.serviceList.setVisibility(CollectionUtils.isEmpty(item.services) ? View.GONE : View.VISIBLE);
			}
			return convertView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView titleView;
		SimpleGridLayout serviceList;
	}

	// Requests the service list only when nothing has been loaded yet
	private void loadServiceList() {
		// For example, after an error modules is still null, so a retry sends a new request; after
		// a successful load it only posts the message again.
		if (CollectionUtils.isEmpty(modules)) {
			sendRequest(new JsonResponseCallback() {
				@Override
				public void onError(String error) {
					// On error modules is left unchanged, so the refresh falls through to the
					// empty view.
					LCBAllServicesActivity.this.handler.sendEmptyMessage(MSG_DATA_LOADED);
				}

				@Override
				protected void onData(JSONObject data) {
					modules = parseModules(data);
					LCBAllServicesActivity.this.handler.sendEmptyMessage(MSG_DATA_LOADED);
				}
			});
		} else {
			handler.sendEmptyMessage(MSG_DATA_LOADED);
		}
	}
}
