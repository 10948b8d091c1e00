/*
 * Home-page list section built on a NoScrollListView. The constructor inflates the layout, fills
 * the list with five identical "test" rows through the inner StringListAdapter, and opens an
 * LCBTicketDialog when a row is tapped. A captcha verify listener passes each result to
 * handleCallback, which turns the returned ret code into a toast.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.captchasdk.TCaptchaVerifyListener;

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.home.dialogs.LCBTicketDialog;

import org.json.JSONObject;

public class LCBHome4sListView extends LinearLayout {
    private NoScrollListView nsl_car;
    private Context mContext;
    /**
     * Shows a fixed toast message whenever it is called as a cancel callback.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            Toast.makeText(getContext(), "用戶可能按了返回键，关闭验证码未验证成功", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * A single dialog per view, so the isAdded check can stop it from being shown twice.
     */
    private LCBTicketDialog dialog;
    /**
     * Forwards each verification result JSON to handleCallback.
     */
    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            handleCallback(jsonObject);
        }
    };

    public LCBHome4sListView(Context context) {
        this(context, null);
    }

    public LCBHome4sListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        dialog = new LCBTicketDialog();
        LayoutInflater.from(context).inflate(R.layout.layout_home_4s_list, this);
        nsl_car = (NoScrollListView) findViewById(R.id.nsl_car);
        nsl_car.setAdapter(new StringListAdapter(strTest()));
        nsl_car.notifyDataChanged();
        nsl_car.setOnItemClickListener(new NoScrollListView.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps while the dialog is already added are ignored. The view's context must be a
                // MainActivity, or the cast throws ClassCastException.
                if (!dialog.isAdded()) {
                    dialog.show(((MainActivity) mContext).getSupportFragmentManager(), LCBTicketDialog.class.getSimpleName());
                }
            }
        });
    }

    /**
     * Builds the fixed list of five "test" strings that the adapter shows.
     */
    private ArrayList<String> strTest() {
        ArrayList<String> test = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            test.add("test");
        }
        return test;
    }

    private class StringListAdapter extends BaseAdapter {

        private List<String> items;

        public StringListAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Inflates a new row on every call without reusing convertView. Each row shows its item
         * text followed by "--".
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_home_4s, null);
            TextView tv_sale = (TextView) inflate.findViewById(R.id.tv_sale);
            tv_sale.setText(items.get(position) + "--");
            return inflate;
        }
    }

    public void hideCarBrandList() {
        setVisibility(GONE);
    }

    /**
     * Reads the integer ret from the result. The values 0 and -1001 each pick their own message,
     * and every other value shares a third one; the whole JSON is appended. A missing or
     * non-integer ret makes getInt throw, the exception is caught below, and no toast appears.
     */
    private void handleCallback(JSONObject ticket) {
        try {
            int ret = ticket.getInt("ret");
            String errorMsg;
            switch (ret) {
                case 0:
                    errorMsg = String.format("验证成功:%s", ticket.toString());
                    break;
                case -1001:
                    errorMsg = String.format("验证码加载错误:%s", ticket.toString());
                    break;
                default:
                    errorMsg = String.format("用戶(可能)关闭验证码未验证成功:%s", ticket.toString());
                    break;
            }
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
