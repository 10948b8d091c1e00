/*
 * Runs the preview-and-decode loop for the photograph pages. The main-thread handler asks the
 * camera for one preview frame at a time, and the frame arrives on a private background thread.
 * There ZXing tries to decode the framed part, and the outcome comes back to the main thread as a
 * succeeded or failed message. A failure requests the next frame at once; a success notifies the
 * activity and stops requesting until a restart_preview message arrives. The state field gates
 * this: restartPreviewAndDecode acts only from SUCCESS, and DONE, set by quitSynchronously, stops
 * results from being posted.
 */
package eltelor.android.view.h5.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import eltelor.android.view.R;
import eltelor.android.view.h5.widget.caraccident.PhotographActivity;
import eltelor.android.view.h5.widget.caraccident.new_photograph.NewPhotographActivity;
import eltelor.android.view.h5.widget.scanner.camera.CameraManager;

/**
 * 拍照/扫描页的预览与识别循环：在后台线程识别预览帧，识别成功交给页面，失败则继续取下一帧
 */
public final class PhotographActivityHandler extends Handler {
    /**
     * Message code given to CameraManager.requestPreviewFrame, so each frame reaches the decode
     * thread with obj as the bytes and arg1/arg2 as width and height.
     */
    private static final int MSG_DECODE = 1;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final Activity activity;
    private final CameraManager cameraManager;
    /**
     * Given its hints in the constructor, then used only from decode on the decode thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * PREVIEW means a frame request is outstanding; SUCCESS means none is pending and a restart
     * may send one; DONE means the handler has quit.
     */
    private State state;

    public PhotographActivityHandler(Activity activity, Collection<BarcodeFormat> decodeFormats,
                                     Map<DecodeHintType, ?> baseHints, String characterSet,
                                     CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;

        // Built as a fresh map so the caller's map is left alone; formats and character set are
        // put after the base hints, so they replace any same keys from there.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        decodeThread = new HandlerThread("PhotographDecode");
        decodeThread.start();
        // Frames are decoded on this thread so ZXing work does not block the main looper.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };

        // Starts in SUCCESS so the restart call below is allowed to request the first frame, which
        // moves the state to PREVIEW.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // While in SUCCESS no new frame is requested until a restart_preview message calls
            // restartPreviewAndDecode.
            state = State.SUCCESS;
            deliverResult();
        } else if (message.what == R.id.decode_failed) {
            // 没有识别到，继续取下一帧
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
        }
    }

    private void deliverResult() {
        // Only the two known photograph activities are told of a result; any other activity gets
        // nothing.
        if (activity instanceof PhotographActivity) {
            ((PhotographActivity) activity).showRecognitionResult(null, 1.0f);
        } else if (activity instanceof NewPhotographActivity) {
            ((NewPhotographActivity) activity).onDecodeResult(null, 1.0f);
        }
    }

    /**
     * 停止预览和识别线程，返回前不再发送任何识别消息
     */
    public void quitSynchronously() {
        // Set first so a decode already running on the background thread returns without posting a
        // message.
        state = State.DONE;
        cameraManager.stopPreview();
        // quit ends the decode looper; join then waits at most 500 ms, and an interrupt just skips
        // the wait.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Drops result messages queued before DONE took effect, so handleMessage does not request
        // frames or deliver results after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.restart_preview);
    }

    private void restartPreviewAndDecode() {
        // A restart while a frame is already requested (PREVIEW) or after quitting (DONE) does
        // nothing.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        // May be cropped to the framing area; if null, the frame counts as a miss and a
        // decode_failed message leads to the next frame.
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
        if (source != null) {
            try {
                rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // 本帧没有条码
            } finally {
                // Reset in finally so both a hit and a miss leave the reader ready for the next
                // frame.
                reader.reset();
            }
        }
        // Checked after the slow decode, since quitSynchronously can run on the main thread
        // meanwhile.
        if (state == State.DONE) {
            return;
        }
        if (rawResult != null) {
            Message.obtain(this, R.id.decode_succeeded, rawResult).sendToTarget();
        } else {
            Message.obtain(this, R.id.decode_failed).sendToTarget();
        }
    }
}
