/*
 * Changes how a picked image leaves the folder list: it goes back to the caller in UCrop's result
 * format. That is either the file Uri and size at once, or, when cropping is allowed, the output
 * of a UCrop crop started here.
 */
package eltelor.android.view.h5.widget.caraccident.new_photograph;

import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.File;

import eltelor.android.view.imagepicker.ImageFolderListActivity;
import eltelor.android.view.imagepicker.ImagePicker;
import eltelor.android.view.imagepicker.model.ImageItem;

/**
 * 证件照相册选择：选中一张图片（需要时先用 UCrop 裁剪），以 UCrop 的结果格式返回给 NewPhotographActivity
 */
public class NewImageFolderListActivity extends ImageFolderListActivity {

    @Override
    protected void onImagePicked(ImageItem item) {
        Uri source = Uri.fromFile(new File(item.path));
        if (ImagePicker.getInstance().isCropAllowed()) {
            // Uses the external cache when present, otherwise the internal one; the timestamp
            // gives each crop its own output file.
            File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            Uri destination = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
            UCrop.of(source, destination).start(this);
            return;
        }
        Intent data = new Intent();
        // Uses UCrop's extra keys even without cropping, so the caller reads both paths the same
        // way.
        data.putExtra(UCrop.EXTRA_OUTPUT_URI, source);
        data.putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, item.width);
        data.putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, item.height);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop is passed on and closes the list; a cancelled crop leaves the
        // list open for another pick.
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
