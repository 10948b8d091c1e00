/*
 * Builds and fills feed ad views for one ad slot key at a time. displayFeed registers the host
 * ViewGroup with FeedAdViewWarpper, then either posts a JSON request describing the app and
 * device, with a FeedAdResponseListener that carries the key and container id, or reuses the
 * static marketingCache entry for that key. displayAD picks one Marketing entry per call in
 * rotation through the static sessionIds map and converts it to FeedAdData. setCustomView then
 * chooses a layout by style, applies the configured text styles, starts the image loads and adds
 * the view to the container, but only when called on the main thread.
 */
package cn.veltelio;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.veltelio.ad.feed.AdViewWith3Pic;
import cn.veltelio.ad.feed.AdViewWithBottomPic;
import cn.veltelio.ad.feed.AdViewWithLeftPic;
import cn.veltelio.ad.feed.AdViewWithRightPic;
import cn.veltelio.ad.feed.FeedAdData;
import cn.veltelio.common.domain.response.Marketing;
import cn.veltelio.common.http.HttpManager;
import cn.veltelio.common.http.JsonRequest;
import cn.veltelio.common.http.Request;
import cn.veltelio.common.http.ResponseListener;
import cn.veltelio.common.log.Logger;
import cn.veltelio.common.util.CheckUtils;
import cn.veltelio.common.util.DeviceInfo;
import cn.veltelio.common.util.SPHelper;
import cn.veltelio.common.util.SdkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Held as one shared static instance per ad key; the styling setters return this so they can be
 * chained before displayFeed.
 */
public class FeedAdViewFactory {
    /**
     * Style codes matched against Marketing.rt in setCustomView; being final with constant
     * initializers is what lets them serve as case labels.
     */
    private final int styleOne = 1;
    private final int styleTwo = 2;
    private final int styleThree = 3;
    private final int styleFour = 4;
    private final int styleFive = 5;
    private final int styleSix = 6;
    /**
     * Text styling applied to every view rendered by this factory; a setter affects only views
     * rendered after it is called.
     */
    private float titleSize = 20;
    private int titleColor = Color.BLACK;
    private float companySize = 16;
    private int companyColor = Color.GRAY;
    private int defaultImgRes;
    /**
     * Shared instance returned by create, replaced whenever a different key is requested.
     */
    private static volatile FeedAdViewFactory instance;
    /**
     * Weak so the shared static instance does not keep the passed Context reachable.
     */
    protected WeakReference<Context> contextRef;
    protected WeakReference<FeedAdView> wrappedView;
    private String mwKey;
    // 维护渲染的sessionId
    private static Map<String, Integer> sessionIds = new HashMap<String, Integer>();
    // 已请求过广告的缓存
    static Map<String, List<Marketing>> marketingCache = new HashMap<String, List<Marketing>>();

    /**
     * Rejects a null context; mwKey may be null or empty, in which case displayFeed later returns
     * without doing anything.
     */
    public FeedAdViewFactory(Context context, String mwKey) {
        if (context == null)
            throw new IllegalArgumentException("context must not be null");
        this.contextRef = new WeakReference<Context>(context);
        this.mwKey = mwKey;

    }

    /**
     * Advances the stored rotation index for key and returns the new value. It resets to 0 when no
     * index is stored, maxList is null, or the index is already at the last position, so with
     * maxList 3 the stored value goes 0, 1, 2, 0. A maxList of 0 or 1 keeps it at 0.
     */
    private int addSessionId(String key, Integer maxList) {
        Integer sessionId = sessionIds.get(key);
        // 循环使用广告列表中的下标
        if (sessionId != null && maxList != null && sessionId < maxList - 1)
            sessionId++;
        else
            sessionId = 0;
        sessionIds.put(key, sessionId);
        return sessionId;
    }

    /**
     * @param mwKey   广告位 id
     */
    public synchronized static FeedAdViewFactory create(Context context, String mwKey) {
        // TextUtils.equals treats two nulls as equal. A new key discards the old instance along
        // with its styling, while the same key keeps the first instance and ignores the new
        // context.
        if (instance == null || !TextUtils.equals(instance.mwKey, mwKey)) {
            instance = new FeedAdViewFactory(context, mwKey);

        }
        return instance;
    }

