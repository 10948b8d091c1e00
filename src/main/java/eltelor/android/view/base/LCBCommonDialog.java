/*
 * Builds one of five modal dialogs, picked by an integer type held in the fragment arguments: app
 * update, enable notifications, store rating, privacy consent, and a second privacy confirmation.
 * newInstance packs the type, page id and a per-type preference key into a Bundle. readArguments
 * restores the type, and createContentView switches on it to inflate and wire the matching layout.
 * Button handlers dismiss the dialog and report to two analytics paths: EventTracker by a per-type
 * event key, and SensorsTracker through a static table of layer models keyed by type. Only the
 * privacy dialogs call the DialogActionListener, which is held as a plain field and not in the
 * arguments.
 */
package eltelor.android.view.base;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.home.LCBUploadScreenShotActivity;
import eltelor.android.view.login.LCUserAgreementActivity;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.model.SensorsModel;
import eltelor.android.view.update.appUpdate.AppNewVersionInfo;
import eltelor.android.view.update.appUpdate.AppUpdateManager;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.PrefsHelper;

public class LCBCommonDialog extends BaseDialogFragment {

    public static final String TAG_PRIVACY_CLAUSE = "tag_privacyclause";

    /**
     * Argument key for the dialog type. If the key is absent, Bundle.getInt in readArguments
     * yields 0, which matches no type constant.
     */
    private static final String EXTRA_DIALOG_TYPE = "extra_dialog_type";
    // 根据Tag取不同的展示记录存储key
    public static final String PREFS_HAS_OPEN_UPDATE_WINDOW = "prefs_has_open_update_window";
    public static final String PREFS_HAS_OPEN_NOTIFICATION = "prefs_has_open_notification";
    public static final String PREFS_HAS_OPEN_SCORE_DIALOG = "prefs_has_open_score_dialog";
    public static final String PREFS_HAS_AGREE_PRIVACY_CLAUSE = "prefs_has_agree_privacy_clause";


    // 根据dialogType取不埋点key
    private static final String SHOW_CLICK_CLOSE_UPDATE = "[show|click|close]_update";
    private static final String SHOW_CLICK_CLOSE_NOTIFICATION = "[show|click|close]_notification";
    private static final String SHOW_CLICK_CLOSE_SCORE = "[show|click|close]_score";
    private static final String SHOW_CLICK_CLOSE_PRIVACY = "[show|click|close]_privacy";

    /**
     * Type constants are also the keys of sensorsModels and the cases of the switches below;
     * putShowTag uses the literals 1 to 3 for the first three.
     */
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_NOTIFICATION = 2;
    public static final int TYPE_SCORE = 3;
    public static final int TYPE_PRIVACY = 4;
    public static final int TYPE_TWICE_PRIVACY = 5;  // 二次隐私政策页面

    public static final String TAG_UPDATE_VERSION = "tag_update_version";
    public static final String TAG_NOTIFICATION_DIALOG = "tag_notification";
    public static final String TAG_SCORE_DIALOG = "tag_score";
    public static final String TAG_RELAUNCH = "tag_relaunch";
    /**
     * Sensors layer data per dialog type, filled once in the static block. Only types 1 to 4 get
     * entries, so for TYPE_TWICE_PRIVACY the lookups in sendClickEvent and sendCloseEvent return
     * null and nothing is sent.
     */
    private static SparseArray<SensorsModel> sensorsModels = new SparseArray<>(4);
    private int dialogType;

    static {
        // Runs at class load, so BaseApplication.getInstance() must already return the
        // application; the titles are resolved once and kept in the static models.
        final Resources resources = BaseApplication.getInstance().getResources();
        sensorsModels.put(TYPE_UPDATE, new SensorsModel(resources.getString(R.string.sensors_layer_new_version), "1114"));
        sensorsModels.put(TYPE_NOTIFICATION, new SensorsModel(resources.getString(R.string.sensors_layer_notification), "1113"));
        sensorsModels.put(TYPE_SCORE, new SensorsModel(resources.getString(R.string.sensors_layer_rate), "1112"));
		// Only the privacy model gets a third constructor argument, a fixed text, besides the
		// localized title and the layer id.
		sensorsModels.put(TYPE_PRIVACY, new SensorsModel(resources.getString(R.string.sensors_layer_privacy_clause), "1116", "感谢您下载易行宝！在使用本软件时，我们可能会需要使用您部分必要的个人信息及允许部分系统功能授权以提供相关服务，请您认真阅读《易行宝隐私政策》，如同意所述政策，请点击“同意”开始使用相关功能及服务，我们将尽全力保护您个人信息的安全。"));
    }

