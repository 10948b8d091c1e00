/*
 * Sends the home screen's network requests and turns their JSON replies into view models. Each
 * fetch builds a JSON body from the stored user token, the stored car and the current city id,
 * posts it with the shared HTTP client, takes the "result" object out of the reply and passes it
 * to an OnHomeDataCallBack or a small listener interface. The parse methods only convert data,
 * except parseMileages, which also stores the support flag and plan mileage returned by the two
 * getters. An invalid token clears the stored user in some requests and only ends the callback in
 * others.
 */
package eltelor.android.view.h5.manager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LocalUserInfoStorage;
import eltelor.android.view.model.BrandCarModel;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.model.HomeMaintainItem;
import eltelor.android.view.model.HomeTabModel;
import eltelor.android.view.model.ModelBean;
import eltelor.android.view.model.NewsModel;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.network.httpcallback.LCBSimpleCallBack;
import eltelor.android.view.network.httpclient.HTTPClient;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.widget.HomeAutoScrollUpTextView;
import eltelor.android.view.widget.HomeBannerView;
import eltelor.android.view.widget.HomeCarListView;
import eltelor.android.view.widget.HomeCarMaintainLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页tab总选项管理类
 */

public class HomeDataManager {
    private static final String TAG = "HomeDataManager:";
    /**
     * Lazily created singleton: getInstance builds it on the first call, without any locking.
     */
    private static HomeDataManager instance;
    /**
     * Written only by parseMileages. It stays false until a maintenanceHistory object has been
     * parsed.
     */
    private boolean myCarSupported; //车辆是否支持保养
    /**
     * Comes from maintenanceHistory.plan.mileage. It stays unchanged when a parsed result has no
     * plan object.
     */
    private int planMileage;

    private HomeDataManager() {
    }

    public static HomeDataManager getInstance() {
        if (instance == null) {
            instance = new HomeDataManager();

        }
        return instance;
    }



    public int getPlanMileage() {
        return planMileage;
    }

    public boolean isMyCarSupported() {
        return myCarSupported;
    }



