/*
 * Plain mutable holder of three fields for a third-party ad configuration.
 */
package cn.veltelio.common.domain.response;

/**
 * 第三方广告配置：au请求地址、body请求体、mp返回字段映射
 */
public class MarketingThird {
    public String au;
    public String body;
    public MarketingThirdMp mp;
}
