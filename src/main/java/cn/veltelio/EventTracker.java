/*
 * Forwards an SDK-internal event id to the shared TrackAgent instance, which records it.
 */
package cn.veltelio;

/**
 * SDK内部事件统计
 */
final class EventTracker {

    private EventTracker() {
    }

    static void onEvent(String eventId) {
        TrackAgent.currentEvent().onEvent(eventId);
    }
}
