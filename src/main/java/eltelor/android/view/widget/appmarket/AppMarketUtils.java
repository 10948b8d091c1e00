/*
 * Finds which app-store apps are on the device and opens an app's details page in a chosen store.
 * Three query paths build lists of package names. One resolves activities in the app-market
 * launcher category. One resolves handlers of a market details URI and merges in the fixed
 * marketPackages array. Two filters with the same body keep only those requested names that appear
 * among installed packages. openAppDetail sends three store packages to dedicated launchers with
 * explicit components and builds a generic market details intent for any other store, always
 * launching from the BaseApplication context with FLAG_ACTIVITY_NEW_TASK.
 */
package eltelor.android.view.widget.appmarket;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eltelor.android.view.base.BaseApplication;

/**
 * 获取应用市场工具类
 */
public class AppMarketUtils {

    /**
     * Public static array shared by all callers, in this order. queryMarketAppsSorted returns it
     * whole when no activity resolves the market URI, and otherwise appends it after the resolved
     * handlers.
     */
    public static String[] marketPackages = {
            "com.tencent.android.qqdownloader",// 应用宝
            "com.qihoo.appstore",// 360手机助手
            "com.baidu.appsearch",// 百度手机助手
            "com.xiaomi.market",// 小米应用商店
            "com.huawei.appmarket",// 华为应用市场
            "com.wandoujia.phoenix2",// 豌豆荚
            "com.dragon.android.pandaspace",// 91市场
            "com.hiapk.marketpho",// 爱市场
            "com.yingyonghui.market",// 应用汇
            "com.tencent.qqpimsecure",// 腾讯手机管家
            "com.mappn.gfan",// 机锋市场
            "com.pp.assistant",// pp助手
            "com.oppo.market",// OPPO应用商店
            "cn.goapk.market",// 安智市场
            "com.yulong.android.coolmart",// 酷派云市场
            "com.lenovo.leos.appstore",// 联想乐商店
            "com.coolapk.market",// 酷安网
            "zte.com.market",// ZTE应用中心
            "com.android.vending",// GooglePlay商店
            "com.dangbeimarket",// 当贝应用市场
            "com.suning.market",// 苏宁应用市场
            "com.letv.tvos.appstore",// 乐视应用市场
            "com.infinit.wostore.ui",// 联通应用商店
            "com.meizu.mstore",// 魅族应用商店
            "com.bbk.appstore", // vivo
            "com.sec.android.app.samsungapps" // Samsung
    };

    /**
     * 获取设备上安装的应用市场列表
     *
     * @param ctx
     * @return
     */
    public static ArrayList<String> queryMarketApps(Context ctx) {
        ArrayList<String> result = new ArrayList<String>();
        // A null context yields an empty list rather than an exception.
        if (ctx == null) {
            return result;
        }

        // Matches activities declaring ACTION_MAIN with CATEGORY_APP_MARKET, so only store
        // launcher entries are listed, queried with no extra flags.
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_APP_MARKET);
        PackageManager mPackageManager = ctx.getPackageManager();
        List<ResolveInfo> mPackageNames = mPackageManager.queryIntentActivities(mIntent, 0);
        if (mPackageNames == null || mPackageNames.size() == 0) {
            return result;
        }
        int count = mPackageNames.size();
        for (int i = 0; i < count; i++) {
            // Starts empty so that a failed read of activityInfo leaves nothing to add, and the
            // isEmpty check skips that entry instead of ending the loop.
            String packageName = "";
            try {
                ResolveInfo resolveInfo = mPackageNames.get(i);
                packageName = resolveInfo.activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A package exposing several matching activities is added once per activity, so
            // duplicates can appear.
            if (!TextUtils.isEmpty(packageName)) {
                result.add(packageName);
            }
        }
        return result;
    }

