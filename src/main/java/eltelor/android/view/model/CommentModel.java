/*
 * Public-field record for one user comment: author nickname and portrait, date, text, score,
 * images, shop and car details, prices kept as strings, and counters and a flag for comments and
 * thumbs-up. Nothing here computes or checks values, and toString prints every field.
 */
package eltelor.android.view.model;

import java.util.List;

public class CommentModel {
    public String  nickname;
    public String portrait;
    public long commentDate;
    public String id;

    /**
     * Each entry gives one image's size and paths; the list stays null until assigned.
     */
    public List<CommentImageEntity> pictures;

    public String savePrice;

    public int score;

    public String content;

    public String shopName;

    public String actualPrice;

    public String storeId;

    public String carName;

    public int commentCount;

    public int thumbupCount;

    public boolean alreadyThumbuped;

    @Override
    public String toString() {
        return "CommentModel{" +
                "nickname='" + nickname + '\'' +
                ", portrait='" + portrait + '\'' +
                ", commentDate=" + commentDate +
                ", content='" + content + '\'' +
                ", id='" + id + '\'' +
                ", pictures=" + pictures +
                ", savePrice='" + savePrice + '\'' +
                ", score=" + score +
                ", shopName='" + shopName + '\'' +
                ", actualPrice='" + actualPrice + '\'' +
                ", storeId='" + storeId + '\'' +
                ", carName='" + carName + '\'' +
                ", commentCount=" + commentCount +
                ", thumbupCount=" + thumbupCount +
                ", alreadyThumbuped=" + alreadyThumbuped +
                '}';
    }
}
