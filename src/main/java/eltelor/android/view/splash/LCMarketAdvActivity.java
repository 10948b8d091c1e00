/*
 * Shows a splash advertisement and then hands off to MainActivity. onCreate reads the image URL
 * and the click-target URL from the "eltelorAdvUrl" preferences and binds the views, then
 * initDisplayImage asks AdvHttpManager for ads, posts a message so the handler loads the stored
 * image, and wires two buttons. Every onResume schedules a runnable that, after 3000 ms, finishes
 * the screen and opens MainActivity. The shared stepState counter decides the outcome: a button
 * that opens MainActivity itself raises it above 1, so the timer no longer starts a second copy.
 */
package eltelor.android.view.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import eltelor.android.view.LCConfig;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.manager.AdvHttpManager;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;

public class LCMarketAdvActivity extends BaseFragmentActivityForMW implements View.OnClickListener {
  private String TAG = "LCMarketAdvActivity";
  private final int delayMillis;
  ImageView advImage;
  String firstAdvUrl;
  String targetAdvUrl;
  private SharedPreferences prefs;
  private Button firstButton;
  private Button secondButton;
  /**
   * Stays 1 until a button opens MainActivity itself; the delayed runnable in startNextStep only
   * launches MainActivity while it is still 1.
   */
  int stepState;
  private Handler handler;

  public LCMarketAdvActivity() {
    this.delayMillis = 3000;
    this.firstAdvUrl = "";
    this.targetAdvUrl = "";
    this.stepState = 1;
    // Handler() with no looper argument binds to the thread that builds the activity. Case 65537
    // displays firstAdvUrl into advImage, cached in memory and on disc and decoded as RGB_565 at 2
    // bytes per pixel. Case 65538 only preloads the "DownImageUrl" image from the message bundle
    // into the loader's cache, with no listener.
    this.handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 65537:
            Logger.logDebug("temp.mImageUrl:::" + firstAdvUrl);
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoader.getInstance()
                .displayImage(firstAdvUrl, advImage, options);
            Logger.logDebug("initDisImage  MSG_SHOW_DISPLAY " + " " + 8);
            break;
          case 65538:
            msg.what = 65538;
            Bundle data = msg.getData();
            String downPath = data.getString("DownImageUrl");
            ImageLoader imageLoader = ImageLoader.getInstance();
            Logger.logDebug("handle downurl" + downPath);
            imageLoader.loadImage(downPath, null);
            Logger.logDebug("initDisImage  MSG_DOWN_DISPLAY " + " " + 9);
        }
        super.handleMessage(msg);
      }
    };
  }

  protected void onCreate(Bundle savedInstanceState) {
    Logger.logDebug(this.TAG + " super.onCreate 前 " + System.currentTimeMillis());
    super.onCreate(savedInstanceState);
    Logger.logDebug(this.TAG + " super.onCreate 后 " + System.currentTimeMillis());
    setContentView(R.layout.lc_market_adv);
    prefs = this.getApplicationContext().getSharedPreferences("eltelorAdvUrl", MODE_PRIVATE);
    firstAdvUrl = prefs.getString("firstadvurl", "");
    targetAdvUrl = prefs.getString("tagerAdvUrl", "");
    advImage = (ImageView) this.findViewById(R.id.img_launcher);
    firstButton = (Button) findViewById(R.id.first_button);
    secondButton = (Button) findViewById(R.id.second_button);
    // onCreate already runs on the UI thread, so runOnUiThread runs initDisplayImage at once
    // rather than queuing it.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        initDisplayImage();
      }
    });
  }

  
  public void initDisplayImage() {
    Logger.logDebug("initDisImage " + " " + 1);
    AdvHttpManager.getInstance().requestAdv();//app内部广告接口
    Logger.logDebug("initDisImage " + " " + "1-2");
    // The image shown is the URL read from preferences in onCreate, not anything this request
    // returns during this call; an empty value leaves advImage as laid out.
    if (!StringUtils.isEmpty(firstAdvUrl)) {
      this.handler.sendEmptyMessage(65537);
    }
    firstButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // finish() does not stop the rest of this method; raising stepState stops the pending
        // timer from opening another MainActivity over the one opened here.
        LCMarketAdvActivity.this.finish();
        ++stepState;
        LCMarketAdvActivity.this.openH5(LCMarketAdvActivity.this,
            LCConfig.getInstance().getProductUrl(), "");
      }
    });
    secondButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LCMarketAdvActivity.this.finish();
        // With no target URL the screen only finishes and stepState stays 1, so the timer still
        // opens MainActivity.
        if (!StringUtils.isEmpty(targetAdvUrl)) {
          Logger.logDebug("advUrlButton" + " " + " 22 ");
          ++stepState;
          LCMarketAdvActivity.this.openH5(LCMarketAdvActivity.this,
              targetAdvUrl, "");
        }
      }
    });
  }

  protected void onResume() {
    Logger.logDebug(this.TAG + " super.onResume 前 " + System.currentTimeMillis());
    super.onResume();
    Logger.logDebug(this.TAG + " super.onResume 后 " + System.currentTimeMillis());
    // Runs on every resume, so each return to this screen queues another 3-second hand-off.
    startNextStep();
  }

  protected void onPause() {
    Logger.logDebug(this.TAG + " super.onPause 前 " + System.currentTimeMillis());
    super.onPause();
    Logger.logDebug(this.TAG + " super.onPause 前 " + System.currentTimeMillis());
  }

  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }


  public void onClick(View view) {
    // Opens a local HTML file through LCSplashActivity; only a view with id btn_test takes this
    // path.
    if (view.getId() == R.id.btn_test) {
      LCSplashActivity.startH5(this,
          "file:///data/data/eltelor.android.view/app_lecarwebapp/webapp/html/index.html", "test");
    }

  }

  /**
   * The runnable is never removed. It fires even after a button has finished the activity, and
   * then it only skips startActivity when stepState has moved past 1.
   */
  private void startNextStep() {
    handler.postDelayed(new Runnable() {
      public void run() {
        LCMarketAdvActivity.this.finish();
        final Intent intent = new Intent(LCMarketAdvActivity.this, MainActivity.class);
        Logger.logDebug(" 有网络 nextStep 执行 前 " + "getTaskId  " + LCMarketAdvActivity.this.getTaskId());
        Logger.logDebug(" 有网络 nextStep 执行 前 " + "isTaskRoot  " + LCMarketAdvActivity.this.isTaskRoot());
        if (stepState == 1) {
          LCMarketAdvActivity.this.startActivity(intent);
        }
        Logger.logDebug(" 有网络 nextStep 执行 后" + System.currentTimeMillis());
      }
    }, 3000L);
  }

  /**
   * Puts the URL under "lcb_extra_push_url", the same extra UMengPushUtil sets, so MainActivity
   * reads the page to load the same way from both paths.
   */
  final void openH5(Context context, String url, String title) {
    final Intent intent = new Intent(context, MainActivity.class);
    intent.putExtra("lcb_extra_push_url", url)
        .putExtra("url title", title);
    context.startActivity(intent);
  }

  /**
   * Back returns true and is swallowed, so the user cannot leave during the splash; other keys
   * fall through to super.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
  }
}
