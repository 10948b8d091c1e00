// Stand-in for PlayerBase (com.kk.taurus.playerbase, not served): the set of covers of one video view.
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReceiverGroup {
    private final Map<String, BaseCover> receivers = new LinkedHashMap<>();
    private final GroupValue groupValue;
    private OnReceiverEventListener receiverEventListener;

    public ReceiverGroup() {
        this(null);
    }

    public ReceiverGroup(GroupValue groupValue) {
        this.groupValue = groupValue != null ? groupValue : new GroupValue();
    }

    public void addReceiver(String key, BaseCover receiver) {
        receivers.put(key, receiver);
        receiver.bindGroup(this);
    }

    public GroupValue getGroupValue() {
        return groupValue;
    }

    public Iterable<BaseCover> getReceivers() {
        return receivers.values();
    }

    public void setOnReceiverEventListener(OnReceiverEventListener listener) {
        this.receiverEventListener = listener;
    }

    void dispatchReceiverEvent(int eventCode, Bundle bundle) {
        if (receiverEventListener != null) {
            receiverEventListener.onReceiverEvent(eventCode, bundle);
        }
    }
}
