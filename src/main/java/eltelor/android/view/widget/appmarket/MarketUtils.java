/*
 * Finds app-store packages on the device and opens an app's detail page in a chosen store.
 * getMarketPackages and queryMarketPackages ask PackageManager for activities with the MAIN action
 * and the app-market category. The first also adds the fixed APP_MARKET_PACKAGES list; the second
 * returns only what the query found. filterInstalledPackages and filterInstalledPackagesList keep
 * the given names that match an installed package. openAppDetail sends three store packages to
 * their own helpers and builds a market details intent for any other. It starts every intent from
 * the BaseApplication context, so each one carries FLAG_ACTIVITY_NEW_TASK.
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

public class MarketUtils {

    /** 允许更新APP的应用包名 */
    public static String[] APP_MARKET_PACKAGES = {
            "com.tencent.android.qqdownloader",  // 应用宝
            "com.qihoo.appstore",  //360手机助手
            "com.baidu.appsearch",  //百度手机助手
            "com.xiaomi.market",  //小米
            "com.huawei.appmarket",  //华为
            "com.wandoujia.phoenix2",  //豌豆荚
            "com.dragon.android.pandaspace",  //91助手
            "com.hiapk.marketpho",  //安卓市场
            "com.yingyonghui.market",  //应用汇
            "com.tencent.qqpimsecure",  //手机管家
            "com.mappn.gfan",  //机锋
            "com.pp.assistant",  //PP助手
            "com.oppo.market",  //Oppo应用商店
            "cn.goapk.market",  //嘟嘟市场
            "com.yulong.android.coolmart",  //酷市场
            "com.lenovo.leos.appstore",  //联想乐商店
            "com.coolapk.market",  //coolapk
            "zte.com.market",  //中兴
            "com.android.vending",  // GooglePlay
            "com.dangbeimarket",  //当贝市场
            "com.suning.market", //Suning MarKet
            "com.letv.tvos.appstore", //LeTV Store
            "com.infinit.wostore.ui",  //联通沃商店
            "com.meizu.mstore",  //魅族商店
            "com.bbk.appstore",  //Vivo商店
            "com.sec.android.app.samsungapps"  //三星应用商店

    };


    /**
     * 获取已安装应用市场的包名，并在其后追加已知应用市场的包名
     */
    public static ArrayList<String> getMarketPackages(Context context) {
        ArrayList<String> packages = new ArrayList();

        // A null context gives an empty list. An empty query result gives the full fixed list
        // instead.
        if (null == context) {
            return packages;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 returns every activity that declares this action and category, not just the
        // default handler.
        List<ResolveInfo> markets = packageManager.queryIntentActivities(intent, 0);

        if (null == markets || markets.size() == 0) {
            // When nothing answers the intent, the result is just the fixed list, in the order it
            // is declared.
            packages.addAll(Arrays.asList(APP_MARKET_PACKAGES));
            return packages;
        }

        int size = markets.size();
        for (int i = 0; i < size; ++i) {
            // Starts empty, so an entry whose activityInfo lookup throws is skipped by the isEmpty
            // check below.
            String name = "";
            try {
                name = markets.get(i).activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(name)) {
                packages.add(name);
            }
        }

        List<String> marketPackages = Arrays.asList(APP_MARKET_PACKAGES);
        // removeAll followed by addAll moves each queried name that is also in the fixed list to
        // that name's slot in the tail, so it appears only once. For example, queried [x, y] with
        // y in the fixed list gives [x] followed by the whole fixed list. Queried names outside
        // the fixed list keep any repeats, such as two market activities in one package.
        packages.removeAll(marketPackages);
        packages.addAll(marketPackages);

        return packages;
    }

    /**
     * 过滤已安装的应用包名
     */
    public static ArrayList<String> filterInstalledPackages(Context context, ArrayList<String> packageNames) {
        ArrayList<String> packages = new ArrayList();

        // Null or empty input returns an empty list without asking PackageManager anything.
        if (null == context || null == packageNames || packageNames.size() == 0) {
            return packages;
        }

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

        int infoListSize = packageInfoList.size();
        int nameListSize = packageNames.size();

        // For each requested name, the inner loop scans the installed packages and stops at the
        // first match. The output therefore follows input order and keeps input duplicates: input
        // [a, z, a] with only a installed gives [a, a].
        for (int i = 0; i < nameListSize; ++i) {
            for (int j = 0; j < infoListSize; ++j) {
                String s1 = packageNames.get(i);
                // Starts empty, so a package whose applicationInfo lookup throws never matches.
                String s = "";

                try {
                    s = packageInfoList.get(j).applicationInfo.packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(s) && s.equals(s1)) {
                    packages.add(s);
                    break;
                }
            }
        }

        return packages;
    }

    /**
     * 打开APP详情，并选择指定的应用市场
     */
    public static void openAppDetail(String packageName, String marketPackage) {

        // An empty packageName does nothing. Any exception is caught below and shown as a toast,
        // for example ActivityNotFoundException when no activity takes the intent.
        try {
            if (!TextUtils.isEmpty(packageName)) {
                // A null marketPackage makes this String switch throw NullPointerException, which
                // the outer catch also handles.
                switch (marketPackage){
                    case "com.sec.android.app.samsungapps":
                        openSamsungStore(BaseApplication.getInstance(), packageName);
                        break;

                    case "com.letv.tvos.appstore":
                        openLetvStore(BaseApplication.getInstance(), packageName);
                        break;

                    case "com.meizu.mstore":
                        openMeizuStore(BaseApplication.getInstance(), packageName);
                        break;

                    default:
                        final Uri uri = Uri.parse("market://details?id=" + packageName);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // setPackage limits resolution to the chosen store. An empty marketPackage
                        // leaves the intent open to any app that handles market links.
                        if (!TextUtils.isEmpty(marketPackage)) {
                            intent.setPackage(marketPackage);
                        }
                        BaseApplication.getInstance().startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(BaseApplication.getInstance(), "请选择其他应用市场！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转到魅族应用商店
     *
     * @param context context
     * @param pkg     应用包名
     */
    private static void openMeizuStore(Context context, String pkg) {

        Intent localIntent = new Intent(Intent.ACTION_VIEW);

        localIntent.setData(Uri.parse("market://details?id=" + pkg));

        // An explicit component is set along with the market details URI, so only that activity
        // can receive the intent.
        localIntent.setClassName("com.meizu.mstore", "com.meizu.flyme.appcenter.activitys.AppMainActivity");
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(localIntent);
    }

    /**
     * 跳转到三星应用商店
     */
    public static void openSamsungStore(Context context, String pkg) {
        Intent intent = new Intent();
        // Sends an explicit component with an http detail URL that carries the app package as its
        // appId parameter.
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.setData(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转到乐视应用商店
     */
    public static void openLetvStore(Context context, String pkg) {
        Intent intent = new Intent();
        // Targets the store by explicit class and a custom action. The app package goes in the
        // packageName extra rather than in a URI.
        intent.setClassName("com.letv.app.appstore", "com.letv.app.appstore.appmodule.details.DetailsActivity");
        intent.setAction("com.letv.app.appstore.appdetailactivity");
        intent.putExtra("packageName", pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 应用是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Scans every installed package and returns true at the first name that matches. Unlike
        // the other helpers here, it needs a non-null context.
        List<PackageInfo> packageInfoList = context.getPackageManager()
                .getInstalledPackages(0);
        for (PackageInfo info : packageInfoList) {
            if (TextUtils.equals(info.packageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取已安装应用市场的包名
     */
    public static ArrayList<String> queryMarketPackages(Context context) {
        // Runs the same query as getMarketPackages, but with no fixed-list fallback and nothing
        // appended, so finding no stores gives an empty list.
        ArrayList<String> packages = new ArrayList();

        if (null == context) {
            return packages;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> markets = packageManager.queryIntentActivities(intent, 0);

        if (null == markets || markets.size() == 0) {
            return packages;
        }

        int size = markets.size();
        for (int i = 0; i < size; ++i) {
            String name = "";
            try {
                name = markets.get(i).activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(name)) {
                packages.add(name);
            }
        }
        return packages;
    }


    /**
     * 过滤已安装的应用包名
     */
    public static ArrayList<String> filterInstalledPackagesList(Context context, ArrayList<String> packageNames) {
        ArrayList<String> packages = new ArrayList();

        if (null == context || null == packageNames || packageNames.size() == 0) {
            return packages;
        }

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

        int infoListSize = packageInfoList.size();
        int nameListSize = packageNames.size();

        // Matching works as in filterInstalledPackages: the output keeps the input order and its
        // duplicates, restricted to installed names.
        for (int i = 0; i < nameListSize; ++i) {
            for (int j = 0; j < infoListSize; ++j) {
                String s1 = packageNames.get(i);
                String s = "";

                try {
                    s = packageInfoList.get(j).applicationInfo.packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(s) && s.equals(s1)) {
                    packages.add(s);
                    break;
                }
            }
        }

        return packages;
    }


}
