/*
 * Request path constants for login and account binding, payments, home page data, cars, cities,
 * comments, updates and push binding. Most are relative paths without a leading slash;
 * HOME_PAGE_CAR_INFO_PATH begins with '/', and TRACKING_GIF_URL is a full URL.
 */
package eltelor.android.view.constants;

/**
 * Constant API paths.
 *
 */
public interface ApiPaths {
    String FLASH_LOGIN_PATH = "user/flashLogin";
    /**
     * SMS and voice variants of the bind code request; the login code requests at the end follow
     * the same pair pattern.
     */
    String SECURITY_BIND_SMS_PATH = "user/sendSecurityBindSms";
    String SECURITY_BIND_VOICE_SMS_PATH = "user/sendSecurityBindVoiceSms";
    String BIND_MOBILE_PATH = "user/bindMobile";
    //offerwall
    String OFFER_WALL_ACTIVE_PATH = "gateway_ext/market/offer-wall/active";
    //qq login
    String QQ_LOGIN_PATH = "gateway_ext/QQApp/login";
    // WeChat login
    String WECHAT_LOGIN_PATH = "gateway_ext/WechatApp/login";
    // Weibo login
    String WEIBO_LOGIN_PATH = "gateway_ext/WeiboApp/login";
    String SEND_INVOICE_TO_EMAIL_PATH = "ord_user/sendInvoiceToEmail";
    //comment
    String SMS_LOGIN_PATH = "user/smsLogin";
    String CHECK_COMMENT_TASK_PATH = "appinfo/checkAppCommentTask";
    String UPLOAD_COMMENT_PATH = "appinfo/uploadAppComment";

    //accountPayment
    String ACCOUNT_BALANCE_PATH = "vipwallet/member/getAccountBalance";

    //支付状态
    String PAYMENT_STATUS_PATH = "mtnorder/queryPaymentStatus";

    // Service list
    String SERVICE_LIST_PATH = "mkt/getServiceList";
    // verification result
    String VERIFY_RESULT_PATH = "verify/queryVerifyResult";

    String UNPROCESSED_DETAIL_PATH = "violation/getUnprocessedDetail";

    // 绑定微信授权
    String BIND_WECHAT_AUTH_PATH = "gateway/user/bindWechatAuth";
    // 判断用户是否绑定微信
    String GET_BIND_WECHAT_AUTH_PATH = "gateway/user/getBindWechatAuth";

    //banner广告
    String BANNER_AD_PATH = "mkt/getBannerAdByMobile";
    String COMMENT_DETAIL_PATH = "webapp/comment/detail";

    // Hybrid获取最新manifest
    String HYBRID_MANIFEST_PATH = "hybrid/manifest.mf";
    /**
     * Kept apart from the hybrid manifest; this manifest's name is specific to Android.
     */
    String RN_MANIFEST_PATH = "rn/android-manifest.mf";

    String CHECK_UPDATES_PATH = "appinfo/checkUpdates";

    String BATCH_BIND_PUSH_PATH = "push/batchBindPushClient";
    String BIND_CLIENT_PATH = "appinfo/bindClient";

    // show_case api
    String SHOWCASE_MODULES_PATH = "mkt/getShowcaseModules"; // 获取首页模板

    // 获取全局服务城市城市
    String SERVICE_CITIES_PATH = "place/queryServiceCities";
    // 查询服务城市信息
    String SERVICE_CITY_PATH = "place/queryServiceCity";

    /**
     * Home page data paths, followed by the car paths used for the default car and for saving or
     * updating a car.
     */
    String MTN_DATA_PATH = "home/getMtnData";
    String CURRENT_USER_PATH = "user/currentUser";

    String DEFAULT_CAR_PATH = "mycar/getMyDefaultCar";
    /**
     * The only path here with a leading slash and a longer prefix.
     */
    String HOME_PAGE_CAR_INFO_PATH = "/retail/app/api/homepage/getHomePageCarInfo";
    String SAVE_MY_CAR_PATH = "mycar/saveMyCar";
    String UPDATE_MY_CAR_PATH = "mycar/updateMyCar";

    // 文章点赞
    String ARTICLE_THUMB_UP_PATH = "comment/addArticleThumbUp";
    String SERVICE_NET_LIST_PATH = "shop/getServiceNetList";

    // 汽车品牌列表
    String FIRST_LEVEL_BRAND_PATH = "car/getFirstLevelBrandType";
    String BRAND_PRODUCER_CAR_PATH = "car/getBrandProducerCar";

    /**
     * A complete URL ending in '?', so query parameters can follow it directly.
     */
    String TRACKING_GIF_URL = "https://ubt.example/t.gif?";

    String CITIES_PATH = "maintenance/getCitys";
    String QCDS_URL_PATH = "activity/getQcdsUrl";

    String PARKING_LOGIN_PATH = "parking/login";

    String HYPER_COMMENT_LIST_PATH = "ord_comment/getOrderHyperCommentList";

    /**
     * Login code counterparts of the bind code paths, in SMS and voice form.
     */
    String SECURITY_LOGIN_SMS_PATH = "user/sendSecurityLoginSms";
    String SECURITY_LOGIN_VOICE_SMS_PATH = "user/sendSecurityLoginVoiceSms";
}