    /**
     * 获取设备上安装的应用市场列表
     * @param ctx
     * @param marketPackages
     * @return
     */
    public static ArrayList<String> filterInstalledPackages(Context ctx, ArrayList<String> marketPackages) {
        ArrayList<String> result = new ArrayList<String>();
        // A null context, a null list or an empty list all return an empty list before the package
        // manager is queried.
        if (ctx == null || marketPackages == null || marketPackages.size() == 0) {
            return result;
        }
        try {
            PackageManager mPackageManager = ctx.getPackageManager();
            // Fetches the installed packages once, then scans them for each requested name in
            // input order. The result keeps the caller's order, and a name given twice is added
            // twice. Example: input [a, b, a] with only a installed gives [a, a].
            List<PackageInfo> installedPackages = mPackageManager.getInstalledPackages(0);
            int installedCount = installedPackages.size();
            int marketCount = marketPackages.size();
            for (int j = 0; j < marketCount; j++) {
                for (int i = 0; i < installedCount; i++) {
                    String packageName = "";
                    String marketPackage = marketPackages.get(j);
                    try {
                        PackageInfo packageInfo = installedPackages.get(i);
                        packageName = packageInfo.applicationInfo.packageName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The break stops at the first installed match, so each requested entry
                    // contributes at most one result.
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(marketPackage)) {
                        result.add(packageName);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends both loops and returns whatever had been collected up to that
            // point.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取设备上安装的应用市场列表
     * @param ctx
     * @param marketPackages
     * @return
     */
    public static ArrayList<String> filterInstalledMarkets(Context ctx, ArrayList<String> marketPackages) {
        // Same steps and result as filterInstalledPackages: input order is kept, each requested
        // entry yields at most one match, and null or empty input gives an empty list.
        ArrayList<String> result = new ArrayList<String>();
        if (ctx == null || marketPackages == null || marketPackages.size() == 0) {
            return result;
        }
        try {
            PackageManager mPackageManager = ctx.getPackageManager();
            List<PackageInfo> installedPackages = mPackageManager.getInstalledPackages(0);
            int installedCount = installedPackages.size();
            int marketCount = marketPackages.size();
            for (int j = 0; j < marketCount; j++) {
                for (int i = 0; i < installedCount; i++) {
                    String packageName = "";
                    String marketPackage = marketPackages.get(j);
                    try {
                        PackageInfo packageInfo = installedPackages.get(i);
                        packageName = packageInfo.applicationInfo.packageName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(marketPackage)) {
                        result.add(packageName);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取排序后的应用市场列表
     *
     * @param ctx
     * @return
     */
    public static ArrayList<String> queryMarketAppsSorted(Context ctx) {
        ArrayList<String> result = new ArrayList<String>();
        if (ctx == null) {
            return result;
        }
        // Resolves handlers of a market-scheme details URI with an empty id under
        // CATEGORY_DEFAULT. This lists any activity that accepts such view intents, not only store
        // launchers.
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mIntent.setData(Uri.parse("market://details?id="));
        PackageManager mPackageManager = ctx.getPackageManager();
        List<ResolveInfo> mPackageNames = mPackageManager.queryIntentActivities(mIntent, 0);
        if (mPackageNames == null || mPackageNames.size() == 0) {
            // When nothing resolves, the result is the whole marketPackages array in its declared
            // order, whether those stores are installed or not.
            result.addAll(Arrays.asList(marketPackages));
            return result;
        }
        int count = mPackageNames.size();
        for (int i = 0; i < count; i++) {
            String packageName = "";
            try {
                ResolveInfo resolveInfo = mPackageNames.get(i);
                packageName = resolveInfo.activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(packageName)) {
                result.add(packageName);
            }
        }

        // 排序：把已知应用市场移到列表末尾
        List<String> mMarketPackages = Arrays.asList(marketPackages);
        // removeAll drops every occurrence of a known store name, and addAll then appends the full
        // array, installed or not. Example: handlers [x, y], where only y is in the array, give
        // [x] followed by the whole array.
        result.removeAll(mMarketPackages);
        result.addAll(mMarketPackages);

        return result;
    }

    /**
     * Targets an explicit activity inside the store package named in meizuMarketPackage. If that
     * activity is absent, startActivity throws, and openAppDetail's catch turns this into a toast.
     */
    private static void openMeizuDetail(Context ctx, String appPakageName) {
        Intent intent;
        Uri uri;
        String meizuMarketPackage = "com.meizu.mstore";//魅族应用商店
        uri = Uri.parse("market://details?id=" + appPakageName);
        intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setData(uri);
        intent.setClassName(meizuMarketPackage, "com.meizu.flyme.appcenter.activitys.AppMainActivity");
        // Needed because openAppDetail passes the application context, and starting an activity
        // from a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Launches an explicit component with a custom action and passes the target package in the
     * packageName extra rather than in a URI. NEW_TASK lets a non-Activity context start it.
     */
    public static void openLetvDetail(Context ctx, String appPakageName) {
        Intent intent1 = new Intent();
        // 1) 为Intent设置action、component属性
        intent1.setClassName("com.letv.app.appstore", "com.letv.app.appstore.appmodule.details.DetailsActivity");
        intent1.setAction("com.letv.app.appstore.appdetailactivity");
        // 2) 为Intent设置Extras属性
        intent1.putExtra("packageName", appPakageName);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent1);
    }

    /**
     * Opens the store's explicit main activity with an http details URL that carries the target
     * package as appId. A missing activity surfaces as an exception to the caller.
     */
    public static void openSamsungDetail(Context ctx, String appPakageName) {
        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.setData(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + appPakageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * 判断设备上是否安装某Package
     *
     * @param ctx 上下文
     * @param pak 判断项
     * @return 结果
     */
    public static boolean isPackageInstalled(Context ctx, String pak) {
        // Scans the full installed-package list and compares names with TextUtils.equals. Any
        // exception, including one from a null ctx, yields false.
        try {
            PackageManager pm = ctx.getPackageManager();
            List<PackageInfo> paks = pm.getInstalledPackages(0);
            for (PackageInfo info : paks) {
                if (TextUtils.equals(info.packageName, pak)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 打开指定应用市场展示APP的详情
     *
     * @param appPakageName
     * @param packageName
     */
    public static void openAppDetail(final String appPakageName, final String packageName) {
        try {
            // An empty target package returns before any intent is built. A null packageName makes
            // the string switch throw a NullPointerException, which the catch below reports with
            // the toast.
            if (TextUtils.isEmpty(appPakageName)) {
                return;
            }
            Intent intent;
            Uri uri;
            // Three store packages get dedicated launchers, and any other value, including an
            // empty string, falls through to the generic market intent.
            switch (packageName) {
                case "com.meizu.mstore":
                    openMeizuDetail(BaseApplication.getInstance(), appPakageName);
                    break;
                case "com.letv.tvos.appstore":
                    openLetvDetail(BaseApplication.getInstance(), appPakageName);
                    break;
                case "com.sec.android.app.samsungapps":
                    openSamsungDetail(BaseApplication.getInstance(), appPakageName);
                    break;
                default:
                    uri = Uri.parse("market://details?id=" + appPakageName);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // An empty store package leaves the intent implicit, so the system resolves
                    // among every market handler. Otherwise setPackage restricts resolution to
                    // that store.
                    if (!TextUtils.isEmpty(packageName)) {
                        intent.setPackage(packageName);
                    }
                    BaseApplication.getInstance().startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            // Any failure, such as no activity matching the intent, shows a short toast that asks
            // the user to pick another store.
            e.printStackTrace();
            Toast.makeText(BaseApplication.getInstance(), "请选择其他应用市场！", Toast.LENGTH_SHORT).show();
        }
    }
}
