/*
 * Mutable record filled field by field from one entry of a feed ad response.
 */
package cn.veltelio.common.domain.response;

import java.util.List;

/**
 * 一条营销位（广告）内容：rt样式、t标题、bn厂商、iu图片、ius多图
 */
public class Marketing {
    public int rt;
    public String t;
    public String bn;
    public String iu;
    public List<String> ius;
}
