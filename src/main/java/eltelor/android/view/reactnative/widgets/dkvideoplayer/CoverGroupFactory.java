package eltelor.android.view.reactnative.widgets.dkvideoplayer;

import android.content.Context;

import com.kk.taurus.playerbase.g.g;
import com.kk.taurus.playerbase.g.o;

import eltelor.android.view.reactnative.widgets.dkvideoplayer.cover.CompleteCover;
import eltelor.android.view.reactnative.widgets.dkvideoplayer.cover.ControllerCover;
import eltelor.android.view.reactnative.widgets.dkvideoplayer.cover.ErrorCover;
import eltelor.android.view.reactnative.widgets.dkvideoplayer.cover.GestureCover;
import eltelor.android.view.reactnative.widgets.dkvideoplayer.cover.LoadingCover;

/**
 * 创建组件的工厂类：控制器cover、手势cover、加载cover、播放完毕cover、错误cover
 *
 *
 */

public class CoverGroupFactory {

    private CoverGroupFactory() {}

    private static CoverGroupFactory instance;
    public static CoverGroupFactory getInstance() {
        if(instance == null){
            synchronized (CoverGroupFactory.class){
                if(instance == null){
                    instance = new CoverGroupFactory();
                }
            }
        }
        return instance;
    }

    public o createDefaultGroup(Context context) {
        return createControllerGroupWithListener(context, null);
    }

    public o createControllerGroup(Context context) {
        return createControllerGroupWithListener(context, null);
    }

    public o createControllerGroupWithListener(Context context, g playerEventListener) {
        o receiverGroup = new o(playerEventListener);
        receiverGroup.a("loading_cover", new LoadingCover(context));
        receiverGroup.a("controller_cover", new ControllerCover(context));
        receiverGroup.a("complete_cover", new CompleteCover(context));
        receiverGroup.a("error_cover", new ErrorCover(context));
        return receiverGroup;
    }

    public o createBasicGroupWithListener(Context context, g playerEventListener) {
        o receiverGroup = new o(playerEventListener);
        receiverGroup.a("loading_cover", new LoadingCover(context));
        receiverGroup.a("complete_cover", new CompleteCover(context));
        receiverGroup.a("error_cover", new ErrorCover(context));
        return receiverGroup;
    }

    public o createGestureGroup(Context context) {
        return createGestureGroupWithListener(context, null);
    }

    public o createGestureGroupWithListener(Context context, g playerEventListener) {
        o receiverGroup = new o(playerEventListener);
        receiverGroup.a("loading_cover", new LoadingCover(context));
        receiverGroup.a("controller_cover", new ControllerCover(context));
        receiverGroup.a("gesture_cover", new GestureCover(context));
        receiverGroup.a("complete_cover", new CompleteCover(context));
        receiverGroup.a("error_cover", new ErrorCover(context));
        return receiverGroup;
    }
}