    /**
     * Shows one entry of marketings inside the container registered under key with view id id; a
     * null or empty list does nothing.
     */
    final void displayAD(String key, List<Marketing> marketings, int id) {
        if (CheckUtils.isNotEmpty(marketings)) {
            // The entry shown uses the index read here, before addSessionId advances the stored
            // value for the next call.
            Integer sessionId = sessionIds.get(key);
            if (sessionId == null)
                sessionId = 0;
            addSessionId(key, marketings.size());
            Marketing marketing = marketings.get(sessionId);
            final FeedAdData ad = new FeedAdData();
            ad.style = marketing.rt;
            ad.title = marketing.t;
            ad.company = marketing.bn;

            // Prefers the multi-image list; otherwise wraps the single URL iu in a one-element
            // list, so renderAdView always receives a non-null list.
            if (CheckUtils.isNotEmpty(marketing.ius)) {
                ad.imageUrls = marketing.ius;
            } else {
                List<String> imgs = new ArrayList<String>();
                imgs.add(marketing.iu);
                ad.imageUrls = imgs;
            }
            setCustomView(key, ad, id);

        }
    }

    /**
     * Starts a load of iu through the shared image loader. The listener gets this factory and the
     * image slot i, while v only supplies the application context.
     */
    private void imageRequest(final int i, String iu, final FeedAdView v) {
        FeedImageListener request = new FeedImageListener(this, i);
        HttpManager.getInstance(v.getContext().getApplicationContext()).getImageLoader().loadImage(iu, request);
    }

    /**
     * True when no cache entry exists for key; any entry, even an empty list, suppresses the
     * network request.
     */
    private static boolean needCheckRequest(String key) {
        return !marketingCache.containsKey(key);
    }

    /**
     * 将广告内容渲染到视图并加入容器
     */
    private void renderAdView(ViewGroup adContainer, FeedAdView v, FeedAdData ad) {
        v.setTitleText(ad.title);
        v.setTitleTextSize(titleSize);
        v.setTitleTextColor(titleColor);
        v.setCompanyText(ad.company);
        v.setCompanyTextSize(companySize);
        v.setCompanyTextColor(companyColor);

        // Three or more URLs load the first three into slots 0 to 2, and one or two URLs load only
        // the first. With two URLs, the second is never requested.
        if (CheckUtils.isNotEmpty(ad.imageUrls)) {
            if (ad.imageUrls.size() > 2) {

                imageRequest(0, ad.imageUrls.get(0), v);
                imageRequest(1, ad.imageUrls.get(1), v);
                imageRequest(2, ad.imageUrls.get(2), v);

            } else if (ad.imageUrls.size() > 0) {
                imageRequest(0, ad.imageUrls.get(0), v);
            }
        }

        // The view is added once its image loads have been started, not finished.
        adContainer.addView(v);

    }

