/*
 * Records a display event for a feed ad as "feed_display_" plus the given key.
 */
package cn.veltelio;

/**
 * 信息流广告展示统计
 */
final class FeedAdStats {

    private FeedAdStats() {
    }

    static void onDisplay(String mwKey) {
        EventTracker.onEvent("feed_display_" + mwKey);
    }
}
