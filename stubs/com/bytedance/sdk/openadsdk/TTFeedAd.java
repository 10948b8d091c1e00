// Stand-in for Pangle SDK com.bytedance.sdk.openadsdk.TTFeedAd: a loaded feed (information-flow) ad.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}
