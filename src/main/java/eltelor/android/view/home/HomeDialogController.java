/*
 * Decides which home-screen popups to show and shows them as dialogs or dialog fragments on the UI
 * thread. loadAds parses the ad list, keeps the unexpired entries in dialogModels and starts an
 * image download for every entry. countImageReady counts finished entries in downloadedCount, and
 * once all are in, showPendingDialog picks one ad from per-image records in the homeDialogFile
 * preferences and shows either an image ad or a register dialog. The update, notification,
 * location and score prompts each check persisted preference flags or timestamps, and check that
 * the activity is still alive and in the foreground. Instance state lives in the singleton from
 * getInstance, so the counters and shown flags last as long as that instance.
 */
package eltelor.android.view.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseDialogFragment;
import eltelor.android.view.base.LCBCommonDialog;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.DateUtil;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.CommonDialog;
import eltelor.android.view.home.dialogs.LCBHomeAdvDialog;
import eltelor.android.view.home.dialogs.LCBRegisterDialog;
import eltelor.android.view.home.fragments.LCHomeFragment;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.model.StartAdsBean;
import eltelor.android.view.network.callback.StreamCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.update.appUpdate.AppUpdateManager;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.FileUtils;
import eltelor.android.view.utils.JsonUtils;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.PrefsHelper;

import org.json.JSONObject;

public class HomeDialogController {

    /**
     * Created lazily by getInstance; every instance field below is shared by all callers through
     * it.
     */
    private static HomeDialogController sInstance;
    /**
     * Value of the absoluteUrl pageId parameter that sends an ad to the register dialog instead of
     * the image ad, and only for users with no login token.
     */
    private static final String DEFAULT_PAGE_ID = "2001";

    /**
     * Unexpired ads collected by loadAds; showPendingDialog sorts this list in place and picks
     * from its end.
     */
    private List<HomeCommonModel> dialogModels = new ArrayList<>();
    /**
     * Number of entries whose image has been written or that had no image to fetch; compared with
     * the list size loadAds passes in, and nothing in this class resets it.
     */
    private int downloadedCount = 0;
    /**
     * Set by LocationDialogTask to the last location prompt it built.
     */
    CommonDialog locationDialog;
    /**
     * Set once the pending ad has been chosen, so later countImageReady calls cannot choose again;
     * nothing in this class clears it.
     */
    boolean dialogShowing = false;

    private HomeDialogController() {
    }