    /**
     * Callback for the two privacy dialogs; each of their buttons dismisses first and then calls
     * one of these methods if a listener was supplied.
     */
    public interface DialogActionListener {
        void onAgree();

        void onDisagree();
    }

    /**
     * @param dialogType       弹窗类型，目前有升级弹窗提醒打开通知栏 {@link #TYPE_NOTIFICATION}、
     *                         和打开应用商店评论 {@link #TYPE_SCORE}、隐私政策 {@link #TYPE_PRIVACY}
     * @param dialogListener   弹窗中按钮的回调接口（仅隐私政策使用）
     */
    public static LCBCommonDialog newInstance(final int dialogType, String pageId, DialogActionListener dialogListener) {
        // The listener is assigned on this instance directly, while the type and page id travel in
        // the arguments Bundle.
        LCBCommonDialog dialog = new LCBCommonDialog();
        dialog.listener = dialogListener;
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_DIALOG_TYPE, dialogType);
        bundle.putString("extra_page_id", pageId);
        // A show-tag preference key is added only for types 1 to 3; the privacy types get none.
        putShowTag(bundle, dialogType);
        dialog.setArguments(bundle);
        return dialog;
    }


    /**
     * Starts the screenshot upload activity, then dismisses; when called off the main thread, the
     * dismiss is posted with runOnUiThread so the fragment is only touched on the UI thread.
     */
    private void openUploadScreenShot() {
        if (activity != null) {
            Intent intent = new Intent(activity, LCBUploadScreenShotActivity.class);
            activity.startActivity(intent);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                dismiss();
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Looks up the layer model for the type and reports a click with the button label as title;
     * types without a model are ignored.
     */
    private void sendClickEvent(int dialogType, String pageId, String content, String title) {
        SensorsModel model = sensorsModels.get(dialogType);
        if (model != null) {
            SensorsTracker.trackLayerShowWithClick(pageId, model.layerId, model.title, content, title);
        }
    }

    /**
     * Same lookup as sendClickEvent, but reports a layer hide event and carries no button label.
     */
    private void sendCloseEvent(int dialogType, String pageId, String content) {
        SensorsModel model = sensorsModels.get(dialogType);
        if (model != null) {
            SensorsTracker.trackLayerHideWithClick(pageId, model.layerId, model.title, content);
        }
    }

    // 根据弹窗类型 取不同的 show cancel 存储key
    private static void putShowTag(Bundle bundle, int dialogType) {
        // Cases 1, 2 and 3 are TYPE_UPDATE, TYPE_NOTIFICATION and TYPE_SCORE. For any other type
        // no "extra_show_tag" is put, so reading that key returns null.
        switch (dialogType) {
            case 1:
                bundle.putString("extra_show_tag", PREFS_HAS_OPEN_UPDATE_WINDOW);
                break;
            case 2:
                bundle.putString("extra_show_tag", PREFS_HAS_OPEN_NOTIFICATION);
                break;
            case 3:
                bundle.putString("extra_show_tag", PREFS_HAS_OPEN_SCORE_DIALOG);
                break;
            default:
                break;
        }
    }

    /**
     * Reports the click first, then gates on login. With no stored token it starts login and opens
     * the upload page only if login succeeds; with a token it opens it at once. A failed login
     * leaves the dialog showing.
     */
    private void rateAndUpload(String value) {
        if (activity != null) {
            reportClick(value);
            if (StringUtils.isEmpty(LoginCacheHelper.getUserToken())) {
                LoginManager.getInstance().loginWithCallback(activity, new LoginManager.LoginCallback() {
                    @Override
                    public void onResult(boolean isLogin) {
                        if (isLogin) {
                            openUploadScreenShot();
                        }
                    }
                });
            } else {
                openUploadScreenShot();
            }
        }
    }

    /**
     * Sends the click to both trackers for types 1 to 4; only the privacy type passes the consent
     * text resource as content. TYPE_TWICE_PRIVACY reports nothing.
     */
    protected void reportClick(String value) {
        switch (dialogType) {
            case TYPE_UPDATE:
                EventTracker.trackClick(activity, SHOW_CLICK_CLOSE_UPDATE);
                sendClickEvent(dialogType, pageId,null, value);
                break;
            case TYPE_NOTIFICATION:
                EventTracker.trackClick(activity, SHOW_CLICK_CLOSE_NOTIFICATION);
                sendClickEvent(dialogType, pageId,null, value);
                break;
            case TYPE_SCORE:
                EventTracker.trackClick(activity, SHOW_CLICK_CLOSE_SCORE);
                sendClickEvent(dialogType, pageId,null, value);
                break;
            case TYPE_PRIVACY:
                EventTracker.trackClick(activity, SHOW_CLICK_CLOSE_PRIVACY);
                sendClickEvent(dialogType, pageId,activity.getResources().getString(R.string.sensors_layer_privacy_clause_content), value);
                break;
            default:
                break;
        }
    }

    /**
     * 创建更新弹窗的view
     */
    private View createUpdateView(LayoutInflater inflater) {
        // Version data may be null; then the log and title views keep their layout text and
        // closing never forces an exit.
        AppNewVersionInfo info = AppNewVersionInfo.getInstance();
        View updateView = inflater.inflate(R.layout.update_new_version, null);
        updateView.findViewById(R.id.icon_close_window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a forced update, closing exits the app through the registered main
                // activity, if there is one, and then dismisses.
                if (info != null && info.forceUpdate) {
                    MainActivity activity = BaseApplication.getInstance().getMainActivity();
                    if (activity != null) {
                        activity.exitApp();
                    }
                }
                dismiss();
                trackClose();
                // Here activity is the fragment's field again, because the local MainActivity
                // variable above is scoped to the if block.
                sendClickEvent(dialogType, pageId,null, activity.getResources().getString(R.string.sensors_close));
            }
        });
        updateView.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                reportClick(activity.getResources().getString(R.string.update_now));
                // The update starts only after the dialog is dismissed and the click is reported.
                AppUpdateManager.getInstance().startUpdateService(activity);
            }
        });
        if (info != null) {
            ((TextView) updateView.findViewById(R.id.text_update_log)).setText(info.updateLog);
            ((TextView) updateView.findViewById(R.id.text_title)).setText(info.updateTitle);
        }
        return updateView;
    }

    /**
     * 创建应用商店评论
     */
    private View createAppStoreCommentView(LayoutInflater inflater) {
        View appStoreView = inflater.inflate(R.layout.app_store_comment, null);

        appStoreView.findViewById(R.id.toAppStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating button leads to the login-gated screenshot upload; its label is sent
                // as the click title.
                rateAndUpload(activity.getResources().getString(R.string.high_opinion_text));
            }
        });
        // Cancel dismisses and records both a close and a click carrying the "not now" label.
        appStoreView.findViewById(R.id.button_cancel).setOnClickListener(new CancelListener(activity.getResources().getString(R.string.not_now)));
        return appStoreView;
    }

    /**
     * 打开通知栏的dialog
     */
    private View createNotificationView(LayoutInflater inflater) {
        View notificationView = inflater.inflate(R.layout.dialog_open_notifacation, null);
        notificationView.findViewById(R.id.icon_close_window).setOnClickListener(new CancelListener(activity.getResources().getString(R.string.sensors_close)));
        ImageView ivShowNotifacation = notificationView.findViewById(R.id.iv_show_notifacation);
        // asGif() decodes the drawable as an animated GIF, and DiskCacheStrategy.SOURCE caches the
        // original data on disk.
        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.gif_open_notifaction)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(ivShowNotifacation);
        notificationView.findViewById(R.id.btn_open_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click and dismisses before handing off to AppUtils.openAppSettings
                // with the host activity.
                reportClick(activity.getResources().getString(R.string.open_notification_now));
                dismiss();
                AppUtils.openAppSettings(activity);
            }
        });

        return notificationView;
    }

    /**
     * 创建app隐私协议弹窗
     */
    private View createPrivacyClauseView(LayoutInflater inflater) {
        View clauseView = inflater.inflate(R.layout.alert_privacy_clause, null);
        // Disagree only dismisses and notifies the listener; it writes no preference.
        clauseView.findViewById(R.id.privacyClauseDisagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onDisagree();
                }
            }
        });

        TextView clauseContent = clauseView.findViewById(R.id.privacyClauseContent);
        // The consent text comes from the same resource that reportClick and trackShow send as
        // content for the privacy type.
        SpannableStringBuilder builder = new SpannableStringBuilder(activity.getResources().getString(R.string.sensors_layer_privacy_clause_content));
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        clauseContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Makes characters 61 through 69 of the resource text tappable. The text must be at least
        // 70 characters long or setSpan throws, and editing the text changes which characters are
        // linked.
        builder.setSpan(new PrivacyClauseSpan(), 61, 70, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clauseContent.setText(builder);

        clauseView.findViewById(R.id.privacyClauseAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Stores consent in default preferences and mirrors it in a static flag on the
                // application, so later launches and the current process both see it; this happens
                // before the listener runs.
                PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), PREFS_HAS_AGREE_PRIVACY_CLAUSE, true);
                BaseApplication.privacyClauseAgreed = true;
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        return clauseView;
    }

    /**
     * On tap, opens LCUserAgreementActivity with its arguments nested as a Bundle under the
     * "localArgu" extra.
     */
    private class PrivacyClauseSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(activity, LCUserAgreementActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("local", true);
            bundle.putString("localPath", "https://m.app-site.example/qq/user/privacy/index");
            bundle.putString("title", "易行宝隐私政策");
            bundle.putBoolean("bGoneFlag", true);
            intent.putExtra("localArgu", bundle);
            startActivity(intent);
        }

        /**
         * Only the color is set and super is not called, so ClickableSpan's default link color and
         * underline are not applied.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            //给字体加颜色
            ds.setColor(ContextCompat.getColor(activity, R.color.common_bg_tag_photo));
        }
    }

    /**
     * Shared handler for the cancel and close buttons: it dismisses, records a close event, then
     * sends a sensors click carrying the given label.
     */
    private class CancelListener implements View.OnClickListener {
        private String value;

        CancelListener(String value) {
            this.value = value;
        }

        @Override
        public void onClick(View v) {
            dismiss();
            trackClose();
            sendClickEvent(dialogType, pageId,null, value);
        }
    }

    /**
     * 创建app隐私协议弹窗二次确认弹窗
     */
    private View createTwicePrivacyClauseView(LayoutInflater inflater) {
        // Reuses the button ids of the first privacy layout, but agreeing here writes no
        // preference and only calls the listener.
        View clauseView = inflater.inflate(R.layout.alert_twice_privacy_clause, null);
        clauseView.findViewById(R.id.privacyClauseDisagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onDisagree();
                }
            }
        });

        clauseView.findViewById(R.id.privacyClauseAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        return clauseView;
    }


    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Any type outside 1 to 5, including 0 from missing arguments, falls through and returns
        // null content.
        switch (dialogType) {
            case TYPE_UPDATE:
                return createUpdateView(inflater);
            case TYPE_NOTIFICATION:
                return createNotificationView(inflater);
            case TYPE_SCORE:
                return createAppStoreCommentView(inflater);
            case TYPE_PRIVACY:
                return createPrivacyClauseView(inflater);
            case TYPE_TWICE_PRIVACY:
                return createTwicePrivacyClauseView(inflater);
        }
        return null;
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);
        // The base implementation runs first; getInt returns 0 if the type key is absent.
        dialogType = savedInstanceState.getInt(EXTRA_DIALOG_TYPE);
    }

    @Override
    protected void trackClose() {
        // Only EventTracker is notified on close, and only for types 1 to 4.
        switch (dialogType) {
            case TYPE_UPDATE:
                EventTracker.trackClose(activity, SHOW_CLICK_CLOSE_UPDATE);
                break;
            case TYPE_NOTIFICATION:
                EventTracker.trackClose(activity, SHOW_CLICK_CLOSE_NOTIFICATION);
                break;
            case TYPE_SCORE:
                EventTracker.trackClose(activity, SHOW_CLICK_CLOSE_SCORE);
                break;
            case TYPE_PRIVACY:
                EventTracker.trackClose(activity, SHOW_CLICK_CLOSE_PRIVACY);
                break;
            default:
                break;
        }
    }

    @Override
    protected void trackShow() {
        // Types 1 to 4 report to both trackers, with the privacy case also passing the consent
        // text as content; other types report nothing.
        switch (dialogType) {
            case TYPE_UPDATE:
                EventTracker.trackShow(activity, SHOW_CLICK_CLOSE_UPDATE);
                sendCloseEvent(dialogType, pageId,null);
                break;
            case TYPE_NOTIFICATION:
                EventTracker.trackShow(activity, SHOW_CLICK_CLOSE_NOTIFICATION);
                sendCloseEvent(dialogType, pageId,null);
                break;
            case TYPE_SCORE:
                EventTracker.trackShow(activity, SHOW_CLICK_CLOSE_SCORE);
                sendCloseEvent(dialogType, pageId,null);
                break;
            case TYPE_PRIVACY:
                EventTracker.trackClick(activity, SHOW_CLICK_CLOSE_PRIVACY);
                sendCloseEvent(dialogType, pageId,activity.getResources().getString(R.string.sensors_layer_privacy_clause_content));
                break;
            default:
                break;
        }
    }


    /**
     * Set only in newInstance and null-checked at each use, so without a listener the privacy
     * buttons just dismiss.
     */
    private DialogActionListener listener;
}
