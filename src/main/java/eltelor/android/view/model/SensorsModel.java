/*
 * Plain holder of the title, id and content for a popup tracking event.
 */
package eltelor.android.view.model;

/**
 * 神策弹层埋点信息：弹层标题、弹层id、弹层内容
 */
public class SensorsModel {
    public String title;
    public String layerId;
    public String content;

    public SensorsModel(String title, String layerId) {
        // The two-argument form leaves content null.
        this(title, layerId, null);
    }

    public SensorsModel(String title, String layerId, String content) {
        this.title = title;
        this.layerId = layerId;
        this.content = content;
    }
}
