/*
 * Builds playerbase ReceiverGroup objects that stack the player's overlay covers (loading,
 * controller, gesture, completion and error) under fixed string keys, through one lazily created
 * shared factory. The methods without a listener pass null to their WithListener counterparts.
 * Those counterparts build the group around the given GroupValue and add a new cover for each key,
 * each bound to the caller's Context. Every call returns a fresh group with its own cover
 * instances, so two players never share covers. The gesture group holds five covers, the
 * controller group four and the basic group three.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer;

import android.content.Context;

import com.kk.taurus.playerbase.receiver.GroupValue;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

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

    /**
     * Private so the only way to get a factory is getInstance.
     */
    private CoverGroupFactory() {}

    private static CoverGroupFactory instance;
    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops a second thread that passed the first test from building another
     * instance.
     */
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

    public ReceiverGroup createDefaultGroup(Context context) {
        // Gives exactly the same four-cover group as createControllerGroup.
        return createControllerGroupWithListener(context, null);
    }

    public ReceiverGroup createControllerGroup(Context context) {
        return createControllerGroupWithListener(context, null);
    }

    public ReceiverGroup createControllerGroupWithListener(Context context, GroupValue playerEventListener) {
        // A null listener is allowed; the no-listener factory methods always pass null here.
        ReceiverGroup receiverGroup = new ReceiverGroup(playerEventListener);
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        receiverGroup.addReceiver("controller_cover", new ControllerCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }

    /**
     * Same as the controller group minus the controller cover, so it shows loading, completion and
     * error overlays but no playback controls.
     */
    public ReceiverGroup createBasicGroupWithListener(Context context, GroupValue playerEventListener) {
        ReceiverGroup receiverGroup = new ReceiverGroup(playerEventListener);
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }

    public ReceiverGroup createGestureGroup(Context context) {
        return createGestureGroupWithListener(context, null);
    }

    /**
     * This is the five-cover set RNVideoPlayerView uses; it is the controller group plus a gesture
     * cover added after the controller cover.
     */
    public ReceiverGroup createGestureGroupWithListener(Context context, GroupValue playerEventListener) {
        ReceiverGroup receiverGroup = new ReceiverGroup(playerEventListener);
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        receiverGroup.addReceiver("controller_cover", new ControllerCover(context));
        receiverGroup.addReceiver("gesture_cover", new GestureCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }
}
