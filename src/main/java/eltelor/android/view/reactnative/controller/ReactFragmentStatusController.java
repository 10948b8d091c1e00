/*
 * Drives the loading state of a React Native fragment on top of MainBizFragmentStatusController. A
 * load start resets state and starts a timer, a load error is handled as a timeout and reported
 * through UBTEvent, and success is passed on to the parent class.
 */
package eltelor.android.view.reactnative.controller;

import eltelor.android.view.event.UBTEvent;
import eltelor.android.view.h5.activity.controller.MainBizFragmentStatusController;
import eltelor.android.view.h5.activity.loading.LoadingView;
import eltelor.android.view.reactnative.fragments.ReactFragment;

/**
 * @description: ReactNative 状态管理类
 */
public class ReactFragmentStatusController extends MainBizFragmentStatusController {

    public ReactFragmentStatusController(ReactFragment context, LoadingView loadingView) {
        super(context, loadingView);
    }

    public void onLoadStart() {
        resetState();
        startTimer();
    }


    public void onLoadError(Exception e) {

        onTimeout();
        UBTEvent.reportNativeError(String.valueOf(e));
    }

    @Override
    public void onLoadSuccess() {
        super.onLoadSuccess();
    }

    public void reloadLater() {
        // Runs onLoadSuccess on the inherited handler after a 100 millisecond delay rather than at
        // once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadSuccess();
            }
        }, 100);
    }
}
