/*
 * Player overlay showing a close icon; a click sends EVENT_CODE_REQUEST_CLOSE to the other
 * receivers, and player events are ignored.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.kk.taurus.playerbase.receiver.BaseCover;

import butterknife.ButterKnife;

/**
 * 关闭cover：点击关闭图标时请求停止播放（事件 -111，由播放器视图处理）
 * 视图由 CloseCover_ViewBinding 绑定
 */
public class CloseCover extends BaseCover {
    public static final int EVENT_CODE_REQUEST_CLOSE = -111;

    ImageView mCloseIcon;

    public CloseCover(Context context) {
        super(context);
        // Binding runs after super, so the view from onCreateCoverView already exists.
        ButterKnife.bind(this, getView());
    }

    @Override
    protected View onCreateCoverView(Context context) {
        ImageView closeIcon = new ImageView(context);
        // The id lets the generated binding find this icon and route its clicks to onViewClick.
        closeIcon.setId(eltelor.android.view.R.id.iv_close);
        closeIcon.setImageResource(eltelor.android.view.R.drawable.icon_close_login);
        return closeIcon;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
    }

    void onViewClick(View view) {
        notifyReceiverEvent(EVENT_CODE_REQUEST_CLOSE, null);
    }
}
