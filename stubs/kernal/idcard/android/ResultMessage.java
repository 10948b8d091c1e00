// Stand-in for the Kernal ID-card OCR SDK (kernal.idcard.android.ResultMessage), which is not served:
// the return codes and the recognised fields of one recognition.
package kernal.idcard.android;

public class ResultMessage {
    public int ReturnAuthority;
    public int ReturnInitIDCard;
    public int ReturnLoadImageToMemory;
    public int ReturnRecogIDCard;
    public String[] GetFieldName = new String[0];
    public String[] GetRecogResult = new String[0];
}
