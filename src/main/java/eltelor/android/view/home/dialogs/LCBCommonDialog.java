/*
 * Builds one dialog fragment that shows one of three prompts: an app update, a request to turn on
 * notifications, or a request to rate the app in the store. newInstance stores the int type in the
 * argument bundle, and parseArguments reads it back into mDialogType. onCreateContentView,
 * trackShow, trackClick and trackClose each switch on that field to pick the layout or the
 * page-event name. The rating prompt logs the user in first when no token is stored, then opens
 * the screenshot upload screen and dismisses itself on the main thread.
 */
package eltelor.android.view.home.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseDialogFragment;
import eltelor.android.view.event.PageEvent;
import eltelor.android.view.h5.activity.H5Container;
import eltelor.android.view.h5.manager.HomeDataManager;
import eltelor.android.view.h5.util.StringUtil;
import eltelor.android.view.home.LCBUploadScreenShotActivity;
import eltelor.android.view.login.H5LoginPlugin;
import eltelor.android.view.login.LocalUserInfoStorage;
import eltelor.android.view.update.AppNewVersionInfo;
import eltelor.android.view.update.AppUpdateManager;
import eltelor.android.view.utils.PackageUtil;

/**
 * 通用Dialog:
 * <ol>
 * <li>App更新</li>
 * <li>消息推送提示</li>
 * <li>应用市场好评</li>
 * </ol>
 */
public class LCBCommonDialog extends BaseDialogFragment {

    /**
     * 各类型dialog对应的Tag
     */
    public static final String TAG_UPDATE = "tag_update_version";
    public static final String TAG_NOTIFICATION = "tag_notification";
    public static final String TAG_SCORE = "tag_score";

    //以下Pref Key 用来标记一个dialog是否已经展示过
    public static final String PREF_KEY_NOTIFICATION = "prefs_has_open_notification";
    public static final String PREF_KEY_UPDATE_WINDOW = "prefs_has_open_update_window";
    public static final String PREF_KEY_SCORE_DIALOG = "prefs_has_open_score_dialog";

    /**
     * These are the only values onCreateContentView accepts; any other type makes it throw.
     */
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_NOTIFICATION = 2;
    public static final int TYPE_SCORE = 3;
    private static final String EXTRA_DIALOG_TYPE = "extra_dialog_type";
    /**
     * Each page name is passed to logShow, logClick and logClose alike, so the event kind comes
     * from which method is called, not from the string.
     */
    private static final String PAGE_NAME_UPDATE = "[show|click|close]_update";
    private static final String PAGE_NAME_NOTIFICATION = "[show|click|close]_notification";
    private static final String PAGE_NAME_SCORE = "[show|click|close]_score";
    /**
     * This is set only in parseArguments and stays 0 if the bundle has no type entry.
     */
    private int mDialogType;

