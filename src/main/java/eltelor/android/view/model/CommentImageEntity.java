/*
 * Size and paths of one image in a comment, held in CommentModel.pictures; toString leaves out
 * path.
 */
package eltelor.android.view.model;

public class CommentImageEntity {
    public int height;
    public int width;
    public String thumbnailPath;
    public String path;

    @Override
    public String toString() {
        return "ImageEntity{" +
                "height=" + height +
                ", width=" + width +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                '}';
    }
}