    /**
     * Downloads one ad image into the cache directory, named by the MD5 of its URL with .png when
     * the URL contains it and .jpg otherwise, so showPendingDialog finds the same file by
     * recomputing the name. An entry with no image URL counts as ready at once.
     */
    private void preloadImage(final Activity activity, final HomeCommonModel model, final int totalCount) {
        if (StringUtils.isEmpty(model.iphoneImgUrl)) {
            countImageReady(activity, totalCount);
            return;
        }

        Logger.logError("img_info" + model.iphoneImgUrl);
        String fileName;
        if (model.iphoneImgUrl.contains(".png")) {
            fileName = Md5Util.stringMd5(model.iphoneImgUrl) + ".png";
        } else {
            fileName = Md5Util.stringMd5(model.iphoneImgUrl) + ".jpg";
        }
        final File file = new File(CacheDirectory.getCacheDir(), fileName);
        HttpClient.getInstance().downloadStream(model.iphoneImgUrl, new StreamCallback() {
            @Override
            public void readStream(InputStream inputStream) {
                BaseApplication application = BaseApplication.getInstance();
                // Stores the ad's remark under its image URL before the write, defaulting to "1";
                // showPendingDialog reads it to treat the ad as one-time ("1"), daily ("2") or
                // shown every time.
                PrefsHelper.putString2(application, "homeDialogFile", model.iphoneImgUrl,
                        StringUtils.isEmpty(model.remark) ? "1" : model.remark);
                try {
                    FileUtils.writeStream(inputStream, file);
                    // The entry is counted only after the file has been written.
                    countImageReady(activity, totalCount);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Counts one popup's image as ready (written, or none to fetch); once every one is, picks the dialog to show. */
    private void countImageReady(Activity activity, int totalCount) {
        // Example: three ads, one without an image. That one counts to 1 at once, the two
        // downloads bring it to 3, which equals totalCount 3 and starts the choice.
        downloadedCount++;
        // The dialogShowing check stops any later call from choosing a second time.
        if (downloadedCount == totalCount && !dialogShowing) {
            dialogShowing = true;
            showPendingDialog(activity);
        }
    }

    /**
     * Receives the decoded image for the register dialog; loadBitmap may call it from inside the
     * download callback, so the receiver moves to the UI thread itself.
     */
    interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Delivers a bitmap for url. A file already in IMAGE_CACHE_DIR, named by the URL's MD5 plus
     * .jpg, is decoded and passed straight on. Otherwise the image is downloaded into the cache
     * directory, decoded, and passed on only when decoding produced a bitmap. An empty url returns
     * without calling back.
     */
    private void loadBitmap(final String url, final BitmapCallback callback) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        String fileName = Md5Util.stringMd5(url) + ".jpg";
        File file = new File(AppConstants.IMAGE_CACHE_DIR, fileName);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            callback.onBitmapLoaded(bitmap);
        } else {
            HttpClient.getInstance().downloadStream(url, new StreamCallback() {
                @Override
                public void readStream(InputStream inputStream) {
                    try {
                        String fileName = Md5Util.stringMd5(url) + ".jpg";
                        File file = new File(CacheDirectory.getCacheDir(), fileName);
                        FileUtils.writeStream(inputStream, file);
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (callback != null && bitmap != null) {
                            callback.onBitmapLoaded(bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Double-checked lazy creation: the class lock is taken only while no instance exists yet.
     */
    public static HomeDialogController getInstance() {
        if (sInstance == null) {
            synchronized (HomeDialogController.class) {
                if (sInstance == null) {
                    sInstance = new HomeDialogController();
                }
            }
        }
        return sInstance;
    }

    private void downloadAdImage(final Activity activity, final HomeCommonModel model) {
        if (StringUtils.isEmpty(model.iphoneImgUrl)) {
            return;
        }

        if (StringUtils.isEmpty(model.absoluteUrl)) {
            return;
        }

        Logger.logError("img_info" + model.iphoneImgUrl);
        String fileName;
        if (model.iphoneImgUrl.contains(".png")) {
            fileName = Md5Util.stringMd5(model.iphoneImgUrl) + ".png";
        } else {
            fileName = Md5Util.stringMd5(model.iphoneImgUrl) + ".jpg";
        }

        final File file = new File(CacheDirectory.getCacheDir(), fileName);

        HttpClient.getInstance().downloadStream(model.iphoneImgUrl, new StreamCallback() {
            @Override
            public void readStream(InputStream inputStream) {
                try {
                    FileUtils.writeStream(inputStream, file);
                    showHomeAdDialog(activity, file.getAbsolutePath(), model);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Milliseconds in a day, 86,400,000; showNotificationDialog divides elapsed times by it to get
     * whole days.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * Shows the register dialog with the ad's image once loadBitmap delivers it. Only a
     * MainActivity is handled, and the dialog is skipped when the tabs are not loaded or the
     * activity is in the background.
     */
    private void showRegisterDialog(final Activity activity, final HomeCommonModel model) {
        loadBitmap(model.iphoneImgUrl, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                if (activity != null && activity instanceof MainActivity) {
                    // Posted to the UI thread because the bitmap may arrive from the download
                    // callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity mainActivity = (MainActivity) activity;
                            if (!mainActivity.isTabsLoaded()) {
                                return;
                            }
                            if (!mainActivity.isForeground()) {
                                return;
                            }
                            BaseDialogFragment dialogFragment = LCBRegisterDialog.newInstance(bitmap, model);
                            // Checked again after the fragment is built, right before showing, so
                            // the dialog is never shown on an activity that is being destroyed or
                            // finishing.
                            if (mainActivity.isDestroyed() || mainActivity.isFinishing()) {
                                return;
                            }
                            dialogFragment.show(mainActivity.getSupportFragmentManager(), LCBRegisterDialog.class.getSimpleName());
                        }
                    });
                }
            }
        });
    }

    /**
     * Static prompt asking for the location permission; its positive button opens the app's
     * settings page. It sets the same prefs_has_open_location flag that LocationDialogTask reads,
     * so showing this one also stops a later unforced LocationDialogTask prompt.
     */
    public static void showLocationDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(activity);
                builder.setMessage(activity.getResources().getString(R.string.open_location_permission))
                        .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                            }
                        }).setPositiveButton(activity.getResources().getString(R.string.set_location), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        AppUtils.openAppSettings(activity);
                    }
                });

                Dialog dialog = builder.create();
                // The flag is written only when the dialog actually shows.
                if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
                    dialog.show();
                    PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_location", true);
                }
            }
        });
    }

    /**
     * Shows the image-ad fragment for the file at filePath on the UI thread, treating activity as
     * a MainActivity, and only when its tabs are loaded and it is alive and in the foreground.
     */
    private void showHomeAdDialog(final Activity activity, final String filePath, final HomeCommonModel model) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = (MainActivity) activity;
                if (!mainActivity.isTabsLoaded()) {
                    return;
                }

                if (mainActivity.isFinishing()) {
                    return;
                }
                if (!mainActivity.isForeground()) {
                    return;
                }
                BaseDialogFragment dialogFragment = LCBHomeAdvDialog.newInstance(model, filePath);
                if (mainActivity.isDestroyed() || mainActivity.isFinishing()) {
                    return;
                }
                dialogFragment.show(mainActivity.getSupportFragmentManager(), LCBHomeAdvDialog.class.getSimpleName());
            }
        });
    }

    /**
     * Chooses at most one ad to show. After sorting, candidates are tried from the last element
     * back to the first; entries without an image URL are skipped, and the first one the remark
     * rules allow wins.
     */
    private void showPendingDialog(Activity activity) {
        if (dialogModels.isEmpty()) {
            return;
        }
        // Sorting uses HomeCommonModel's own ordering, so whatever it ranks last is tried first.
        Collections.sort(dialogModels);
        boolean isShowed = false;
        HomeCommonModel model = dialogModels.get(dialogModels.size() - 1);
        int count = 0;
        while (count < dialogModels.size()) {
            // ++count runs before indexing, so the loop visits size-1 down to 0; with three models
            // it reads indexes 2, 1, 0.
            model = dialogModels.get(dialogModels.size() - (++count));
            if (StringUtils.isEmpty(model.iphoneImgUrl)) {
                continue;
            }
            // Three per-image records: the isShow flag and currentTime written below when an image
            // ad is shown, and the remark stored by preloadImage.
            isShowed = PrefsHelper.getBoolean2(BaseApplication.getInstance(), "homeDialogFile", "isShow" + model.iphoneImgUrl, false);
            String remark = PrefsHelper.getString5(BaseApplication.getInstance(), "homeDialogFile", model.iphoneImgUrl);
            String currentTime = PrefsHelper.getString5(BaseApplication.getInstance(), "homeDialogFile", "currentTime" + model.iphoneImgUrl);
            Logger.logError("lkp_----remark=" + remark + "-----currentTime=" + currentTime + "------isShowedDialog=" + String.valueOf(isShowed));
            // Remark "2" means once a day: an ad already shown at a time DateUtil.isToday accepts
            // is skipped, and any other state allows it. Example: shown yesterday, so isToday is
            // false and the ad is allowed again.
            if ("2".equals(remark)) {
                if (StringUtils.isNotEmpty(currentTime) && DateUtil.isToday(currentTime) && isShowed) {
                    isShowed = false;
                } else {
                    isShowed = true;
                }
            } else {
                // Remark "1" means once ever, so the ad is skipped after its first showing. Any
                // other remark, including none, always allows the ad.
                if ("1".equals(remark) && isShowed) {
                    isShowed = false;
                } else {
                    isShowed = true;
                }
            }

            // Stops at the first allowed ad; if none is allowed, isShowed ends false and nothing
            // is shown.
            if (isShowed) {
                break;
            }
        }
        Logger.logError("lkp_----isShowed=" + String.valueOf(isShowed));
        if (isShowed) {
            // An absoluteUrl with no pageId query parameter makes an image ad, a pageId of 2001
            // leads to the register dialog, and any other pageId shows nothing.
            String pageID = StringUtils.isEmpty(model.absoluteUrl) ? null
                    : Uri.parse(model.absoluteUrl).getQueryParameter("pageId");
            if (StringUtils.isEmpty(pageID)) {
                String fileName;
                if (model.iphoneImgUrl.contains(".png")) {
                    fileName = Md5Util.stringMd5(model.iphoneImgUrl) + ".png";
                } else {
                    fileName = Md5Util.stringMd5(model.iphoneImgUrl) + ".jpg";
                }

                File file = new File(CacheDirectory.getCacheDir(), fileName);
                // length() is 0 for a missing or empty file, so an ad whose image was not written
                // is not shown.
                if (file.length() > 0) {
                    showHomeAdDialog(activity, file.getAbsolutePath(), model);
                    // Only the image-ad path records the shown flag and time that the remark rules
                    // read.
                    PrefsHelper.putBoolean2(BaseApplication.getInstance(), "homeDialogFile", "isShow" + model.iphoneImgUrl, true);
                    PrefsHelper.putString2(BaseApplication.getInstance(), "homeDialogFile", "currentTime" + model.iphoneImgUrl, String.valueOf(System.currentTimeMillis()));
                }
            } else if (DEFAULT_PAGE_ID.equals(pageID) && StringUtils.isEmpty(LoginCacheHelper.getUserToken())) {
                showRegisterDialog(activity, model);
            }
        }
    }


    /**
     * Asks the user, on the UI thread, to turn on notifications when they are off and enough whole
     * days have passed since install and since the last prompt. On the main page the user must
     * also be marked active: under 14 days since install it needs more than 7 days since the last
     * prompt, and over 14 days it needs more than 14. Elsewhere more than 7 days is enough.
     */
    public static void showNotificationDialog(final Activity activity, final String dialogId, final boolean mainPage) {
        Logger.logError("open_dialog");
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.isNotificationEnabled()) {
                        return;
                    }
                    long currentTime = System.currentTimeMillis();
                    long first = 0;
                    PackageManager packageManager = activity.getPackageManager();
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                        // If the package lookup fails, first stays 0, so install_time counts days
                        // since the epoch and reads as an old install.
                        first = packageInfo.firstInstallTime;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean isActive = PrefsHelper.getDefaultBoolean(BaseApplication.getInstance(), "prefs_is_active", false);
                    // Whole days since the last prompt, truncated: 7.9 days gives 7, which fails
                    // the > 7 test. With no saved time the default 0 makes this the days since the
                    // epoch, so the first prompt is not held back.
                    int open_notifaction_time = (int) ((currentTime - PrefsHelper.getDefaultLong(BaseApplication.getInstance(), "prefs_notifaction_dialog_open", 0L)) / (ONE_DAY));
                    int install_time = (int) ((currentTime - first) / (ONE_DAY));
                    Logger.logError("open_notifaction_time" + open_notifaction_time + "------" + currentTime + "," + "first" + first + "，old_time" + PrefsHelper.getDefaultLong(BaseApplication.getInstance(), "prefs_notifaction_dialog_open", 0L));

                    boolean isShow = false;
                    // Example: active, main page, installed 3 days ago, last prompt 10 days ago: 3
                    // < 14 and 10 > 7, so it shows.
                    if (isActive && mainPage && install_time < 14 && open_notifaction_time > 7) {
                        isShow = true;
                    } else if (isActive && mainPage && install_time > 14 && open_notifaction_time > 14) {
                        isShow = true;
                    } else if (!mainPage && open_notifaction_time > 7) {
                        isShow = true;
                    }

                    if (isShow) {
                        if (activity instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) activity;
                            if (mainActivity.isFinishing()) {
                                return;
                            }
                            if (!mainActivity.isForeground()) {
                                return;
                            }
                            BaseDialogFragment dialogFragment = LCBCommonDialog.newInstance(2, dialogId, null);
                            if (mainActivity.isDestroyed() || mainActivity.isFinishing()) {
                                return;
                            }
                            dialogFragment.show(mainActivity.getSupportFragmentManager(), "tag_notification");
                            // The time is saved only after show, so a skipped prompt does not
                            // restart the wait.
                            PrefsHelper.putDefaultLong(BaseApplication.getInstance(), "prefs_notifaction_dialog_open", currentTime);
                        } else {
                            // Any activity that is not a MainActivity is treated as a
                            // NewWebViewActivity.
                            NewWebViewActivity webViewActivity = (NewWebViewActivity) activity;
                            if (webViewActivity.isFinishing()) {
                                return;
                            }
                            if (!webViewActivity.isForeground()) {
                                return;
                            }
                            BaseDialogFragment dialogFragment = LCBCommonDialog.newInstance(2, dialogId, null);
                            if (webViewActivity.isDestroyed() || webViewActivity.isFinishing()) {
                                return;
                            }
                            dialogFragment.show(webViewActivity.getSupportFragmentManager(), "tag_notification");
                            PrefsHelper.putDefaultLong(BaseApplication.getInstance(), "prefs_notifaction_dialog_open", currentTime);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks AppUpdateManager whether an update exists. If one does and prefs_has_open_update_window
     * is unset, it shows the update dialog fragment on the UI thread of a loaded, foreground
     * MainActivity. This method reads that flag but does not write it.
     */
    public void checkAppUpdate(final Activity activity) {
        if (activity == null) {
            return;
        }

        AppUpdateManager.getInstance().checkUpdate(new AppUpdateManager.UpdateCheckCallback() {
            @Override
            public void onCheckResult(boolean isUpdatable) {
                // The result can arrive after the activity has begun finishing, so that is checked
                // before anything else.
                if (activity.isFinishing()) {
                    return;
                }

                if (!isUpdatable) {
                    return;
                }

                boolean hasShown = PrefsHelper.getDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_update_window", false);
                if (hasShown) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity mainActivity = (MainActivity) activity;
                        if (!mainActivity.isTabsLoaded()) {
                            return;
                        }
                        if (mainActivity.isFinishing()) {
                            return;
                        }
                        if (!mainActivity.isForeground()) {
                            return;
                        }
                        BaseDialogFragment dialogFragment = LCBCommonDialog.newInstance(1, "10000", null);
                        if (mainActivity.isDestroyed() || mainActivity.isFinishing()) {
                            return;
                        }
                        dialogFragment.show(mainActivity.getSupportFragmentManager(), "tag_update_version");
                    }
                });
            }
        }, activity);
    }

    /**
     * Parses the ad list and starts all image preloads. Only entries whose endTime is at or after
     * the current time go into dialogModels.
     */
    public void loadAds(final Activity activity, JSONObject data) {
        if (activity == null || data == null) {
            return;
        }
        String json = data.toString();
        StartAdsBean adsBean = JsonUtils.fromJson(json, StartAdsBean.class);


        int count = 0;
        while (count < adsBean.content.size()) {
            // Every entry is preloaded and given the full list size, so the pending dialog is
            // chosen only after all entries, expired ones included, have counted.
            preloadImage(activity, adsBean.content.get(count), adsBean.content.size());
            if (adsBean.content.get(count).endTime >= System.currentTimeMillis()) {
                dialogModels.add(adsBean.content.get(count));
            }
            count++;
        }
    }

    /**
     * In-memory guard that lasts as long as this singleton; it works alongside the persisted
     * prefs_has_open_score_dialog flag, which showScoreDialog only reads.
     */
    private boolean scoreDialogShown;

    /**
     * Posts a LocationDialogTask to the UI thread; force makes the prompt show even when it has
     * been shown before.
     */
    public void showLocationPermissionDialog(Activity activity, boolean force) {
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new LocationDialogTask(this, force, activity));
    }

    /**
     * Shows the rating dialog at most once per controller instance, when the persisted flag is
     * unset and more than one minute has passed since prefs_enter_home_time. With no saved time
     * the default 0 passes the minute test. Unlike the other prompts it runs on the caller's
     * thread.
     */
    public void showScoreDialog(Fragment fragment) {
        if (scoreDialogShown) {
            return;
        }
        boolean hasShown = PrefsHelper.getDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_score_dialog", false);
        boolean canShow = fragment != null && !hasShown && !scoreDialogShown
                && System.currentTimeMillis() - PrefsHelper.getDefaultLong(BaseApplication.getInstance(), "prefs_enter_home_time", 0L) > DateUtils.MINUTE_IN_MILLIS;

        if (!canShow) {
            return;
        }

        // The fragment's activity is taken to be a MainActivity; it is null when the fragment is
        // not attached.
        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        if (mainActivity == null || mainActivity.isFinishing() ||
                !mainActivity.isForeground()) {
            return;
        }
        // The id passed is 10000 for LCHomeFragment and 10022 for any other fragment.
        BaseDialogFragment scoreFragment = LCBCommonDialog.newInstance(3, fragment instanceof LCHomeFragment ? "10000" : "10022", null);
        if (mainActivity.isDestroyed() || mainActivity.isFinishing()) {
            return;
        }
        // Set before show, so a second call while the dialog is opening returns at once.
        scoreDialogShown = true;
        scoreFragment.show(mainActivity.getSupportFragmentManager(), "tag_score");
    }
}
