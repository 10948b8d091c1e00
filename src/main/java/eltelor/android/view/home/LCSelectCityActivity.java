/*
 * Shows a list of service cities grouped by province and lets the user pick one, either by tapping
 * a province or hot city or by using the located city shown in a header. onCreate reads the passed
 * city name and calls initViews, which wires the views and calls loadCityData. A successful
 * response is parsed into provinces and hotCities, and showCityList then posts MSG_CITIES_LOADED
 * to the inherited handler. onHandleMessage then sorts provinces, builds the pinyin adapter and
 * sidebar, and calls initHeader, which starts locating. Location results come back as MSG_LOCATED
 * or MSG_LOCATE_FAILED, which update the header text. Every choice ends in selectCity, which
 * notifies CityChangeNotifier and finishes the activity.
 */
package eltelor.android.view.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.activities.SwipeBackActivity;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.activity.loading.LoadingView;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.plugin.CityChangeNotifier;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.home.adapter.CityListAdapter;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.model.ProvinceInfo;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.widget.HotCityList;
import eltelor.android.view.widget.pinyinsort.PinyinSortAdapter;
import eltelor.android.view.widget.pinyinsort.SideBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCSelectCityActivity extends SwipeBackActivity {
	/**
	 * Intent extra key under which start() passes a city name; onCreate reads it back into
	 * currentCity.
	 */
	public static final String EXTRA_CURRENT_CITY = "extra_current_city";
	// 定位城市
	public static final int MSG_LOCATED = 1;
	public static final int MSG_LOCATE_FAILED = 2;
	/**
	 * Sent by showCityList only when provinces is non-empty; handling it builds the whole list.
	 */
	public static final int MSG_CITIES_LOADED = 0;

	/**
	 * Holds one header row (located city and hot cities), one row per province and a footer, so a
	 * province row's list position is its provinces index plus one.
	 */
	private ListView mainListView;
	private PinyinSortAdapter pinyinAdapter;
	private SideBar sideBar;
	private View headerView;
	private TextView currentCityText;
	private TextView relocateText;
	/**
	 * 省列表
	 */
	private List<ProvinceInfo> provinces;
	/**
	 * 热点城市
	 */
	private List<CityInfo> hotCities;
	// 北京、上海、重庆、天津
	private List<String> directCityNames = Arrays.asList("北京", "上海", "重庆", "天津");
	/**
	 * 当前城市
	 */
	private String currentCity;

	/**
	 * Overlay listing one province's cities; onKeyDown checks whether it is visible.
	 */
	private View cityPopupLayout;
	private ListView provinceCityList;
	private CityListAdapter cityAdapter;
	private LoadingView loadingView;

	/**
	 * Both permissions are requested together, and RxPermissions emits a single Boolean for the
	 * group.
	 */
	private static final String[] LOCATION_PERMISSIONS = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/**
	 * Called while handling MSG_CITIES_LOADED, so provinces is already loaded; it inflates the
	 * header, wires its taps, adds the header and footer, and starts locating.
	 */
	private void initHeader() {
		// 设置头部view的当前城市的内容
		headerView = View.inflate(this, R.layout.layout_city_header, null);
		currentCityText = (TextView) headerView.findViewById(R.id.text_current_city);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventTracker.sendEvent(getApplicationContext(), "city_located");
				// Taps do nothing until the province list exists, because the located city must be
				// matched against it.
				if (CollectionUtils.isEmpty(provinces)) {
					return;
				}
				String city = currentCityText.getText().toString().trim();
				// The header text doubles as a status: if it shows the failure text or the
				// start-locating prompt, a tap retries locating instead of selecting.
				if (city.equals(getResources().getString(R.string.location_failed))
					|| city.equals(getResources().getString(R.string.start_location))) {
					locateCity();
					return;
				}
				// A located city that no province contains gets a toast naming it, and nothing is
				// selected.
				if (!containsCity(city)) {
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								DialogUtils.showToast(String.format(BaseApplication.getInstance().getResources()
									.getString(R.string.select_city_not_support), currentCityText.getText()));
							}
						});
					}
					return;
				}
				// selectLocatedCity reads the name again from LCLocationManager rather than from
				// the header text.
				selectLocatedCity();
			}
		});

		relocateText = (TextView) headerView.findViewById(R.id.text_tip);
		relocateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only acts while the tip shows the relocation text; after a successful location
				// it shows location_current_city, and taps are ignored.
				if (relocateText.getText().toString().equals(getResources().getString(R.string.relocation))) {
					// If location is unavailable, the failure state is shown with a permission
					// dialog; otherwise permissions are requested, and a grant leads to
					// locateCity.
					if (!LCLocationManager.getInstance().isLocationAvailable()) {
						if (currentCityText != null) {
							currentCityText.setText(getResources().getString(R.string.location_failed));
						}
						if (relocateText != null) {
							relocateText.setText(getResources().getString(R.string.relocation));
						}
						HomeDialogController.getInstance().showLocationPermissionDialog(LCSelectCityActivity.this, true);
					} else {
						requestLocationPermission();
					}
				}
			}
		});
		// Starting text, one of the two values the header tap treats as a retry.
		currentCityText.setText(getResources().getString(R.string.start_location));

		// Added with isSelectable false, so header taps go only to its own click listener and
		// never to the item listener.
		mainListView.addHeaderView(headerView, null, false);

		// 增加热点城市
		initHotCities();

		// Footer built in code: 12sp text with 30px vertical padding, added as a non-selectable
		// row.
		TextView cityFooter = new TextView(this);
		cityFooter.setText(getResources().getString(R.string.select_city_footer));
		cityFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		cityFooter.setTextColor(getResources().getColor(R.color.light_gray_city_footer));
		cityFooter.setPadding(0, 30, 0, 30);
		cityFooter.setBackgroundColor(getResources().getColor(R.color.light_gray_city_footer_text_color));
		cityFooter.setGravity(Gravity.CENTER);
		cityFooter.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mainListView.addFooterView(cityFooter, null, false);

		// 定位当前城市
		locateCity();
	}

	/**
	 * Fills the header's HotCityList from hotCities; tapping a hot city goes through selectCity.
	 * Does nothing if the header is not inflated yet.
	 */
	private void initHotCities() {
		if (headerView == null) {
			return;
		}
		HotCityList hotCityList = (HotCityList) headerView.findViewById(R.id.hotCitiesList);
		hotCityList.refreshHotCities(hotCities, new HotCityList.OnCityClickListener() {
			@Override
			public void onCityClick(CityInfo cityInfo) {
				selectCity(cityInfo);
			}
		});
	}

	@SuppressLint("CheckResult")
	private void requestLocationPermission() {
		RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions.request(LOCATION_PERMISSIONS).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean granted) throws Exception {
				// Granted leads back into locateCity; a refusal only shows the location dialog.
				if (granted) {
					locateCity();
				} else {
					// 未授权时提示用户
					HomeDialogController.showLocationDialog(LCSelectCityActivity.this);
				}
			}
		});
	}

	/**
	 * 当为直辖市时，自动选择，而不需要打开城市选择下拉列表
	 */
	private boolean autoSelectDirectCity(ProvinceInfo directProvince) {
		// Matches the province name against the four municipality names and selects that
		// province's first city, e.g. a province named 北京 whose citys list starts with 北京. Any
		// exception is swallowed and yields false, so showProvinceCities opens the popup instead.
		try {
			if (directCityNames.contains(directProvince.provinceName)) {
				List<CityInfo> cities = directProvince.citys;
				if (CollectionUtils.isNotEmpty(cities)) {
					CityInfo directCity = cities.get(0);
					if (directCity != null) {
						selectCity(directCity);
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		loadingView.initView(new LoadingView.OnStatusClickListener() {

			@Override
			public void onEmptyClick(View v) {
				loadingView.startLoading();
				loadCityData();
			}
		});

		cityPopupLayout = findViewById(R.id.cityListLayout);
		provinceCityList = (ListView) cityPopupLayout.findViewById(R.id.cityList);

		sideBar = (SideBar) findViewById(R.id.sidebar);
		View titleView = findViewById(R.id.titleviewlayout);
		TextView title = (TextView) titleView.findViewById(R.id.common_titleview_text);
		View closeView = titleView.findViewById(R.id.common_titleview_btn_close);
		closeView.setVisibility(View.GONE);
		// The title shows the passed city, falling back to the name LCLocationManager currently
		// reports.
		if (StringUtils.isEmpty(currentCity)) {
			title.setText(String.format(getResources().getString(R.string.select_city_current_city),
				LCLocationManager.getLocatedCityName()));
		} else {
			title.setText(String.format(getResources().getString(R.string.select_city_current_city), currentCity));
		}
		View backBtn = titleView.findViewById(R.id.common_titleview_btn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mainListView = (ListView) findViewById(R.id.listview);
		TextView dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				// 该字母首次出现的位置
				if (pinyinAdapter != null) {
					// A result of -1 means no province starts with that letter, and the list
					// scrolls to the top; otherwise the +1 skips the header, e.g. adapter index 3
					// becomes list row 4.
					int position = pinyinAdapter.getPositionForLetter(letter.charAt(0));
					if (position != -1) {
						mainListView.setSelection(position + 1); // 不包括HeaderView
					} else {
						mainListView.setSelection(0);
					}
				}
			}
		});
		// 点击省份，显示该省的城市列表
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				try {
					// The click position counts the header row, so province index is i - 1; an
					// out-of-range index ends in the catch.
					showProvinceCities(provinces.get(i - 1)); // 除去 headerView 的位置
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		});

		// The loading state starts before the request; onEmptyClick retries in the same two steps.
		loadingView.startLoading();
		loadCityData();
	}

	/**
	 * Exact name match across every province's cities; false while provinces is null or empty.
	 */
	private boolean containsCity(String city) {
		if (CollectionUtils.isEmpty(provinces)) {
			return false;
		}
		for (ProvinceInfo province : provinces) {
			for (CityInfo cityInfo : province.citys) {
				if (cityInfo.name.equals(city)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A null city is ignored; otherwise an analytics event named "city_" plus the name is sent,
	 * e.g. "city_杭州", before the change is broadcast and the activity closes.
	 */
	private void selectCity(CityInfo cityInfo) {
		if (cityInfo != null) {
			// 添加事件统计
			EventTracker.sendEvent(getApplicationContext(), "city_" + cityInfo.name);
			CityChangeNotifier.getInstance().notifyCityChanged(cityInfo);
			finish();
		}
	}

	private void selectLocatedCity() {
		String city = LCLocationManager.getLocatedCityName();
		for (ProvinceInfo province : provinces) {
			for (CityInfo cityInfo : province.citys) {
				if (city.equals(cityInfo.name)) {
					selectCity(cityInfo);
					break;
				}
			}
		}
	}

	/**
	 * Empty provinces show a message, and municipalities are chosen directly. Otherwise a new
	 * adapter and new listeners bound to this province replace the previous ones each time.
	 */
	private void showProvinceCities(final ProvinceInfo province) {
		if (province == null || !CollectionUtils.isNotEmpty(province.citys)) {
			DialogUtils.showMessageRes(BaseApplication.getInstance(), R.string.select_city_no_cities_in_this_province);
			cityAdapter.clearCities();
			return;
		} else if (autoSelectDirectCity(province)) {
			return;
		}
		// 弹出列表
		cityPopupLayout.setVisibility(View.VISIBLE);
		cityAdapter = new CityListAdapter(LCSelectCityActivity.this, province.citys);
		provinceCityList.setAdapter(cityAdapter);
		provinceCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityPopupLayout.setVisibility(View.GONE);
				// The popup list has no header, so position indexes province.citys directly.
				selectCity(province.citys.get(position));
			}
		});
		// Tapping outside the list hides the popup without choosing.
		cityPopupLayout.findViewById(R.id.blank_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cityPopupLayout.setVisibility(View.GONE);
			}
		});
		// 启动动画
		provinceCityList.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_right_to_screen));
	}

	/**
	 * 数据转换
	 */
	private void parseCityData(String data) {
		// Both lists are reset first, so a parse failure leaves them empty, and showCityList
		// treats that as an empty result. Expected shape: result.all holds provinces and
		// result.hot holds cities, each mapped by fastjson.
		try {
			JSONObject jsonObject = new JSONObject(data);
			provinces = new ArrayList<>();
			hotCities = new ArrayList<>();
			JSONObject jsonProvince = jsonObject.optJSONObject("result");
			if (jsonProvince != null) {
				JSONArray jsonAllCitys = jsonProvince.optJSONArray("all");
				if (jsonAllCitys != null) {
					provinces = JSON.parseArray(jsonAllCitys.toString(), ProvinceInfo.class);
				}
				JSONArray jsonHotCitys = jsonProvince.optJSONArray("hot");
				if (jsonHotCitys != null) {
					hotCities = JSON.parseArray(jsonHotCitys.toString(), CityInfo.class);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadCityData() {
		// The endpoint and the empty body come from the getRequestUrl and getRequestBody overrides
		// below.
		sendRequest(new JsonResponseCallback() {
			@Override
			protected void onError(String errorMsg) {
				super.onError(errorMsg);
				// An error shows the empty state, whose click calls loadCityData again.
				showLoadEmpty();
			}

			@Override
			protected void onData(JSONObject ret) {
				super.onData(ret);
				// 转换数据，显示列表
				parseCityData(ret.toString());
				showCityList();
			}
		});
	}

	/**
	 * Static entry point; a null activity is ignored, and the analytics report is sent before
	 * launching.
	 */
	public static void start(Activity activity, String currentCity) {
		if (activity != null) {
			EventTracker2.reportEvent("选城市", "10000");
			Intent intent = new Intent(activity, LCSelectCityActivity.class);
			intent.putExtra(EXTRA_CURRENT_CITY, currentCity);
			activity.startActivity(intent);
		}
	}

	/**
	 * The view change is posted to the handler and is skipped if no handler exists.
	 */
	private void showLoadEmpty() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (loadingView != null) {
						loadingView.showLoadResult(LoadingView.LoadingResult.EMPTY);
					}
				}
			});
		}
	}

	/**
	 * If permission is missing or location is disabled, the header shows failure and a dialog, and
	 * the method returns. Otherwise it registers a callback and starts locating.
	 */
	private void locateCity() {
		if (!LCLocationManager.getInstance().hasLocationPermission(this)) {
			if (currentCityText != null) {
				currentCityText.setText(getResources().getString(R.string.location_failed));
			}
			if (relocateText != null) {
				relocateText.setText(getResources().getString(R.string.relocation));
			}
			HomeDialogController.showLocationDialog(this);
			return;
		}
		if (!LCLocationManager.getInstance().isLocationEnabled()) {
			if (currentCityText != null) {
				currentCityText.setText(getResources().getString(R.string.location_failed));
			}
			if (relocateText != null) {
				relocateText.setText(getResources().getString(R.string.relocation));
			}
			HomeDialogController.getInstance().showLocationPermissionDialog(this, true);
			return;
		}
		// The callback only posts messages, so views change in onHandleMessage; success and
		// failure each unregister the callback.
		LCLocationManager.getInstance().addSuccessCallback(new LCLocationManager.LocationCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				String city = LCLocationManager.getLocatedCityName();
				handler.obtainMessage(MSG_LOCATED, city).sendToTarget();
				LCLocationManager.getInstance().removeSuccessCallback(this);
			}

			@Override
			public void onFailure() {
				handler.sendEmptyMessage(MSG_LOCATE_FAILED);
				LCLocationManager.getInstance().removeSuccessCallback(this);
			}

			@Override
			public void onLocation(Location location) {
				// A null location posts failure but leaves the callback registered.
				if (location != null) {
					LCLocationManager.getInstance().updateLocation(location);
				} else {
					handler.sendEmptyMessage(MSG_LOCATE_FAILED);
				}
			}
		});
		LCLocationManager.getInstance().startLocating(true);
	}

	private void showCityList() {
		if (CollectionUtils.isNotEmpty(provinces)) {
			handler.sendEmptyMessage(MSG_CITIES_LOADED);
		} else {
			showLoadEmpty();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		Intent intent = getIntent();
		if (intent != null) {
			currentCity = intent.getStringExtra(EXTRA_CURRENT_CITY);
		}
		initViews();
		setPageName("10054");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops locating when the screen goes away, since a still-registered callback keeps using
		// handler.
		LCLocationManager.getInstance().stopLocating();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open city popup first and only otherwise leaves the screen.
		if (KeyEvent.KEYCODE_BACK == keyCode && cityPopupLayout != null && cityPopupLayout.getVisibility() == View.VISIBLE) {
			// 如果正在显示城市列表
			// 那么执行返回按钮的动作为关闭列表
			cityPopupLayout.setVisibility(View.GONE);
			return true;
		}
		// 否则执行默认操作
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected String getRequestBody() {
		// The request body is the empty JSON object {}.
		return new JSONObject().toString();
	}

	@Override
	protected String getRequestUrl() {
		// Service-city endpoint appended to the session's SOA base URL.
		return AppSession.getInstance().getSoaUrl() + "place/queryServiceCities";
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
			case MSG_LOCATE_FAILED:
				if (currentCityText != null) {
					currentCityText.setText(getResources().getString(R.string.location_failed));
					relocateText.setText(getResources().getString(R.string.relocation));
				}
				if (relocateText != null) {
					relocateText.setText(getResources().getString(R.string.relocation));
				}
				break;
			case MSG_CITIES_LOADED:
				// Drops any further queued MSG_CITIES_LOADED so the list is not built again from a
				// duplicate.
				handler.removeMessages(MSG_CITIES_LOADED);
				if (provinces == null || provinces.size() <= 0) {
					loadingView.showLoadResult(LoadingView.LoadingResult.EMPTY);
					sideBar.setVisibility(View.GONE);
					break;
				}
				// Sorted before the adapter is built from the same list, so adapter positions,
				// sidebar letters and provinces.get(i - 1) all follow one order.
				Collections.sort(provinces);
				pinyinAdapter = new PinyinSortAdapter(this, provinces);
				sideBar.setVisibility(View.VISIBLE);
				sideBar.init(pinyinAdapter.getLetters());
				// The header and footer are added before setAdapter, which ListView needs on older
				// platform versions.
				initHeader();
				mainListView.setAdapter(pinyinAdapter);
				pinyinAdapter.notifyDataSetChanged();
				loadingView.showLoadResult(LoadingView.LoadingResult.SUCCESS);
				break;
			case MSG_LOCATED:
				String city = msg.obj.toString();
				// An empty or one-character name counts as failure, e.g. "" shows location_failed
				// with the relocation tip.
				if (!StringUtils.isEmpty(city) && (city.length() > 1)) {
					currentCityText.setText(city);
					relocateText.setText(getResources().getString(R.string.location_current_city));
				} else {
					currentCityText.setText(getResources().getString(R.string.location_failed));
					relocateText.setText(getResources().getString(R.string.relocation));
				}
				break;
		}
	}
}
