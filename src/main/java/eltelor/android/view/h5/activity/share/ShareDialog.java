/*
 * Builds a bottom-anchored dialog that lists share targets in a grid and hands the chosen one to
 * H5ShareHelper along with the JSON share data. Each constructor stores the host (a
 * MainBizFragment or an Activity), the data and, optionally, a mode or JS callback, then fills
 * shareItems. showShareView inflates the layout, binds ShareAdapter to those items and shows the
 * dialog only while the host Activity is alive. Tapping an item first checks that the matching app
 * is installed, then calls doShare and dismisses; if the app is missing, it only shows a toast and
 * the dialog stays open.
 */
package eltelor.android.view.h5.activity.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import eltelor.android.view.R;
import eltelor.android.view.base.biz.MainBizFragment;
import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.H5ShareHelper;
import eltelor.android.view.utils.AppUtils;

import org.json.JSONObject;

public class ShareDialog extends Dialog {

    /**
     * The Activity the dialog works in; it is taken from the fragment when one exists and is
     * otherwise passed in directly.
     */
    private Context context;
    private JSONObject shareData;
    private MainBizFragment fragment;
    private ArrayList<ShareModel> shareItems;

    /**
     * Only the Activity constructor sets this; any value other than "onlyWinXin", including null,
     * lists all four items.
     */
    private String shareMode;

    /**
     * JS callback forwarded to H5ShareHelper; it stays null unless the three-argument fragment
     * constructor was used.
     */
    private H5Plugin.JsCallback listener;

    /**
     * Leaves shareMode and listener null, so the grid shows all four share types and no callback
     * is passed on.
     */
    public ShareDialog(MainBizFragment fragment, JSONObject object) {
        super(fragment.getActivity(), R.style.LCDialog_Alert);
        this.fragment = fragment;
        this.shareData = object;
        initShareItems();
    }

    private void initShareItems() {
        // Reusing and clearing the list stops a repeated call from appending duplicates.
        if (shareItems == null) {
            shareItems = new ArrayList<>();
        } else {
            shareItems.clear();
        }
        if (fragment != null) {
            // Overwrites context with the fragment's Activity, which is null when the fragment is
            // not attached; a null context leaves the list empty.
            context = fragment.getActivity();
        }
        if (context != null) {
            Resources resources = context.getResources();
            //只显示微信
            if ("onlyWinXin".equals(shareMode)) {
                ShareModel model = new ShareModel();
                model.shareType = 1;
                model.imageResId = R.drawable.share_wechat;
                model.text = resources.getString(R.string.common_share_wechat);
                shareItems.add(model);
            } else {
                // The full list holds types 1 to 4 in this order, and the position of a tapped
                // grid cell indexes straight into it.
                ShareModel model;
                //微信
                model = new ShareModel();
                model.shareType = 1;
                model.imageResId = R.drawable.share_wechat;
                model.text = resources.getString(R.string.common_share_wechat);
                shareItems.add(model);
                //微信朋友圈
                model = new ShareModel();
                model.shareType = 2;
                model.imageResId = R.drawable.share_wechat_friend_line;
                model.text = resources.getString(R.string.common_share_wechat_friend);
                shareItems.add(model);
                //QQ
                model = new ShareModel();
                model.shareType = 3;
                model.imageResId = R.drawable.share_qq;
                model.text = resources.getString(R.string.common_share_QQ);
                shareItems.add(model);
                //微博
                model = new ShareModel();
                model.shareType = 4;
                model.imageResId = R.drawable.share_sina;
                model.text = resources.getString(R.string.common_share_sina);
                shareItems.add(model);
            }
        }
    }

