/*
 * Holder of field-path strings. Five are public, while du and au are private with getters and no
 * setter in this class.
 */
package cn.veltelio.common.domain.response;

/**
 * 第三方广告返回字段的映射（字段路径）：iu图片、t标题、dc描述、du下载地址、au落地页、im展示监测、cm点击监测
 */
public class MarketingThirdMp {
    public String iu;
    public String t;
    public String dc;
    public String im;
    public String cm;
    private String du;
    private String au;

    public String getDu() {
        return du;
    }

    public String getAu() {
        return au;
    }
}
