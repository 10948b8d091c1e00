/*
 * Queries MediaStore for external images added after a given time, newest first, and groups them
 * by parent folder into Album objects that hold PhotoItem entries. The returned map and the
 * caller's albumKeys list are filled together, so the list holds the same folder paths in
 * first-seen order. On an exception the error is logged and whatever was collected so far is
 * returned.
 */
package eltelor.android.view.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import eltelor.android.view.utils.Model.Album;
import eltelor.android.view.utils.Model.PhotoItem;

/**
 * 系统相册图片查询
 */
public class ImageUtils {

    /**
     * 按文件夹分组读取系统相册中的图片（新的在前）
     *
     * @param albumKeys 输出：相册的 key（文件夹路径），按出现顺序
     * @param minTime   只取添加时间（秒）晚于它的图片
     * @return key 为文件夹路径的相册表
     */
    public static Map<String, Album> getAlbum(Context context, List<String> albumKeys, long minTime) {
        // LinkedHashMap keeps albums in first-seen order; since rows arrive newest first, the
        // album with the newest photo comes first.
        Map<String, Album> albums = new LinkedHashMap<String, Album>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            // DATE_ADDED is in seconds, so minTime must be in seconds too; passing 0 selects
            // images whose DATE_ADDED is above 0.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.DATE_ADDED + ">?", new String[]{String.valueOf(minTime)},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return albums;
            }
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 is the path, 1 the date added, 2
                // the bucket name.
                String path = cursor.getString(0);
                // Rows whose file no longer exists on disk are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                long timestamp = cursor.getLong(1);
                String title = cursor.getString(2);
                File parent = new File(path).getParentFile();
                // Files without a parent folder share one album keyed by the empty string.
                String albumUri = parent != null ? parent.getAbsolutePath() : "";
                Album album = albums.get(albumUri);
                if (album == null) {
                    // The album name is the bucket display name, falling back to the folder name,
                    // and it is taken from the first row seen for that folder.
                    album = new Album(title != null ? title : (parent != null ? parent.getName() : ""), albumUri, new ArrayList<PhotoItem>());
                    albums.put(albumUri, album);
                    // A key is appended only when a new folder appears, so albumKeys gets no
                    // duplicates from this call. The caller's list must be mutable and is not
                    // cleared first.
                    albumKeys.add(albumUri);
                }
                album.getPhotos().add(new PhotoItem(path, timestamp));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return albums;
    }
}
