/*
 * Lets the user pick images from the device gallery. A background task queries MediaStore for all
 * images, newest first, and groups them by parent directory into folders. The screen shows the
 * folder list, then a three-column grid for one folder, switching visibility instead of opening
 * new screens. Every selection lives in ImagePicker's shared list, which is cleared on start.
 * Single pick returns on the first tap, going through ImageCropActivity when cropping is on. Multi
 * pick toggles images up to the limit and hands the list to GlobalImageHandler when done is
 * pressed.
 */
package eltelor.android.view.imagepicker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.util.BitmapUtil;
import eltelor.android.view.imagepicker.model.ImageFolder;
import eltelor.android.view.imagepicker.model.ImageItem;
import eltelor.android.view.utils.DistanceUtil;
import eltelor.android.view.utils.ImageLoaderUtils;

/**
 * 相册选择：先列出图片文件夹，进入文件夹后选择图片。
 * 单选时选中即返回（需要裁剪时先进 ImageCropActivity），多选时点“完成”返回。
 * 结果交给 GlobalImageHandler 回传。
 */
public class ImageFolderListActivity extends BaseFragmentActivityForMW {
    /**
     * Request code for ImageCropActivity, checked in onActivityResult.
     */
    private static final int REQUEST_CROP = 1002;
    /**
     * Bound in pixels passed to loadSampledBitmap when making thumbnails.
     */
    private static final int THUMB_SIZE = 200;

