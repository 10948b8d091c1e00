/*
 * Stand-in for the Sina Weibo SDK's WeiboMultiMessage (not served here).
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
