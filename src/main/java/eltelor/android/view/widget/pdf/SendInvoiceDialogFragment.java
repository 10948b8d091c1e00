/*
 * Dialog that sends an order's invoice to an email address. newInstance stores orderId and email
 * in the arguments; onCreate reads them back and keeps the host activity, and onCreateDialog
 * builds the view with the email pre-filled. Send validates the trimmed input, posts token, email
 * and orderId as JSON to the send endpoint and dismisses at once; the outcome is reported later by
 * toasts run on the activity's UI thread.
 */
package eltelor.android.view.widget.pdf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SendInvoiceDialogFragment extends DialogFragment {

    /**
     * Static, so the URL is built once, from the session's base URL at the time the class is first
     * loaded.
     */
    private static final String sendInvoiceUrl = AppSession.getInstance().getSoaUrl() + "ord_user/sendInvoiceToEmail";
    private String orderId;
    private String email="";
    /**
     * Callbacks use this stored activity rather than the fragment, since the dialog is dismissed
     * right after the request is sent.
     */
    private FragmentActivity activity;
    private EditText emailInput;


    private View createDialogView(int resource, Context context) {

        View view = View.inflate(context, resource, null);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        emailInput = (EditText) view.findViewById(R.id.email_address);
        emailInput.setText(email);

        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This local shadows the field; the field only seeds the input box.
                String email = emailInput.getText().toString().trim();

                if (isValidEmail(email)) {
                    sendInvoice(email);
                    // Only a valid address closes the dialog; an invalid one keeps it open with a
                    // toast.
                    dismiss();
                } else {
                    Toast.makeText(getContext(), "邮箱格式错误！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    public static SendInvoiceDialogFragment newInstance(String orderId, String email) {
        Bundle args = new Bundle();
        args.putString("lcb_extra_order_id", orderId);
        args.putString("lcb_extra_email", email);
        SendInvoiceDialogFragment fragment = new SendInvoiceDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void sendInvoice(String email) {
        try {
            // The body carries the cached login token with the entered email and the orderId from
            // the arguments.
            JSONObject tokenObject = new JSONObject().put("token", LoginCacheHelper.getUserToken()).put("email", email).put("orderId", orderId);
            HttpClient.getInstance().postJson(sendInvoiceUrl, tokenObject.toString(), new JsonResponseCallback() {
                @Override
                protected void onData(final JSONObject data) {
                    super.onData(data);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The status is compared as a string: only "200" counts as success,
                            // and every other value is shown as a missing order.
                            String statusCode = data.opt("statusCode").toString();
                            /*
                            * 200 成功
                            * */
                            Toast.makeText(activity, TextUtils.equals(statusCode,"200") ? "发送成功！" : "订单不存在", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                protected void onError(String msg) {
                    super.onError(msg);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "发送失败，网络参数错误!", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                protected void onLoginExpired() {
                    super.onLoginExpired();
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isValidEmail(String email) {
        String reg = "^[a-z0-9A-Z]([-|_.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        return Pattern.compile(reg).matcher(email).matches();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getString("lcb_extra_order_id");
            String e = bundle.getString("lcb_extra_email");
            // An empty value or the literal text "null" becomes "", so the input is never
            // pre-filled with "null".
            if(TextUtils.isEmpty(e) || TextUtils.equals(e,"null") ){
                e = "";
            }
            email = e;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.LCDialog_Alert);
        // Touching outside the dialog cancels it without sending.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(createDialogView(R.layout.send_invoice, getContext()));
        return dialog;
    }
}
