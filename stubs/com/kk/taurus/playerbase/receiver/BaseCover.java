// Stand-in for PlayerBase (com.kk.taurus.playerbase, not served): a view layered over the video
// that receives the player's events and sends requests (pause, resume, seek ...) back to it.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseCover {
    private final Context context;
    private final View view;
    private ReceiverGroup group;

    public BaseCover(Context context) {
        this.context = context;
        this.view = onCreateCoverView(context);
    }

    protected abstract View onCreateCoverView(Context context);

    public void onReceiverBind() {
    }

    public abstract void onPlayerEvent(int eventCode, Bundle bundle);

    public View getView() {
        return view;
    }

    public Context getContext() {
        return context;
    }

    public void setCoverVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public GroupValue getGroupValue() {
        return group != null ? group.getGroupValue() : new GroupValue();
    }

    void bindGroup(ReceiverGroup group) {
        this.group = group;
        onReceiverBind();
    }

    protected void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (group != null) {
            group.dispatchReceiverEvent(eventCode, bundle);
        }
    }
}