    @Override
    protected void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
        // getInt returns 0 when the key is absent, and 0 matches no TYPE_ constant.
        mDialogType = bundle.getInt(EXTRA_DIALOG_TYPE);
    }

    public static LCBCommonDialog newInstance(int type) {
        LCBCommonDialog fragment = new LCBCommonDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_DIALOG_TYPE, type);

        // The tag goes in the same bundle as the type, under the key "extra_show_tag".
        putShowTag(bundle, type);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 写入标记dialog是否已展示的Pref Key
     */
    private static void putShowTag(Bundle bundle, int type) {
        // There is no default branch, so an unknown type leaves the bundle without a show tag
        // instead of failing here.
        switch (type) {

            case TYPE_NOTIFICATION:
                bundle.putString("extra_show_tag", PREF_KEY_NOTIFICATION);
                break;

            case TYPE_UPDATE:
                bundle.putString("extra_show_tag", PREF_KEY_UPDATE_WINDOW);
                break;

            case TYPE_SCORE:
                bundle.putString("extra_show_tag", PREF_KEY_SCORE_DIALOG);
                break;
        }
    }

    @Override
    protected void trackShow() {

        // An unknown type logs no show event; the three tracking methods share this pattern.
        switch (mDialogType) {
            case TYPE_UPDATE:
                PageEvent.logShow(mActivity, PAGE_NAME_UPDATE);
                break;
            case TYPE_NOTIFICATION:
                PageEvent.logShow(mActivity, PAGE_NAME_NOTIFICATION);
                break;
            case TYPE_SCORE:
                PageEvent.logShow(mActivity, PAGE_NAME_SCORE);
                break;
        }
    }

    /**
     * The update button, the notification button and handleAppStoreClick call this directly; there
     * is no override marker here.
     */
    protected void trackClick() {

        switch (mDialogType) {
            case TYPE_UPDATE:
                PageEvent.logClick(mActivity, PAGE_NAME_UPDATE);
                break;
            case TYPE_NOTIFICATION:
                PageEvent.logClick(mActivity, PAGE_NAME_NOTIFICATION);
                break;
            case TYPE_SCORE:
                PageEvent.logClick(mActivity, PAGE_NAME_SCORE);
                break;
        }
    }

    @Override
    protected void trackClose() {
        switch (mDialogType) {
            case TYPE_UPDATE:
                PageEvent.logClose(mActivity, PAGE_NAME_UPDATE);
                break;
            case TYPE_NOTIFICATION:
                PageEvent.logClose(mActivity, PAGE_NAME_NOTIFICATION);
                break;
            case TYPE_SCORE:
                PageEvent.logClose(mActivity, PAGE_NAME_SCORE);
                break;
        }
    }

    private void handleAppStoreClick() {

        // mActivity can be null once the fragment is detached, and both the login and the activity
        // start need it.
        if (mActivity == null) {
            return;
        }

        // The click is logged before login, so it counts even when login later fails or is
        // cancelled.
        trackClick();

        // An empty stored token sends the user through the native login first; otherwise the
        // upload screen opens at once.
        if (StringUtil.isEmpty(LocalUserInfoStorage.getToken())) {

            H5LoginPlugin.getInstance().login(mActivity, new H5LoginPlugin.NativeLoginCallBack() {

                @Override
                public void onLoginResult(boolean isSuccess) {

                    // On a failed login nothing else happens, and the dialog stays open.
                    if (isSuccess) {

                        //改变用户交互状态-----刷新主页数据
                        HomeDataManager.getInstance().refreshHomeData((HomeDataManager.OnHomeDataCallBack) null);

                        // This runs inside the login callback, which may not be on the UI thread;
                        // startUploadScreenShot handles that case.
                        startUploadScreenShot();
                    }
                }
            });
        } else {
            startUploadScreenShot();
        }
    }

    private void startUploadScreenShot() {

        // This check is repeated because the callback can arrive after the fragment has lost its
        // activity.
        if (mActivity == null) {
            return;
        }

        Intent intent = new Intent(mActivity, LCBUploadScreenShotActivity.class);
        // The upload screen starts before the dialog is dismissed, so the dialog closes even
        // though it launched the next screen.
        mActivity.startActivity(intent);
        // 非主线程时切换到主线程关闭dialog
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss();
        } else {
            // Dismissing touches the fragment's views, so an off-thread caller posts it to the
            // activity's UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    /**
     * 新版本更新信息
     */
    private View createUpdateView(LayoutInflater inflater) {

        // The null checks below allow for no version info; the close and update buttons are still
        // wired.
        final AppNewVersionInfo appVersionInfo = AppNewVersionInfo.getInstance();

        View contentView = inflater.inflate(R.layout.update_new_version, null);
        // The close icon always dismisses the dialog, but for a forced update it first tells the
        // H5 container to exit to splash.
        contentView.findViewById(R.id.icon_close_window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 强制升级
                if (appVersionInfo != null && appVersionInfo.forceUpdate) {
                    // If the application has no container, a forced update just dismisses like a
                    // normal one.
                    H5Container h5Container = BaseApplication.getInstance().getH5Container();
                    if (h5Container != null) {
                        h5Container.exitToSplash();
                    }
                }

                dismiss();
            }
        });
        contentView.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and the click logged before the update starts, using the
                // activity captured when the fragment was attached.
                dismiss();
                trackClick();
                AppUpdateManager.getInstance().startUpdate((Context) mActivity);
            }
        });

        // 显示app的更新信息
        if (appVersionInfo != null) {
            // Without version info, both text views keep the layout's own text.
            TextView updateInfo = (TextView) contentView.findViewById(R.id.text_update_log);
            updateInfo.setText(appVersionInfo.updateLog);

            TextView titleText = (TextView) contentView.findViewById(R.id.text_title);
            titleText.setText(appVersionInfo.updateTitle);
        }

        return contentView;
    }

    /**
     * 提示开启通知
     */
    private View createNotificationView(LayoutInflater inflater) {

        View contentView = inflater.inflate(R.layout.open_notification, null);
        // The close icon uses the shared close listener; it does not log a click.
        contentView.findViewById(R.id.icon_close_window).setOnClickListener(mCloseClickListener);
        contentView.findViewById(R.id.btn_open_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick();
                // Dismissing before opening the settings keeps the dialog from being on screen
                // when the user comes back.
                dismiss();
                PackageUtil.openNotificationSettings(mActivity);
            }
        });

        return contentView;
    }

    /**
     * 去应用市场好评
     */
    private View createAppStoreCommentView(LayoutInflater inflater) {

        View contentView = inflater.inflate(R.layout.app_store_comment, null);
        // This delegates to handleAppStoreClick, which handles login, tracking and dismissal.
        contentView.findViewById(R.id.toAppStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAppStoreClick();
            }
        });
        // The cancel button and the close icon behave the same way.
        contentView.findViewById(R.id.button_cancel).setOnClickListener(mCloseClickListener);
        contentView.findViewById(R.id.icon_close_window).setOnClickListener(mCloseClickListener);
        return contentView;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {

        // Each type inflates its own layout, and the factories don't depend on one another.
        switch (mDialogType) {
            case TYPE_UPDATE:
                return createUpdateView(inflater);

            case TYPE_NOTIFICATION:
                return createNotificationView(inflater);

            case TYPE_SCORE:
                return createAppStoreCommentView(inflater);

            default:
                // This also catches the 0 left by a missing argument, so a dialog created without
                // newInstance fails here when its view is built.
                throw new IllegalArgumentException("不支持的Dialog类型，mDialogType=" + mDialogType);
        }
    }
}
