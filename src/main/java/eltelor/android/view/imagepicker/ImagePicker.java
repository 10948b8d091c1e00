/*
 * Holds the image-picking settings and the shared list of selected images in one lazily created
 * instance. The pick and crop activities read the settings and change the list in place.
 * getSelectedImages hands out that same ArrayList, not a copy, so every caller sees the same
 * selection.
 */
package eltelor.android.view.imagepicker;

import java.util.ArrayList;

import eltelor.android.view.imagepicker.model.ImageItem;
import eltelor.android.view.imagepicker.view.CropImageView;

/**
 * 图片选择的配置和选中结果，单例，由 GlobalImageHandler 在每次选择前配置
 */
public class ImagePicker {
    /**
     * Result code that ImageCropActivity sets and ImageFolderListActivity checks after a crop.
     */
    public static final int RESULT_CODE_ITEMS = 1004;
    /**
     * Intent extra key under which ImageCropActivity puts the selected list.
     */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static ImagePicker instance;

    private boolean multiMode = true;      //图片选择模式
    private int maxCount = 9;               //最大选择图片数量
    private boolean cropEnabled = false;   //选择单张后是否用 ImageCropActivity 裁剪
    private boolean cropAllowed = false;   //证件照选择后是否用 UCrop 裁剪
    private boolean returnToWeb = false;   //结果直接回传给网页回调
    private boolean recognizeEnabled;      //识别失败时直接结束并回传失败
    private boolean includeBase64;         //识别结果中带图片的 base64
    private int columnCount;               //证件类型（识别的 mainId）
    private String pickAction;
    private CropImageView.Style cropStyle = CropImageView.Style.RECTANGLE;
    private int outputWidth = 800;
    private int outputHeight = 800;
    private int cropWidth = 800;
    private int cropHeight = 800;
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();

    /**
     * Creates the instance on first use, checking again inside the lock so that two threads
     * arriving together build only one.
     */
    public static ImagePicker getInstance() {
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    private ImagePicker() {
    }

    /**
     * Starts as false because multiMode starts as true. ImageFolderListActivity uses it to hide
     * the done button and to return on the first tap.
     */
    public boolean isSinglePick() {
        return !multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    /**
     * Default 9; ImageFolderListActivity enforces it when adding to a multi-pick selection.
     */
    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * When true, a single pick goes through ImageCropActivity before it is returned.
     */
    public boolean isCropEnabled() {
        return cropEnabled;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public boolean isCropAllowed() {
        return cropAllowed;
    }

    public void setCropAllowed(boolean cropAllowed) {
        this.cropAllowed = cropAllowed;
    }

    public boolean isReturnToWeb() {
        return returnToWeb;
    }

    public void setReturnToWeb(boolean returnToWeb) {
        this.returnToWeb = returnToWeb;
    }

    public boolean isRecognized() {
        return recognizeEnabled;
    }

    public void setRecognizeEnabled(boolean recognizeEnabled) {
        this.recognizeEnabled = recognizeEnabled;
    }

    public boolean isIncludeBase64() {
        return includeBase64;
    }

    public void setIncludeBase64(boolean includeBase64) {
        this.includeBase64 = includeBase64;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setPickAction(String pickAction) {
        this.pickAction = pickAction;
    }

    public void setCropStyle(CropImageView.Style cropStyle) {
        this.cropStyle = cropStyle;
    }

    /**
     * The final size the cropped bitmap is scaled to, independent of the crop ratio.
     */
    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    /**
     * ImageCropActivity uses cropWidth and cropHeight only as a ratio for its centered crop; the
     * default 800x800 gives a square.
     */
    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    /**
     * This list is cleared at the start of each folder pick and replaced by a crop.
     */
    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }
}
