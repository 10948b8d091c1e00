/*
 * Callbacks a hosting Activity relays to a component: lifecycle events plus new intents, activity
 * results and back presses.
 */
package com.lorvirex.common.base;

import android.content.Intent;

/**
 * 由承载页面（Activity）转发的生命周期回调，分享等功能以此实现页面逻辑
 */
public interface ActivityCallback {

    void onCreate();

    void onResume();

    void onPause();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRestart();

    void onBackPressed();

    void onDestroy();
}
