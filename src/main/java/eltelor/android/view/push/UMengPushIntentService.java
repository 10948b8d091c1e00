package eltelor.android.view.push;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengMessageService;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import eltelor.android.view.h5.util.LogUtil;

import org.json.JSONObject;

public class UMengPushIntentService extends UmengMessageService {
    private static final String TAG = "UMengPushIntentService ";

    @Override
    public void onMessage(Context context, final Intent intent) {
        try {
            String umengBody = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(umengBody));
            LogUtil.e(TAG + "message=" + umengBody);
            LogUtil.e(TAG + "custom=" + msg.custom);
            LogUtil.e(TAG + "title=" + msg.title);
            LogUtil.e(TAG + "text=" + msg.text);
            Intent intent2 = new Intent();
            intent2.setClass(context, LCBNotificationService.class);
            intent2.putExtra(LCBNotificationService.EXTRA_UMENG_SERVICE, umengBody);
            context.startService(intent2);
        } catch (Exception e) {
            UmLog.e(TAG,e.getMessage());
        }
    }
}
