// Stand-in for the Kernal ID-card OCR SDK (kernal.idcard.android.RecogParameterMessage), which is not served:
// the parameters a recognition request carries.
package kernal.idcard.android;

public class RecogParameterMessage {
    public int nTypeLoadImageToMemory;
    public int nMainID;
    public int[] nSubID;
    public boolean GetSubID;
    public boolean GetVersionInfo;
    public String logo;
    public String userdata;
    public String authfile;
    public int triggertype;
    public String devcode;
    public boolean isCut;
    public boolean isSaveCut;
    public String cutSavePath;
    public int nProcessType;
    public int nSetType;
    public String lpFileName;
    public String lpHeadFileName;
    public boolean isAutoClassify;
    public boolean isOnlyClassIDCard;
    public byte[] nv21bytes;
    public int nv21_width;
    public int nv21_height;
}
