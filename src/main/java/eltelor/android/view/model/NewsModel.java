/*
 * Serializable news article with public fields for id, type, text, source, label, preview images,
 * release time, top flag, page views, author, share link and preview type. toString leaves out the
 * large preview image, the preview type and the preview image list.
 */
package eltelor.android.view.model;

import java.io.Serializable;
import java.util.List;

public class NewsModel implements Serializable {
    public int id;
    public String type;
    public String title;
    public String description;
    public String source;
    public String label;
    public String preview_img;
    public String preview_large_img;
    public long release_time;
    public int is_top;
    public int page_view;
    public String author;
    public String share_url;
    public int preview_type;
    /**
     * Extra preview image URLs; null until assigned.
     */
    public List<String> preview_list_img;

    @Override
    public String toString() {
        return "NewsModel{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", source='" + source + '\'' +
                ", label='" + label + '\'' +
                ", preview_img='" + preview_img + '\'' +
                ", release_time=" + release_time +
                ", is_top=" + is_top +
                ", page_view=" + page_view +
                ", author='" + author + '\'' +
                ", share_url='" + share_url + '\'' +
                '}';
    }
}
