/*
 * Mutable holder for one title-bar menu entry, filled by setting its public fields directly. The
 * text, onClick and callback fields start as empty strings and params starts as null.
 */
package eltelor.android.view.h5.activity.title.model;

import org.json.JSONObject;

public class TitleMenuItem {
    public int                  type;           //条目类型
    public int                  icon;           //条目Icon
    public boolean              enabled;        //是否使能
    public String               title;          //条目标题
    public String               subtitle;       //条目副标题
    public String               text = "";      //text
    public String               onClick = "";   //点击事件
    public String               callback = "";  //回调事件
    public JSONObject            params = null;  //额外参数

    @Override
    public String toString() {
        // A null params prints as an empty string instead of "null". Title, subtitle and enabled
        // are not part of the summary.
        String paramsStr = params == null ? "" : params.toString();
        return "RightMenuItem{" +
                "type=" + type +
                ", icon=" + icon +
                ", text='" + text + '\'' +
                ", onClick='" + onClick + '\'' +
                ", callback='" + callback + '\'' +
                ", params=" + paramsStr +
                '}';
    }
}
