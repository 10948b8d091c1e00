/*
 * Bottom-anchored dialog that lets the user pick one of four share targets for a JSON share
 * payload from an H5 fragment. The constructor builds the fixed target list once. showDialog then
 * inflates a grid backed by ShareAdapter over that same list, and tapping a cell passes that
 * cell's shareType and the payload to H5ShareHelper before dismissing. The fragment's activity is
 * the dialog's owner and also the context for inflation and string lookup, so it must be attached
 * when the dialog is constructed.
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
import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.h5.util.H5ShareHelper;

import org.json.JSONObject;

public class LCBShareDialog extends Dialog {

  /**
   * Supplies the host activity for inflation, for the pre-show lifecycle check and for sharing.
   */
  private H5Fragment fragment;
  /**
   * Forwarded as is to the share helper; when null, a tap only dismisses the dialog.
   */
  private JSONObject shareData;
  private ArrayList<ShareModel> shareModels;
  /**
   * Set by initShareItems and reused by showDialog for inflation; stays null if the fragment had
   * no activity at construction.
   */
  private Context context;

  public LCBShareDialog (H5Fragment fragment, JSONObject shareData) {
    super(fragment.getActivity(), R.style.LCDialog_Alert);
    this.fragment = fragment;
    this.shareData = shareData;
    initShareItems();
  }

  /**
   * shareType selects the target; the final argument is always passed as null.
   */
  private void shareWith(ShareModel item) {
    if (shareData != null) {
      H5ShareHelper.getInstance().share(fragment.getActivity(), item.shareType, shareData, null);
    }
  }

  /**
   * Clears and refills the list, so repeated calls never duplicate entries. Without an activity
   * the list stays empty and the grid shows no cells. Types run from 1 to 4 in insertion order, so
   * grid position 0 maps to type 1 and position 3 to type 4.
   */
  private void initShareItems() {
    if (shareModels == null) {
      shareModels = new ArrayList<>();
    } else {
      shareModels.clear();
    }
    context = fragment.getActivity();
    if (context == null) {
      return;
    }

    Resources res = context.getResources();

    ShareModel wechat = new ShareModel();
    wechat.shareType = 1;
    wechat.imageResId = R.drawable.share_wechat;
    wechat.text = res.getString(R.string.common_share_wechat);
    shareModels.add(wechat);

    ShareModel wxChat = new ShareModel();
    wxChat.shareType = 2;
    wxChat.imageResId = R.drawable.share_wechat_friend_line;
    wxChat.text = res.getString(R.string.common_share_wechat_friend);
    shareModels.add(wxChat);

    ShareModel qq = new ShareModel();
    qq.shareType = 3;
    qq.imageResId = R.drawable.share_qq;
    qq.text = res.getString(R.string.common_share_QQ);
    shareModels.add(qq);

    ShareModel weibo = new ShareModel();
    weibo.shareType = 4;
    weibo.imageResId = R.drawable.share_sina;
    weibo.text = res.getString(R.string.common_share_sina);
    shareModels.add(weibo);
  }

  /**
   * Builds a fresh content view and listeners on every call, but only attaches and shows it while
   * the dialog is not already showing. A second call while the dialog is visible therefore changes
   * nothing on screen.
   */
  public void showDialog() {
    View view = LayoutInflater.from(context).inflate(R.layout.alter_dialog_share_layout,
        null);
    view.setMinimumWidth(2000);
    GridView gridView = (GridView) view.findViewById(R.id.share_gridView);
    gridView.setAdapter(new ShareAdapter(context, shareModels));
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (shareModels != null) {
          // Grid positions equal list indices because ShareAdapter reads this same list in order.
          ShareModel item = shareModels.get(position);
          if (item != null) {
            shareWith(item);
            // The share call runs before dismissal, so the helper is invoked while the dialog is
            // still up.
            dismiss();
          }
        }
      }
    });

    // Cancel only dismisses; no share is attempted.
    view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    if (!isShowing()) {

      Window window = getWindow();
      if (window != null) {
        // With BOTTOM gravity, x and y are offsets from the bottom edge. The attributes are
        // applied through onWindowAttributesChanged before setContentView.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.x = 0;
        wlp.y = -1000;  // 新位置Y坐标
        wlp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(wlp);
      }
      setContentView(view);
      setCancelable(true);
      setCanceledOnTouchOutside(true);

      // Avoids showing a dialog over a destroyed or finishing activity. isDestroyed exists only
      // from API 17 (JELLY_BEAN_MR1), so older versions check isFinishing alone. Nothing is shown
      // when the fragment has no activity.
      if (fragment != null) {
        Activity host = fragment.getActivity();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
          if (host != null && (!host.isDestroyed() && !host.isFinishing())) {
            show();
          }
        } else {
          if (host != null && !host.isFinishing()) {
            show();
          }
        }
      }

    }
  }

  /**
   * One grid cell: its icon, its label and the type code handed to the share helper.
   */
  private static class ShareModel {
    int imageResId;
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
   * Holds the dialog's list by reference, so it shows whatever that list contains; a null list
   * yields zero cells.
   */
  private static final class ShareAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ShareModel> models;


    ShareAdapter(Context context, ArrayList<ShareModel> models) {
      this.context = context;
      this.models = models;
    }

    @Override
    public int getCount() {
      return models == null ? 0 : models.size();
    }

    public ShareModel getModel(int position) {
      return models == null ? null : models.get(position);
    }

    @Override
    public Object getItem(int position) {
      return getModel(position);
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the item id.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // View recycling: a new cell stores its ViewHolder as its tag, and a recycled cell reads the
      // holder back, which avoids repeated findViewById calls.
      if (convertView == null) {
        View view = LayoutInflater.from(context).inflate(R.layout.alter_share_item, null);
        holder = new ViewHolder(view);
        convertView = view;
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      ShareModel data = getModel(position);
      if (data != null) {
        holder.imageView.setImageResource(data.imageResId);
        holder.textView.setText(data.text);
      }
      return convertView;
    }


    private static final class ViewHolder {

      ImageView imageView;
      TextView textView;

      public ViewHolder(View convertView) {
        imageView = (ImageView) convertView.findViewById(R.id.item_imageView_share);
        textView = (TextView) convertView.findViewById(R.id.item_textView_share);
        convertView.setTag(this);
      }
    }
  }
}