    /**
     * 显示分享视图
     */
    public void showShareView() {
        View view = LayoutInflater.from(context).inflate(R.layout.alter_dialog_share_layout, null);
        view.setMinimumWidth(2000);
        GridView gridView = (GridView) view.findViewById(R.id.share_gridView);
        ShareAdapter adapter = new ShareAdapter(context, shareItems);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (shareItems != null) {
                    // position matches the index in shareItems because the adapter reads this same
                    // list.
                    ShareModel shareModel = shareItems.get(position);
                    if (shareModel != null) {
                        // Types 1 and 2 share one installed check, and types 3 and 4 each have
                        // their own; any other type would go straight to doShare.
                        if (shareModel.shareType == 1 || shareModel.shareType == 2) {
                            if (!AppUtils.isWeixinInstalled()) {
                                DialogUtils.showToastText(context, context.getResources().getString(R.string.weixin_not_installed_attention));
                                return;
                            }
                        } else if (shareModel.shareType == 3 && !AppUtils.isQQInstalled(context)) {
                            DialogUtils.showToastText(context, context.getResources().getString(R.string.qq_not_installed_attention));
                            return;
                        } else if (shareModel.shareType == 4 && !AppUtils.isWeiboInstalled(context)) {
                            DialogUtils.showToastText(context, context.getResources().getString(R.string.weibo_not_installed_attention));
                            return;
                        }
                        doShare(shareModel);
                        // Dismissal follows doShare directly, including when doShare does nothing
                        // because shareData is null.
                        dismiss();
                    }
                }
            }
        });
        View cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Window placement, content setup and show happen only when the dialog is not already on
        // screen; otherwise the view inflated above is never attached.
        if (!isShowing()) {
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.x = 0;
                attributes.y = -1000;
                attributes.gravity = Gravity.BOTTOM;
                // Pushes the edited layout params to the window, whose gravity places it at the
                // bottom edge.
                onWindowAttributesChanged(attributes);
            }
            setContentView(view);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            if (fragment != null) {
                Activity activity = fragment.getActivity();
                // Showing a dialog for a finishing or destroyed Activity fails, so show is skipped
                // in that case and the method returns without feedback.
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    show();
                }
            } else if (context != null) {
                // Reached only without a fragment, where context came from the Activity
                // constructor, so the cast holds.
                Activity activity = (Activity) context;
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    show();
                }
            }
        }
    }

    /**
     * Grid adapter over the dialog's item list; a null list reads as zero items.
     */
    private static final class ShareAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<ShareModel> items;

        ShareAdapter(Context context, ArrayList<ShareModel> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public ShareModel getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply the positions.
            return position;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new cell inflates alter_share_item, and its ViewHolder stores itself as the view's
            // tag, which is how recycled cells get it back in the else branch.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.alter_share_item, null);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ShareModel model = getItem(position);
            if (model != null) {
                viewHolder.icon.setImageResource(model.imageResId);
                viewHolder.label.setText(model.text);
            }
            return convertView;
        }

        private static final class ViewHolder {
            ImageView icon;
            TextView label;

            public ViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.item_imageView_share);
                label = (TextView) view.findViewById(R.id.item_textView_share);
                view.setTag(this);
            }
        }
    }

    /**
     * One grid entry: the icon resource and label the adapter displays, and the share type code
     * that doShare passes on.
     */
    private static class ShareModel {
        int imageResId;
        // 1 微信，2 微信朋友圈，3 QQ，4 新浪微博
        int shareType;
        public String text;

        @Override
        public String toString() {
            return "ShareModel{" +
                    "imageResId=" + imageResId +
                    ", shareType=" + shareType +
                    ", text='" + text + '\'' +
                    '}';
        }
    }

    /**
     * Nothing is shared when shareData is null. With a fragment, its current Activity is used;
     * otherwise context is cast to Activity, which holds for the Activity constructor.
     */
    private void doShare(ShareModel item) {
        if (shareData != null) {
            if (fragment != null) {
                H5ShareHelper.getInstance().share(fragment.getActivity(), item.shareType, shareData, listener);
            } else {
                H5ShareHelper.getInstance().share((Activity) context, item.shareType, shareData, listener);
            }
        }
    }

    /**
     * The only constructor that sets shareMode; it takes no fragment, so context stays the given
     * Activity and listener stays null.
     */
    public ShareDialog(Activity activity, JSONObject object, String mode) {
        super(activity, R.style.LCDialog_Alert);
        this.context = activity;
        this.shareData = object;
        this.shareMode = mode;
        initShareItems();
    }

    /**
     * Like the two-argument fragment constructor, but it also keeps the callback that doShare
     * forwards.
     */
    public ShareDialog(MainBizFragment fragment, JSONObject object, H5Plugin.JsCallback listener) {
        super(fragment.getActivity(), R.style.LCDialog_Alert);
        this.fragment = fragment;
        this.listener = listener;
        this.shareData = object;
        initShareItems();
    }
}
