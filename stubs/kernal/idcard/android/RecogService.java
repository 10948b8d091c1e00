// Stand-in for the Kernal ID-card OCR SDK (kernal.idcard.android.RecogService), which is not served.
// The real SDK checks a licence before it recognises anything; this stand-in always refuses it:
// every result carries a non-zero ReturnAuthority, so callers end in their own "not authorised" message.
package kernal.idcard.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RecogService extends Service {
    /** Licence refused (the SDK's code for a missing or invalid licence). */
    static final int AUTHORITY_REFUSED = -10601;

    public static int nMainID;
    public static boolean isRecogByPath;

    private final recogBinder binder = new recogBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class recogBinder extends Binder {
        public void SetROI(int left, int top, int right, int bottom) {
        }

        public void SetRotateType(int type) {
        }

        public void SetVideoStreamCropTypeEx(int type) {
        }

        /** Without a licence no image is loaded. */
        public int LoadBufferImageEx(byte[] data, int width, int height, int bitCount, int type) {
            return AUTHORITY_REFUSED;
        }

        public int ConfirmSideLineEx(int type) {
            return -1;
        }

        public int CheckPicIsClearEx() {
            return -1;
        }

        public ResultMessage getRecogResult(RecogParameterMessage message) {
            ResultMessage result = new ResultMessage();
            result.ReturnAuthority = AUTHORITY_REFUSED;
            return result;
        }
    }
}