    /**
     * Refilled in place on the UI thread by onPostExecute, so FolderAdapter always reads the same
     * list object.
     */
    private final List<ImageFolder> folders = new ArrayList<>();
    /**
     * Non-null only while the grid is shown; showFolder sets it and back clears it.
     */
    private ImageFolder currentFolder;
    private ListView folderList;
    private GridView imageGrid;
    private Button doneButton;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleText = new TextView(this);
        titleText.setText("相册");
        titleText.setTextSize(18);
        titleText.setPadding(30, 20, 30, 20);
        // Zero width with weight 1 makes the title take all the space the done button leaves free.
        titleBar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        doneButton = new Button(this);
        doneButton.setText("完成");
        // The done button appears only for multi pick, because single pick returns on the tap
        // itself.
        doneButton.setVisibility(ImagePicker.getInstance().isSinglePick() ? View.GONE : View.VISIBLE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMultiPickDone();
            }
        });
        titleBar.addView(doneButton);
        root.addView(titleBar);

        folderList = new ListView(this);
        // The list and the grid each get weight 1, but only one is visible at a time and a GONE
        // view takes no space, so the visible one fills the area.
        root.addView(folderList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        imageGrid = new GridView(this);
        imageGrid.setNumColumns(3);
        imageGrid.setVisibility(View.GONE);
        root.addView(imageGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // The shared list can still hold an earlier pick, so it is emptied before any counting or
        // highlighting.
        ImagePicker.getInstance().getSelectedImages().clear();
        folderList.setAdapter(new FolderAdapter());
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the order of folders because FolderAdapter serves that list
                // unchanged.
                showFolder(folders.get(position));
            }
        });
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageClick(currentFolder.images.get(position));
            }
        });
        // The folder list stays empty until the task delivers its result.
        new LoadImagesTask().execute();
    }

    /**
     * A fresh ImageAdapter is set so the grid starts over for the chosen folder.
     */
    private void showFolder(ImageFolder folder) {
        currentFolder = folder;
        titleText.setText(folder.name);
        folderList.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);
        imageGrid.setAdapter(new ImageAdapter());
    }

    @Override
    public void onBackPressed() {
        // While a folder is open, back returns to the folder list and keeps the selection; only
        // from the list does it leave the activity.
        if (imageGrid.getVisibility() == View.VISIBLE) {
            currentFolder = null;
            titleText.setText("相册");
            imageGrid.setVisibility(View.GONE);
            folderList.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Single pick replaces the selection with this item. Multi pick toggles it: a selected item is
     * removed, and an unselected one is added unless maxCount is reached. With maxCount 9 and 9
     * selected, tapping a new image only shows the toast, while tapping a selected one drops the
     * count to 8. Membership uses ImageItem's equals. The thumbnail is encoded on the UI thread,
     * and only when an item is added.
     */
    private void onImageClick(ImageItem item) {
        ImagePicker picker = ImagePicker.getInstance();
        ArrayList<ImageItem> selected = picker.getSelectedImages();
        if (picker.isSinglePick()) {
            item.thumbBmp = createThumb(item.path);
            selected.clear();
            selected.add(item);
            onImagePicked(item);
            return;
        }
        if (selected.contains(item)) {
            selected.remove(item);
        } else if (selected.size() >= picker.getMaxCount()) {
            Toast.makeText(this, "最多选择" + picker.getMaxCount() + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            item.thumbBmp = createThumb(item.path);
            selected.add(item);
        }
        // The label and grid refresh after every tap, including a rejected one; redrawing the grid
        // updates the dimming of selected cells.
        doneButton.setText("完成(" + selected.size() + "/" + picker.getMaxCount() + ")");
        ((BaseAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
    }

    /**
     * 单选选中一张图片
     */
    protected void onImagePicked(ImageItem item) {
        // The crop screen reads the first item of the shared selection, which onImageClick has
        // just set.
        if (ImagePicker.getInstance().isCropEnabled()) {
            startActivityForResult(new Intent(this, ImageCropActivity.class), REQUEST_CROP);
        } else {
            GlobalImageHandler.getInstance().onSingleImageSelected(item);
            finish();
        }
    }

    /**
     * With nothing selected, only a toast is shown.
     */
    private void onMultiPickDone() {
        if (ImagePicker.getInstance().getSelectedImages().isEmpty()) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        GlobalImageHandler.getInstance().returnImageList(this);
        // finish is skipped when the activity is already finishing at this point.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled crop, a failed load or a failed save all end ImageCropActivity without a
        // result, so this check fails and the picker stays open for another choice. The cropped
        // item is read from the shared selection, which the crop screen replaced.
        if (requestCode == REQUEST_CROP && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            ArrayList<ImageItem> selected = ImagePicker.getInstance().getSelectedImages();
            if (!selected.isEmpty()) {
                GlobalImageHandler.getInstance().onSingleImageSelected(selected.get(0));
            }
            finish();
        }
    }

    /**
     * JPEG 缩略图数据
     */
    static byte[] createThumb(String path) {
        // Returns JPEG bytes at quality 80 from a copy sampled to 200x200 bounds, or null when the
        // image can't be loaded; ImageCropActivity also calls it.
        Bitmap bitmap = BitmapUtil.loadSampledBitmap(path, THUMB_SIZE, THUMB_SIZE);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /**
     * Runs the MediaStore query off the UI thread and hands the folders to onPostExecute.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, List<ImageFolder>> {
        @Override
        protected List<ImageFolder> doInBackground(Void... voids) {
            List<ImageFolder> result = new ArrayList<>();
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT};
            Cursor cursor = null;
            try {
                // Sorting by DATE_ADDED descending means the first image found in each folder is
                // its newest, and that image becomes the cover.
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    // Column indices 0, 1 and 2 follow the projection order: path, width, height.
                    String path = cursor.getString(0);
                    // Rows whose path is missing or whose file no longer exists are skipped.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    ImageItem item = new ImageItem();
                    item.path = path;
                    item.width = cursor.getInt(1);
                    item.height = cursor.getInt(2);
                    File dir = new File(path).getParentFile();
                    ImageFolder folder = new ImageFolder();
                    folder.name = dir != null ? dir.getName() : "";
                    folder.path = dir != null ? dir.getAbsolutePath() : "";
                    // A new ImageFolder is built for every image and looked up with indexOf, which
                    // uses ImageFolder's equals. On a match, the existing folder receives the
                    // image and the new one is discarded. Images with no parent directory get an
                    // empty name and path.
                    int index = result.indexOf(folder);
                    if (index < 0) {
                        folder.cover = item;
                        folder.images = new ArrayList<>();
                        result.add(folder);
                    } else {
                        folder = result.get(index);
                    }
                    folder.images.add(item);
                }
            } catch (Exception e) {
                // Any failure is logged and the folders gathered so far are still returned; the
                // cursor is closed either way.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<ImageFolder> result) {
            // Runs on the UI thread, so the list only changes on the thread where the adapters
            // read it.
            folders.clear();
            folders.addAll(result);
            ((BaseAdapter) folderList.getAdapter()).notifyDataSetChanged();
        }
    }

    private class FolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the structure built here: child 0 is the cover image and child
            // 1 the name.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(ImageFolderListActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(20, 10, 20, 10);
                ImageView cover = new ImageView(ImageFolderListActivity.this);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(cover, new LinearLayout.LayoutParams(160, 160));
                TextView name = new TextView(ImageFolderListActivity.this);
                name.setPadding(30, 0, 0, 0);
                row.addView(name);
            }
            ImageFolder folder = folders.get(position);
            ImageLoaderUtils.displayImage(folder.cover.path, (ImageView) row.getChildAt(0), null);
            ((TextView) row.getChildAt(1)).setText(folder.name + "（" + folder.images.size() + "）");
            return row;
        }
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Shows zero cells while no folder is open.
            return currentFolder == null ? 0 : currentFolder.images.size();
        }

        @Override
        public Object getItem(int position) {
            return currentFolder.images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(ImageFolderListActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The cell side comes from DistanceUtil and is used for both dimensions, so cells
                // are square.
                int size = DistanceUtil.getItemSize();
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            ImageItem item = currentFolder.images.get(position);
            ImageLoaderUtils.displayImage(item.path, imageView, null);
            boolean selected = ImagePicker.getInstance().getSelectedImages().contains(item);
            // Selected cells get a half-transparent black filter; TRANSPARENT leaves a recycled
            // cell with no tint from an earlier item.
            imageView.setColorFilter(selected ? Color.argb(0x80, 0, 0, 0) : Color.TRANSPARENT);
            return imageView;
        }
    }
}
