/*
 * Crops the first image in ImagePicker's shared selection to the configured aspect ratio and
 * scales it to the output size. onCreate loads a sampled copy and shows it with cancel and confirm
 * buttons. crop cuts a centered region, saves it, replaces the whole selection with the result and
 * returns RESULT_CODE_ITEMS. Cancel finishes without setting a result.
 */
package eltelor.android.view.imagepicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.util.BitmapUtil;
import eltelor.android.view.imagepicker.model.ImageItem;

/**
 * 裁剪已选的第一张图片：按裁剪框比例居中裁剪并缩放到输出尺寸，
 * 裁剪结果替换已选图片，以 RESULT_CODE_ITEMS 返回
 */
public class ImageCropActivity extends BaseFragmentActivityForMW {
    /**
     * Loaded with 2048x2048 bounds. crop relies on it being non-null, which onCreate ensures
     * before the buttons exist.
     */
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<ImageItem> selected = ImagePicker.getInstance().getSelectedImages();
        if (!selected.isEmpty()) {
            source = BitmapUtil.loadSampledBitmap(selected.get(0).path, 2048, 2048);
        }
        // Both an empty selection and a failed load end up here and close the activity at once.
        if (source == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(source);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        root.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button confirm = new Button(this);
        confirm.setText("完成");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    private void crop() {
        ImagePicker picker = ImagePicker.getInstance();
        int width = source.getWidth();
        int height = source.getHeight();
        // Starts with the full width and falls back to the full height when the result is too
        // tall. With an 800x800 crop (ratio 1) and a 1200x900 source, cropHeight 1200 exceeds 900,
        // so the region becomes 900x900 at x offset 150, y offset 0.
        float ratio = (float) picker.getCropWidth() / picker.getCropHeight();
        int cropWidth = width;
        int cropHeight = (int) (width / ratio);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) (height * ratio);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        // The centered crop is then stretched to the output size, so the output aspect ratio can
        // differ from the crop ratio.
        Bitmap output = Bitmap.createScaledBitmap(cropped, picker.getOutputWidth(), picker.getOutputHeight(), true);
        String path = BitmapUtil.saveToFile(output);
        if (path == null) {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ImageItem item = new ImageItem();
        item.path = path;
        item.width = output.getWidth();
        item.height = output.getHeight();
        item.thumbBmp = ImageFolderListActivity.createThumb(path);

        // The shared selection is cleared and refilled with the cropped item;
        // ImageFolderListActivity reads the result from this list, not from the intent.
        ArrayList<ImageItem> selected = picker.getSelectedImages();
        selected.clear();
        selected.add(item);
        Intent intent = new Intent();
        intent.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, selected);
        setResult(ImagePicker.RESULT_CODE_ITEMS, intent);
        finish();
    }
}
