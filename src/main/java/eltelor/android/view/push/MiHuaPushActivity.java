/*
 * Umeng notification-click activity that shows the splash layout, then hands the clicked push's
 * body to MainActivity and closes itself.
 */
package eltelor.android.view.push;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.UmengNotifyClickActivity;

import eltelor.android.view.R;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.util.Logger;

public class MiHuaPushActivity extends UmengNotifyClickActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_splash);
    }

    @Override
    public void onMessage(Intent intent)
    {
        super.onMessage(intent);
        try
        {
            // The body extra may be null; it is forwarded as is under the miHuaPushNotify key.
            String body = intent.getStringExtra("body");
            Intent i = new Intent(this, MainActivity.class);
            // 将推送内容交给MainActivity处理
            i.putExtra("miHuaPushNotify", body);
            startActivity(i);
            // Zero animations on both sides, so no transition plays between this activity and
            // MainActivity.
            overridePendingTransition(0, 0);
            finish();
            Logger.logInfo("MiHuaPushActivity---" + body);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