    /**
     * 刷新用户信息
     */
    public static void refreshCurrentUser() {
        // With no stored token there is no user to refresh, so no request is sent.
        String token = LocalUserInfoStorage.getUserToken();
        if(StringUtils.isEmpty(token)){
            return;
        }
        String url =  AppSession.getInstance().getSoaUrl() + "user/currentUser";
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            HTTPClient.getInstance().postJson(url, params.toString(), new LCBSimpleCallBack() {
                @Override
                protected void onSuccess(JSONObject result) {
                    final JSONObject userObject = result.optJSONObject("result");
                    if (userObject != null) {
                        try {
                            // The saved JSON gets the token that was used for the request, so the
                            // "lcb_user" entry carries it along with the returned user fields.
                            userObject.put("token", token);
                            PrefsHelper.putDefaultString(BaseApplication.getInstance(), "lcb_user",userObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }

                @Override
                protected void onTokenInvalid() {
                    // An invalid token removes the locally stored user.
                    LocalUserInfoStorage.clearUserInfo();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 判断城市是否支持，不支持返回null
     */
    public void checkCitySupport(String name, final OnCurrentCitySupportListener listener) {
        // The listener is called without a null check, so it must not be null.
        String url = AppSession.getInstance().getSoaUrl() + "maintenance/getCity";
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("name", name);
            HTTPClient.getInstance().postJson(url, parameter.toString(), new LCBSimpleCallBack() {
                @Override
                protected void onSuccess(JSONObject result) {
                    JSONObject object = result.optJSONObject("result");
                    // A missing result object is reported as unsupported by passing null. For
                    // example, {"name":"A","code":5,"drive":1} becomes a CityInfo with those
                    // values, and missing numbers read as 0.
                    if (object != null) {
                        CityInfo entity = new CityInfo();
                        entity.name = object.optString("name");
                        entity.code = object.optInt("code");
                        entity.drive = object.optInt("drive");
                        listener.onResult(entity);
                    } else {
                        listener.onResult(null);
                    }
                }


                @Override
                protected void onErrorMessage(String result) {
                    // A server error message is also reported as null, so callers cannot tell a
                    // failure from an unsupported city.
                    listener.onResult(null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 保存车辆数据
     */
    public void saveMyCar(final OnHomeDataCallBack callBack) {

        String url = AppSession.getInstance().getSoaUrl() + "mycar/saveMyCar";
        try {
            // A request is posted only when a car is stored. The stored car JSON is sent with
            // isDefault set to 1 and the current token added.
            JSONObject car = LocalUserInfoStorage.getCarInfo();
            if (car != null) {
                car.put("isDefault", 1);
                car.put("token", LocalUserInfoStorage.getUserToken());
                HTTPClient.getInstance().postJson(url, car.toString(), new LCBSimpleCallBack() {

                    @Override
                    protected void onTokenInvalid() {
                        LocalUserInfoStorage.clearUserInfo();
                        if (callBack != null)
                            callBack.onFinish();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 接口回调的接口
     */
    public abstract static class OnHomeDataCallBack {


        public void onSuccess(JSONObject result) {

        }

        public void onError() {

        }

        public void onFinish() {

        }
    }




    /***** 以下为数据解析 ******/

    /**
     * 封装数据获取到保养里程【"mileages"】字段里面的数据容器中
     */
    public List<HomeCarMaintainLayout.MileageModel> parseMileages(JSONObject result) {
        // Never returns null: a null result or a missing maintenanceHistory gives an empty list.
        List<HomeCarMaintainLayout.MileageModel> list = new ArrayList<>();
        if (result != null) {
            try {
                JSONObject object = result.optJSONObject("maintenanceHistory");
                if (object != null) {

                    // isCanUse 1 or higher gives true, and 0 or a missing key gives false. Both
                    // fields are overwritten only when maintenanceHistory is present, so other
                    // results leave the earlier values in place.
                    myCarSupported = object.optInt("isCanUse") > 0;
                    Logger.logError(TAG + "isMyCarSupport =" + myCarSupported);

                    JSONObject plan = object.optJSONObject("plan");
                    if (plan != null) {
                        planMileage = plan.optInt("mileage");
                    }

                    JSONArray array = object.optJSONArray("mileages");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject childObject = array.optJSONObject(i);
                            if (childObject != null) {
                                // The arguments follow the MileageModel constructor order:
                                // lcbPrice, price, mileage, orderId, ordered, planMileage, planId.
                                // Missing keys become 0 or false.
                                list.add(new HomeCarMaintainLayout.MileageModel(childObject.optInt("lcbPrice"),
                                        childObject.optInt("price"),
                                        childObject.optInt("mileage"),
                                        childObject.optInt("orderId"),
                                        childObject.optBoolean("ordered"),
                                        childObject.optInt("planMileage"),
                                        childObject.optInt("planId")

                                ));
                            }
                        }
                    }
                }


            } catch (Exception e) {
                // Any exception ends parsing, and the models collected so far are returned.
                e.printStackTrace();

            }
        }
        return list;
    }

    /**
     * 封装数据 获取车品牌【"brandsMinPrice"】字段里面的数据容器中
     */
    /**
     * 首页数据里的保养项目 {maintainItems:[HomeMaintainItem]}
     */
    public List<HomeMaintainItem> parseMaintainItems(JSONObject result) {
        JSONArray items = result == null ? null : result.optJSONArray("maintainItems");
        // fastjson maps each element of the array to a HomeMaintainItem. A null result or a
        // missing key gives a new empty list.
        return items == null ? new ArrayList<HomeMaintainItem>() : JSON.parseArray(items.toString(), HomeMaintainItem.class);
    }

    /**
     * Never returns null. Entries that are not objects are skipped, and missing fields default to
     * an empty string or 0.
     */
    public List<BrandCarModel> parseBrandCarList(JSONObject result) {
        List<BrandCarModel> list = new ArrayList<>();
        if (result != null) {
            try {

                JSONArray carArray = result.optJSONArray("brandsMinPrice");
                if (carArray != null && carArray.length() > 0) {
                    for (int i = 0; i < carArray.length(); i++) {
                        JSONObject item = carArray.optJSONObject(i);

                        if (item != null) {
                            BrandCarModel model = new BrandCarModel();
                            model.brandName = item.optString("brandName");
                            model.id = item.optInt("id");
                            model.imgUrl = item.optString("imgUrl");
                            model.minPrice = item.optInt("minPrice");
                            list.add(model);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;

    }

    /**
     * 封装数据 获取广告【"content"】字段里面的数据容器中
     */
    public static List<HomeBannerView.BannerData> parseBanners(JSONObject result) {
        // Unlike the list parsers above, this one returns null, not an empty list, when result is
        // null or content is missing or empty. parseAutoScrollItems and parseTabs follow the same
        // rule, so callers must null-check.
        List<HomeBannerView.BannerData> bannerList = null;
        if (result != null) {
            JSONArray bannerArray = result.optJSONArray("content");
            if (bannerArray != null && bannerArray.length() > 0) {

                bannerList = new ArrayList<>();
                for (int i = 0; i < bannerArray.length(); i++) {
                    final JSONObject item = bannerArray.optJSONObject(i);
                    if (item != null) {
                        HomeBannerView.BannerData bannerData = new HomeBannerView.BannerData();
                        // The image comes from the iphoneImgUrl key and the link from absoluteUrl.
                        bannerData.imgUrl = item.optString("iphoneImgUrl");
                        bannerData.sequence = item.optInt("sequence");
                        bannerData.url = item.optString("absoluteUrl");
                        bannerData.pageId = item.optString("pageId");
                        bannerData.webviewFlag = item.optInt("webviewFlag");
                        bannerList.add(bannerData);
                    }
                }
            }
        }
        return bannerList;
    }

    /**
     * 封装数据 获取优惠【"content"】字段里面的数据容器中
     */
    public static List<HomeAutoScrollUpTextView.AutoScrollData> parseAutoScrollItems(JSONObject result) {
        List<HomeAutoScrollUpTextView.AutoScrollData> autoScrollItems = null;
        if (result != null) {
           JSONArray tempArray = result.optJSONArray("content");
            if (tempArray != null && tempArray.length() > 0) {

                autoScrollItems= new ArrayList<>();
                for (int i = 0; i < tempArray.length(); i++) {
                    final JSONObject item = tempArray.optJSONObject(i);
                    if (item != null) {
                        HomeAutoScrollUpTextView.AutoScrollData scrollData = new HomeAutoScrollUpTextView.AutoScrollData();

                        // Only tip, pageId, title and absoluteUrl are copied, and any other keys
                        // in each entry are ignored.
                        scrollData.tip = item.optString("tip");
                        scrollData.pageId = item.optString("pageId");
                        scrollData.title = item.optString("title");
                        scrollData.url = item.optString("absoluteUrl");

                        autoScrollItems.add(scrollData);
                    }
                }
            }
        }
        return autoScrollItems;
    }


    /**
     * 封装数据 获取tab的内容【"content"】字段里面的数据容器中
     */
    public static List<HomeTabModel> parseTabs(JSONObject result) {
        List<HomeTabModel> list = null;
        if (result != null) {
            JSONArray array = result.optJSONArray("content");
            if (array != null && array.length() > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        HomeTabModel tab = new HomeTabModel();
                        // Besides the normal image, each tab keeps a separate imgUrlSelected image
                        // and a textColor string, read as given.
                        tab.iphoneImgUrl = item.optString("iphoneImgUrl");
                        tab.sequence = item.optInt("sequence");
                        tab.absoluteUrl = item.optString("absoluteUrl");
                        tab.imgUrlSelected = item.optString("imgUrlSelected");
                        tab.title = item.optString("title");
                        tab.pageId = item.optString("pageId");
                        tab.textColor = item.optString("textColor");
                        list.add(tab);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 展位数据 {content:[HomeCommonModel]}，按 sequence 排序
     */
    public static List<HomeCommonModel> parseHomeCommonList(JSONObject result) {
        // Always returns a list. A null result or missing content gives an empty list.
        List<HomeCommonModel> list = new ArrayList<>();
        JSONArray content = result == null ? null : result.optJSONArray("content");
        if (content != null) {
            for (int i = 0; i < content.length(); i++) {
                JSONObject item = content.optJSONObject(i);
                if (item != null) {
                    // Each entry is converted by fastjson from its JSON text into a
                    // HomeCommonModel.
                    list.add(JSON.parseObject(item.toString(), HomeCommonModel.class));
                }
            }
            // Collections.sort relies on HomeCommonModel's own compareTo, so the list order is
            // whatever that method defines.
            Collections.sort(list);
        }
        return list;
    }

    /**
     * 展位的第一条配置（例如"更多"入口），没有则返回 null
     */
    public static HomeCommonModel parseModuleConfig(JSONObject result) {
        List<HomeCommonModel> list = parseHomeCommonList(result);
        // Returns the first model after sorting, or null when content is missing or empty.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 信息流广告的插入间隔：展位第一条的 remark，缺省 10
     */
    public static int parseFrequency(JSONObject result) {
        HomeCommonModel model = parseModuleConfig(result);
        // A remark of "5" gives 5. A missing config, or a remark that converts to 0 or less, gives
        // the default of 10.
        int frequency = model == null ? 0 : StringUtils.toInt(model.remark);
        return frequency > 0 ? frequency : 10;
    }

    /**
     * 封装数据 获取模块内容【"content"】字段里面的数据容器中
     */
    public static List<ModelBean> parseModels(JSONObject result) {
        // Returns null only when result is null. A result without a content array gives an empty
        // list, unlike the banner and tab parsers.
        List<ModelBean> mapList;
        if (result != null) {
            JSONArray tempArray = result.optJSONArray("content");
            mapList = new ArrayList<>();

            if (tempArray != null) {
                for (int i = 0; i < tempArray.length(); i++) {
                    final JSONObject item = tempArray.optJSONObject(i);
                    if (item != null) {
                        ModelBean mapData = new ModelBean();
                        mapData.sequence = item.optInt("sequence");
                        // badge is read from the tip key and imgUrl from iphoneImgUrl.
                        mapData.badge = item.optString("tip");
                        mapData.imgUrl = item.optString("iphoneImgUrl");//icon
                        mapData.linkUrl= item.optString("absoluteUrl");
                        mapData.pageId = item.optString("pageId");
                        mapData.txtColor= item.optString("txtColor");
                        mapData.title = item.optString("title");
                        mapData.webviewFlag = item.optInt("webviewFlag");
                        mapList.add(mapData);

                    }
                }
            }
        } else {
            mapList = null;
        }
        return mapList;
    }



    /**
     * 获取模块展示类型的模块图片
     */
    public void fetchShowcaseModules(final OnHomeDataCallBack callBack) {
        String url = AppSession.getInstance().getSoaUrl() + "mkt/getShowcaseModules";
        // callBack is called without a null check and must not be null. Success passes the
        // unwrapped result, an invalid token calls onFinish and an error message calls onError.
        // fetchHomeData, fetchMyDefaultCar and loadHomePageCarInfo answer in the same way.
        HTTPClient.getInstance().postJson(url, buildShowcaseParams(), new LCBSimpleCallBack() {
            @Override
            protected void onSuccess(JSONObject data) {
                JSONObject result = data.optJSONObject("result");
                callBack.onSuccess(result);
            }

            @Override
            protected void onTokenInvalid() {
                callBack.onFinish();
            }

            @Override
            protected void onErrorMessage(String errorMsg) {
                callBack.onError();
            }
        });
    }

    /**
     * 获取首页数据
     */
    public void fetchHomeData(final OnHomeDataCallBack callBack) {
        String url = AppSession.getInstance().getSoaUrl() + "home/getHomeData";
        String params = buildHomeDataParams();
        HTTPClient.getInstance().postJson(url, params, new LCBSimpleCallBack() {
            @Override
            protected void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("result");
                callBack.onSuccess(data);

            }

            @Override
            protected void onErrorMessage(String msg) {
                callBack.onError();
            }


            @Override
            protected void onTokenInvalid() {
                callBack.onFinish();
            }
        });
    }

    private String buildHomeDataParams() {
        JSONObject parameter = new JSONObject();
        JSONObject mCarObj = LocalUserInfoStorage.getCarInfo();
        String userToken = LocalUserInfoStorage.getUserToken();

        try {
            // The token is added only when it is non-empty, and cityId is always added. For
            // example, a stored car {"brandTypeId":12,"mileage":30000} with no token gives a body
            // holding cityId, brandTypeId 12 and mileage 30000.
            if (!StringUtils.isEmpty(userToken)) {
                parameter.put("token", userToken);
            }
            parameter.put("cityId", LCLocationManager.getInstance().getCityId());
            if (mCarObj != null) {
                int brandTypeId = mCarObj.optInt("brandTypeId");
                int mileage = mCarObj.optInt("mileage");
                parameter.put("brandTypeId", brandTypeId);
                parameter.put("mileage", mileage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If put throws, the fields already set are still returned and sent.
            return parameter.toString();

        }
        return parameter.toString();


    }

    /**
     * 获取默认车辆
     */
    public void fetchMyDefaultCar(final OnHomeDataCallBack callBack) {
        String url = AppSession.getInstance().getSoaUrl() + "mycar/getMyDefaultCar";
        HTTPClient.getInstance().postJson(url, buildDefaultCarParams(), new LCBSimpleCallBack() {
            @Override
            protected void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("result");
                callBack.onSuccess(data);
            }

            @Override
            protected void onErrorMessage(String msg) {
                callBack.onError();
            }

            @Override
            protected void onTokenInvalid() {
                // Unlike the other fetches, this one runs the base class's token-invalid handling
                // before calling onFinish.
                super.onTokenInvalid();
                callBack.onFinish();

            }
        });

    }

    /**
     * 获取首页车辆信息（含 carInfoList），carId 为 -1 表示还没有默认车辆
     */
    public void loadHomePageCarInfo(int carId, final OnHomeDataCallBack callBack) {
        // Uses the base URL, not the SOA URL used by the other requests.
        String url = AppSession.getInstance().getBaseUrl() + "retail/app/api/homepage/getHomePageCarInfo";
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("carId", carId);
            parameter.put("cityId", LCLocationManager.getInstance().getCityId());
            if (!StringUtils.isEmpty(LocalUserInfoStorage.getUserToken())) {
                parameter.put("token", LocalUserInfoStorage.getUserToken());
            }
        } catch (JSONException e) {
            // The request is still posted if building the body throws, carrying only the fields
            // set before the exception.
            e.printStackTrace();
        }
        HTTPClient.getInstance().postJson(url, parameter.toString(), new LCBSimpleCallBack() {
            @Override
            protected void onSuccess(JSONObject result) {
                callBack.onSuccess(result.optJSONObject("result"));
            }

            @Override
            protected void onErrorMessage(String msg) {
                callBack.onError();
            }

            @Override
            protected void onTokenInvalid() {
                callBack.onFinish();
            }
        });
    }

    /**
     * 获取资讯列表（置顶 + 最新），所在城市不支持保养时首页展示
     */
    public void loadNews(final NewsCallback callback) {
        // Debug sessions use the staging server and all others use the production one. Both
        // request 10 articles and 3 top items through fixed query parameters.
        String url = AppSession.isDebug ? "http://news.cars-staging.example/article/refresh?ref_limit=10&top_limit=3" : "https://news.cars-app.example/article/refresh?ref_limit=10&top_limit=3";
        HashMap<String, String> headers = new HashMap<>();
        // A fixed appCode header is sent with the request.
        headers.put("appCode", "600");
        HttpClient.getInstance().request(url, headers, new JsonResponseCallback() {
            @Override
            protected void onData(JSONObject data) {
                JSONObject result = data.optJSONObject("result");
                // Without a result object the callback is never called.
                if (result != null) {
                    ArrayList<NewsModel> newsList = new ArrayList<>();
                    JSONArray topList = result.optJSONArray("top_list");
                    JSONArray articleList = result.optJSONArray("article_list");
                    if (topList != null) {
                        // Pinned items are added first and the article list after them. A missing
                        // array is skipped, so the list can be empty.
                        newsList.addAll(JSON.parseArray(topList.toString(), NewsModel.class));
                    }
                    if (articleList != null) {
                        newsList.addAll(JSON.parseArray(articleList.toString(), NewsModel.class));
                    }
                    callback.onResult(newsList);
                }
            }
        });
    }

    /**
     * 获取默认车辆，参数
     */
    private String buildDefaultCarParams() {
        JSONObject object = new JSONObject();
        try {
            // cityId is always sent, and the token only when it is non-empty.
            object.put("cityId", LCLocationManager.getInstance().getCityId());
            if (!StringUtils.isEmpty(LocalUserInfoStorage.getUserToken())) {
                object.put("token", LocalUserInfoStorage.getUserToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return object.toString();
        }
        return object.toString();

    }

    /**
     * 获取模块展示类型的模块图片 参数
     */
    private String buildShowcaseParams() {

        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        // positionId is a fixed array of sixteen position ids, sent as strings next to cityId.
        array.put("71");
        array.put("153");
        array.put("20");
        array.put("181");
        array.put("65");
        array.put("187");
        array.put("186");
        array.put("154");
        array.put("155");
        array.put("183");
        array.put("189");
        array.put("190");
        array.put("191");
        array.put("24");
        array.put("25");
        array.put("41");
        try {
            object.put("positionId", array);
            object.put("cityId", LCLocationManager.getInstance().getCityId());

        } catch (JSONException e) {
            e.printStackTrace();
            return object.toString();
        }
        return object.toString();
    }


    /**
     *  获取Qcds的url
     */
    static void requestQcdsUrl(final StringCallback callBack) {
        // Unlike the home and car requests, the token is put into the body even when it is empty.
        String url = AppSession.getInstance().getSoaUrl() + "activity/getQcdsUrl";
        int cityCode = LCLocationManager.getInstance().getCityId();
        final String userToken = LocalUserInfoStorage.getUserToken();
        JSONObject parameter = new JSONObject();

        try {
            parameter.put("cityId", cityCode);
            parameter.put("returnUrl", AppSession.getInstance().getIndexUrl());
            parameter.put("token", userToken);
            HTTPClient.getInstance().postJson(url, parameter.toString(), new LCBSimpleCallBack() {
                @Override
                protected void onTokenInvalid() {
                    // An invalid token answers null but leaves the stored user in place.
                    callBack.onResult(null);
                }

                @Override
                protected void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    // optString gives an empty string when result is missing, so callers get ""
                    // instead of null on that path.
                    String qcdsUrl = result.optString("result");
                    callBack.onResult(qcdsUrl);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     *  停车登录
     */
    static void requestParkingLogin(final StringCallback callBack) {
        String url = AppSession.getInstance().getSoaUrl() + "parking/login";
        String userToken = LocalUserInfoStorage.getUserToken();
        JSONObject parameter = new JSONObject();

        try {
            parameter.put("token", userToken);
            HTTPClient.getInstance().postJson(url, parameter.toString(), new LCBSimpleCallBack() {
                @Override
                protected void onSuccess(JSONObject result) {
                    // super.onSuccess runs the base class's handling before the result string is
                    // passed on.
                    super.onSuccess(result);
                    String qcdsUrl = result.optString("result");
                    callBack.onResult(qcdsUrl);
                }

                @Override
                protected void onTokenInvalid() {
                    // Unlike requestQcdsUrl, an invalid token here also clears the stored user
                    // before the callback receives null.
                    LocalUserInfoStorage.clearUserInfo();
                    callBack.onResult(null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * 数据回调接口
     */
    public interface OnCurrentCitySupportListener {
        /**
         * Receives null both for an unsupported city and for a server error message.
         */
        void onResult(CityInfo cityInfo);
    }

    public interface NewsCallback {
        /**
         * Receives one list with pinned items first and then the latest articles.
         */
        void onResult(ArrayList<NewsModel> newsList);
    }

    public interface StringCallback {
        /**
         * The parameter named url also carries the parking login result string, which may be null
         * or empty.
         */
        void onResult(String url);
    }



}
