/*
 * Exposes player commands to JavaScript under the module name LCBPlayerViewManager and publishes
 * ScreenDirection constants. A command that targets one player queues a UIBlock on
 * UIManagerModule, so the view is looked up by its React tag on the UI thread after pending view
 * operations have run, then cast to RNVideoPlayerView and driven directly. Most commands first
 * pause every player in RNVideoPlayerViewManager's static list, so at most the target player plays
 * afterwards. pause only does that global pause and never looks up a view.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class RNVideoPlayerModule extends ReactContextBaseJavaModule {

    public RNVideoPlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // The name JavaScript uses to reach this module; it is separate from the view component
        // name LCBPlayerView returned by the view manager.
        return "LCBPlayerViewManager";
    }

    @ReactMethod
    public void forward(final int second, final int viewTag) {
        final ReactApplicationContext context = this.getReactApplicationContext();
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        // The block runs later on the UI thread, so the method returns before the seek happens and
        // JavaScript gets no result.
        uiManager.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                RNVideoPlayerViewManager.pauseAllPlayer();
                // If the tag belongs to a view of another type, the cast throws
                // ClassCastException.
                RNVideoPlayerView player = (RNVideoPlayerView) nativeViewHierarchyManager.resolveView(viewTag);
                // forward itself pauses all players again and then starts this one, so the target
                // ends up playing after the seek.
                player.forward(second);
            }

        });
    }

    @ReactMethod
    public void pause(int tagId) {
        // tagId plays no part: every registered player is paused straight away on the calling
        // thread, not inside a UIBlock.
        RNVideoPlayerViewManager.pauseAllPlayer();
    }

    @ReactMethod
    public void play(final int tagId) {
        // This global pause runs immediately, before the block; start() pauses all players again
        // on the UI thread, then starts the target if it is not already playing.
        RNVideoPlayerViewManager.pauseAllPlayer();
        final ReactApplicationContext context = this.getReactApplicationContext();
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        uiManager.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                RNVideoPlayerView player = (RNVideoPlayerView) nativeViewHierarchyManager.resolveView(tagId);
                player.start();
            }

        });
    }

    @ReactMethod
    public void resume(final int tagId) {
        final ReactApplicationContext context = this.getReactApplicationContext();
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        uiManager.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                // Same effect as play, except that the first global pause also happens inside the
                // block on the UI thread.
                RNVideoPlayerViewManager.pauseAllPlayer();
                RNVideoPlayerView player = (RNVideoPlayerView) nativeViewHierarchyManager.resolveView(tagId);
                player.start();
            }

        });
    }

    @ReactMethod
    public void stop(final int tagId) {
        final ReactApplicationContext context = this.getReactApplicationContext();
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        uiManager.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                RNVideoPlayerView player = (RNVideoPlayerView) nativeViewHierarchyManager.resolveView(tagId);
                // Unlike the other commands, stop leaves other players untouched and only rewinds
                // and pauses this one.
                player.stop();
            }

        });
    }

    /**
     * Runs one of the PLAYER_* codes in a single UIBlock after pausing every player. PLAYER_PAUSE
     * needs no case work because that global pause already covers it, and an unknown code only
     * pauses.
     */
    private void setPlayerStatus(final int tagId, final int state, final int second) {
        final ReactApplicationContext context = this.getReactApplicationContext();
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        uiManager.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                RNVideoPlayerViewManager.pauseAllPlayer();
                RNVideoPlayerView player = (RNVideoPlayerView) nativeViewHierarchyManager.resolveView(tagId);
                switch (state) {
                    case PLAYER_START:
                        player.start();
                        break;
                    case PLAYER_PAUSE:
                        break;
                    case PLAYER_RESUME:
                        player.start();
                        break;
                    case PLAYER_STOP:
                        player.stop();
                        break;
                    case PLAYER_FORWARD:
                        // -1 means no seek. Otherwise, for example, second 10 at position 30000 ms
                        // seeks to 40000 ms and resumes.
                        if (second != -1) player.forward(second);
                        break;
                    default:
                        break;
                }
            }

        });
    }

    private static final String SCREEN_DIRECTION = "ScreenDirection";

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // JavaScript sees these values as ScreenDirection.NORMAL = 1 and
        // ScreenDirection.HORIZONTAL = 2 on this module.
        Map<String, Object> constant = new HashMap<>();

        WritableMap screenDirection = Arguments.createMap();
        screenDirection.putInt("NORMAL", 1);
        screenDirection.putInt("HORIZONTAL", 2);
        constant.put(SCREEN_DIRECTION, screenDirection);

        return constant;
    }

    /**
     * 播放器状态
     */
    private static final int PLAYER_START = 1;
    /**
     * Compile-time constants so they can serve as switch labels in setPlayerStatus; the values 1
     * to 5 must stay distinct.
     */
    private static final int PLAYER_STOP = 2;
    private static final int PLAYER_PAUSE = 3;
    private static final int PLAYER_RESUME = 4;
    private static final int PLAYER_FORWARD = 5;
}
