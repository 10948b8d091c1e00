/*
 * Stand-in for the Sina Weibo SDK's IWeiboHandler (not served here).
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    /** Answer of Weibo to a share request. */
    interface Response {
        void onResponse(BaseResponse response);
    }
}