    /**
     * Only runs on the main thread, because it creates views and adds them to the container. On
     * any other thread it just logs a warning and nothing is shown.
     */
    private void setCustomView(String key, FeedAdData ad, int id) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The container is found by ad key and view id. It is null if the parent was never
            // registered or was dropped by FeedAdViewWarpper.addGroup for having no parent.
            ViewGroup adContainer = FeedAdViewWarpper.getGroup(key, id);
            if (ad == null || adContainer == null)
                return;
            FeedAdView v = null;
            // Style 1 uses the left-picture layout, 3 the three-picture layout and 6 the
            // right-picture layout. 2, 4, 5 and any other value fall to the bottom-picture layout;
            // the default label placed before styleSix does not change matching.
            switch (ad.style) {
                case styleOne:
                    v = new AdViewWithLeftPic(adContainer.getContext());
                    break;
                case styleThree:
                    v = new AdViewWith3Pic(adContainer.getContext());
                    break;
                case styleTwo:
                case styleFour:
                case styleFive:
                default:
                    v = new AdViewWithBottomPic(adContainer.getContext());
                    break;
                case styleSix:
                    v = new AdViewWithRightPic(adContainer.getContext());
                    break;
            }
            this.renderAdView(adContainer, v, ad);
        } else {
            Logger.warn("Can't set a bitmap into view. You should call ImageLoader on UI thread for it.");
        }

    }

    /**
     * 请求feed广告
     */
    public void adRequest(String key, int id) {
        // The listener is built with key and id so the response can be routed back to the same
        // container.
        adRequest(key, new FeedAdResponseListener(this, key, id));
    }

    /**
     * 信息流广告展示
     *
     * @param adParent 用来存放广告的 viewGroup
     */
    public void displayFeed(ViewGroup adParent) {
        // An empty key or a null parent is ignored without recording a display.
        if (CheckUtils.isEmpty((Object) mwKey) || adParent == null) {
            return;
        } else {
            // The display is counted before any ad is known to exist. The parent is registered
            // before the request so the later response can find it by id.
            FeedAdStats.onDisplay(mwKey);
            FeedAdViewWarpper.addGroup(mwKey, adParent);
            if (needCheckRequest(mwKey)) {
                // The parent's view id is the lookup key inside FeedAdViewWarpper, so containers
                // under one key need distinct ids.
                adRequest(mwKey, adParent.getId());
            } else
                displayAD(mwKey, marketingCache.get(mwKey), adParent.getId());
        }

    }

    public int getCompanyColor() {
        return companyColor;
    }

    public float getCompanySize() {
        return companySize;
    }

    public int getDefaultImgRes() {
        return defaultImgRes;
    }

    /**
     * Hash of the wrapped view, or of this factory once the view has been collected.
     */
    public int getId() {
        View view = wrappedView.get();
        if (view == null) {
            return super.hashCode();
        }
        return view.hashCode();
    }

    public String getMwKey() {
        return mwKey;
    }


    /**
     * 获取标题颜色
     */
    public int getTitleColor() {
        return titleColor;
    }

    /**
     * 获取标题字号
     */
    public float getTitleSize() {
        return titleSize;
    }


    public View getWrappedView() {
        return wrappedView.get();
    }

    /**
     * 设置厂商信息颜色
     */
    public FeedAdViewFactory setCompanyTextColor(int companyColor) {
        this.companyColor = companyColor;
        return this;
    }

    /**
     * 设置厂商信息字号
     */
    public FeedAdViewFactory setCompanyTextSize(float companySize) {
        this.companySize = companySize;
        return this;
    }

    /**
     * 设置广告位 key
     */
    public FeedAdViewFactory setMWKey(String mwKey) {
        this.mwKey = mwKey;
        return this;
    }

    /**
     * 设置标题颜色
     */
    public FeedAdViewFactory setTitleTextColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    /**
     * 设置标题字号
     */
    public FeedAdViewFactory setTitleTextSize(float titleSize) {
        this.titleSize = titleSize;
        return this;
    }


    /**
     * Held weakly, so getWrappedView returns null after the view is collected.
     */
    public void setWrappedView(FeedAdView wrappedView) {
        this.wrappedView = new WeakReference<FeedAdView>(wrappedView);
    }


    /**
     * Builds the JSON body and queues a POST through HttpManager; callback receives the response.
     */
    private void adRequest(String key, ResponseListener callback) {
        JSONObject obj = new JSONObject();
        SPHelper userInfo = SPHelper.getInstance();
        // k, uid and the lat/lng pair are added only when non-empty. lng is copied whenever
        // latitude is non-empty, whatever longitude holds.
        try {
            obj.put("ak", SdkUtils.getAppKey());
            obj.put("av", DeviceInfo.getAppVersion(MWConfiguration.getContext()));
            obj.put("sv", "4.0.170629");
            if (!TextUtils.isEmpty(key))
                obj.put("k", key);
            if (!TextUtils.isEmpty(userInfo.getUid()))
                obj.put("uid", userInfo.getUid());
            if (!TextUtils.isEmpty(userInfo.getString("latitude"))) {
                obj.put("lat", userInfo.getString("latitude"));
                obj.put("lng", userInfo.getString("longitude"));
            }

            // Device fields are read through MWConfiguration's context, not through contextRef.
            obj.put("fp", DeviceInfo.getFingerprint(MWConfiguration.getContext()));
            obj.put("d", DeviceInfo.getDeviceId(MWConfiguration.getContext()));
            obj.put("os", DeviceInfo.getOs());
            obj.put("sr", DeviceInfo.getScreenResolution(MWConfiguration.getContext()));
            obj.put("re", userInfo.getReParam());
            obj.put("t", DeviceInfo.getDeviceType(MWConfiguration.getContext()));
            obj.put("pn", DeviceInfo.getPackageName(MWConfiguration.getContext()));
            obj.put("dt", DeviceInfo.getDeviceType(MWConfiguration.getContext()));
            obj.put("osv", DeviceInfo.getOsVersion());
            obj.put("m", DeviceInfo.getModel());
            obj.put("mf", DeviceInfo.getManufacturer());
            obj.put("im", DeviceInfo.getDeviceId(MWConfiguration.getContext()));
            obj.put("nw", DeviceInfo.getNetworkType(MWConfiguration.getContext()));
            obj.put("c", DeviceInfo.getCarrier(MWConfiguration.getContext()));
        } catch (JSONException e) {
            // A JSON failure is only logged; the request is still sent with the fields put before
            // the error.
            Logger.error(e.getMessage());
        }
        // The request goes to a fixed endpoint and is answered asynchronously through callback.
        JsonRequest request = new JsonRequest(Request.HttpMethod.POST,
                "https://stats.adservice.example/marketing/v2", callback);
        request.setBody(obj);
        HttpManager.getInstance(MWConfiguration.getContext()).addRequest(request);
    }
}
