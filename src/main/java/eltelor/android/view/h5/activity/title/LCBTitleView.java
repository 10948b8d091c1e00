/*
 * Builds a title bar for an H5 page from a JSON description. initTitleView splits the response
 * into left items, a center title and right items, then fills the back/close pair, the title text
 * and the right icon/more pair. Each visible slot is a TitleRightComponent given an icon, text,
 * badge flag and click listener chosen by the item's type. Extra or folded right items become
 * MenuItem objects shown in a TitleMenuPopup from the more icon. Clicks go to the ActivityActions
 * callback stored by initTitleView, and menu selections are also reported to the two event
 * trackers.
 */
package eltelor.android.view.h5.activity.title;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.db.UdeskDBManager;

import java.util.ArrayList;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.base.TitleCommentBinder;
import eltelor.android.view.callback.ActivityActions;
import eltelor.android.view.h5.activity.title.menuitem.MenuItem;
import eltelor.android.view.h5.manager.UdeskManager;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.waterwaveprogress.DisplayUtils;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.widget.TitleRightComponent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCBTitleView extends RelativeLayout {

    private static final String UMENG_ICON_MORE = "";
    private Context mContext;
    private TitleRightComponent mBackIcon;
    private TitleRightComponent mCloseIcon;
    private TitleRightComponent mRightComponent;
    private TitleRightComponent mMoreIcon;
    private JSONArray leftItem;
    /**
     * Null until initTitleView accepts a response; every click listener reads this field at click
     * time and does nothing while it is null.
     */
    private ActivityActions titleCallback;
    private RelativeLayout rl_root;
    private TextView mCenterTitleText;
    private View view_margin;

    public LCBTitleView(Context context) {
        this(context, null);
    }

    public LCBTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with this as root attaches the layout's children directly to this view, so the
        // findViewById calls below search those children.
        View titleView = LayoutInflater.from(mContext).inflate(R.layout.lcb_title_layout, this);
        mBackIcon = (TitleRightComponent) titleView.findViewById(R.id.common_titleview_btn_left); // 返回按钮
        mCloseIcon = (TitleRightComponent) titleView.findViewById(R.id.common_titleview_btn_close); // X 关闭按钮，默认隐藏
        mRightComponent = (TitleRightComponent) titleView.findViewById(R.id.common_titleview_right); // 右边单图标按钮
        mMoreIcon = (TitleRightComponent) titleView.findViewById(R.id.common_titleView_more); // 右边...按钮，需要更多菜单时显示
        mCenterTitleText = (TextView) titleView.findViewById(R.id.common_titleview_text);
        rl_root = (RelativeLayout) titleView.findViewById(R.id.rl_root);
        view_margin = titleView.findViewById(R.id.view_margin);
    }

    /**
     * Maps an icon sequence code to a drawable, picking the title-bar variant when isTitle is
     * true; codes 1 and 10 ignore isTitle, and any unlisted code gets the default icon, e.g.
     * getIconBySequence(3, true) falls to default and returns icon_default_for_title.
     */
    public static int getIconBySequence(int sequenceForIcon, boolean isTitle) {

        int resId = 0;

        switch (sequenceForIcon) {

            case 2:

                resId = isTitle ? R.drawable.icon_share_for_title : R.drawable.icon_share;

                break;

            case 1:

                resId = R.drawable.icon_back;

                break;

            case 4:

                resId = isTitle ? R.drawable.icon_home_for_title : R.drawable.icon_home;

                break;

            case 6:

                resId = isTitle ? R.drawable.icon_order_for_title : R.drawable.icon_order;

                break;

            case 5:

                resId = isTitle ? R.drawable.icon_car_for_title : R.drawable.icon_car;

                break;

            case 9:

                resId = isTitle ? R.drawable.icon_msg_for_title : R.drawable.icon_msg;

                break;

            case 7:

                resId = isTitle ? R.drawable.icon_service_on_line_for_title : R.drawable.icon_service_on_line;

                break;

            case 8:

                resId = isTitle ? R.drawable.icon_feedback_for_title : R.drawable.icon_feedback;

                break;

            case 10:

                resId = R.drawable.icon_desc;

                break;

            default:

                resId = isTitle ? R.drawable.icon_default_for_title : R.drawable.icon_default;

                break;

        }

        return resId;
    }

    /**
     * Converts one JSON item into a MenuItem for the more popup; the item's pid is stored as its
     * url, and a null list makes this a no-op.
     */
    private void addCurrent2MenuList(ArrayList<MenuItem> menuList, JSONObject object) {

        if (menuList == null) {

            return;

        }

        MenuItem item = new MenuItem();

        item.type = TitleCommentBinder.getType(object);

        item.icon = TitleCommentBinder.getIcon(object);

        item.text = TitleCommentBinder.getText(object);

        item.url = TitleCommentBinder.getPid(object);

        item.key = TitleCommentBinder.getName(object);

        item.onClickAction = TitleCommentBinder.getOnClick(object);

        item.callback = TitleCommentBinder.getCallback(object);

        item.hasNewBadge = TitleCommentBinder.isBadged(object);

        item.params = TitleCommentBinder.getParams(object);

        // Only items with empty text get a localized label here; items that supply their own text
        // keep it and skip these extra steps.
        if (item.type == 3 && StringUtils.isEmpty(item.text)) {

            try {

                item.text = mContext.getResources().getString(R.string.umeng_socialize_share);

                // The share item's params also carry the pid; if the put throws, the error is
                // printed and the item is still added below.
                item.params.put("pid", item.url);

            } catch (JSONException e) {

                e.printStackTrace();
            }

        } else if (item.type == 5 && StringUtils.isEmpty(item.text)) {

            item.text = mContext.getResources().getString(R.string.home_tab_home);

        } else if (item.type == 4 && StringUtils.isEmpty(item.text)) {

            item.text = mContext.getResources().getString(R.string.home_on_line_service);

            // For the online-service item the JSON badge flag is replaced by whether UdeskManager
            // reports any unread messages.
            item.hasNewBadge = UdeskManager.getUnreadCount() > 0;
        }

        menuList.add(item);
    }

    /**
     * Configures one visible title slot; index is the item's type, not its position, and decides
     * both the fixed icon and what a click does.
     */
    private void handleIconOrTextForTitle(int index, JSONObject object, final TitleRightComponent component) {

        if (component == null) {

            return;

        }

        final int sequence = TitleCommentBinder.getIcon(object);

        String text = TitleCommentBinder.getText(object);

        final String pid = TitleCommentBinder.getPid(object);

        final String key = TitleCommentBinder.getName(object);

        final String callback = TitleCommentBinder.getCallback(object);

        final String onClick = TitleCommentBinder.getOnClick(object);

        final JSONObject params = TitleCommentBinder.getParams(object);

        boolean hasNewBadge = TitleCommentBinder.isBadged(object);

        if (params != null) {
			try {
				// Copies the pid into params so a share request sent through runJsRequest carries
				// it.
				params.put("pid", pid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

        // 1 返回, 2 关闭, 3 分享, 4 在线客服, 5 首页, 其他按图标序号显示
        switch (index) {

            case 1:

                if (titleCallback != null) {

                    // This sets the callback's URL when the bar is built, not on click; the click
                    // itself only asks for a refresh.
                    titleCallback.setUrl(onClick);
                }

                component.initializeComponent(R.drawable.icon_back, "", hasNewBadge, pid, key, new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (titleCallback != null) {

                            titleCallback.onRefreshRequested();
                        }
                    }
                });
                break;

            case 2:
                component.initializeComponent(R.drawable.indicator_close, "", hasNewBadge, pid, key, new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (titleCallback != null) {

                            // A close item with an onClick URL navigates there; without one, the
                            // activity is finished.
                            if (onClick != null && !TextUtils.isEmpty(onClick)) {

                                titleCallback.loadUrl(onClick);

                            } else {

                                titleCallback.finishActivity();
                            }
                        }
                    }
                });
                break;

            case 3:

                component.initializeComponent(R.drawable.icon_share_for_title, "", hasNewBadge, pid, key, new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (titleCallback != null) {

                            titleCallback.runJsRequest(params, callback);
                        }
                    }
                });
                break;

            case 5:
                component.initializeComponent(R.drawable.icon_home_for_title, "", hasNewBadge, pid, key, new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (titleCallback != null) {

                            titleCallback.showMainTab();
                        }
                    }
                });
                break;

            case 4:
                // The badge here comes from the Udesk database's unread count and ignores the
                // item's own badge flag.
                component.initializeComponent(R.drawable.icon_service_on_line_for_title, "", (UdeskDBManager.getInstance().getUnReadMessageCount() > 0), pid, key, new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (titleCallback != null) {

                            titleCallback.openHomePage();
                        }
                    }
                });
                break;

            default:
                // Unknown types show their text, plus an icon only when the sequence is positive;
                // a sequence of 0 or less passes 0 as the icon resource.
                component.initializeComponent(sequence > 0 ? getIconBySequence(sequence, true) : 0, text, hasNewBadge, pid, key, new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (titleCallback != null) {

                            titleCallback.loadUrl(onClick);
                        }
                    }
                });
                break;
        }

    }

    /**
     * Returns true as soon as one item is badged, so the more icon shows a badge if any hidden
     * entry has one; null or empty lists give false.
     */
    private boolean isBadge(ArrayList<MenuItem> list) {

        if (CollectionUtils.isNotEmpty(list)) {

            for (MenuItem item : list) {

                if (item.hasNewBadge) {

                    return true;
                }

            }
        }

        return false;
    }

    // 上传统计事件

    public static void onClickEvent(Context context, String url, String key) {

        // EventTracker2 needs both values, while EventTracker needs only the key; e.g. an empty
        // url with key "k" sends only EventTracker.sendEvent(context, "k").
        if ((StringUtils.isNotEmpty(url)) && StringUtils.isNotEmpty(key)) {

            EventTracker2.reportEvent(key, url);
        }

        if (StringUtils.isNotEmpty(key)) {

            EventTracker.sendEvent(context, key);
        }
    }

    private void refreshTitleText(String title) {

        // An empty title leaves the current text unchanged and instead tells the callback the page
        // is ready.
        if (StringUtils.isNotEmpty(title)) {

            if (mCenterTitleText != null) {

                mCenterTitleText.setText(title);
            }

        } else {

            if (titleCallback != null) {

                titleCallback.markPageReady();
            }
        }

    }

    private void setShowStatusBar() {
        // From API 23 (M) onward the spacer view is resized to the status bar height, with zero
        // width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, DisplayUtils.getStatusBarHeight(getContext()));
            view_margin.setLayoutParams(param);

        }
    }

    private void showCenterView(final JSONObject object) {

        if (object != null) {

            refreshTitleText(TitleCommentBinder.getText(object));

            if (mCenterTitleText != null) {

                mCenterTitleText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (titleCallback != null) {
                            // The onClick value is read from the JSON object on each click, so the
                            // title reloads whatever URL the object holds at that moment.
                            titleCallback.reloadPage(TitleCommentBinder.getOnClick(object));
                        }
                    }
                });
            }

        } else {

            if (titleCallback != null) {

                titleCallback.markPageReady();
            }
        }

    }

    // 显示更多菜单列表

    private void showMenuList(final ArrayList<MenuItem> menuItems) {

        // Nothing is shown for a null or empty list, or before a context and more icon exist.
        if (CollectionUtils.isNotEmpty(menuItems)) {

            if (mContext != null && mMoreIcon != null) {

                TitleMenuPopup popup = new TitleMenuPopup(mContext, menuItems);

                // The popup is shown before its listener is attached.
                popup.show(mMoreIcon);

                popup.setListener(new TitleMenuPopup.OnMenuItemSelectedListener() {

                    @Override
                    public void onMenuItemSelected(MenuItem item) {

                        // Tracking uses the item's url (its pid) and key; a null item skips
                        // tracking but is still passed to onTitleBarAction.
                        if (item != null) {

                            String url = item.url;

                            String key = item.key;

                            onClickEvent(mContext, url, key);
                        }

                        if (titleCallback != null) {

                            titleCallback.onTitleBarAction(item);
                        }

                    }
                });
            }

        }

    }

    /**
     * Lays out one side of the bar: components[0] and components[1] are its two slots, and
     * isBackOrClose marks the left side, where overflow items are dropped instead of going to a
     * menu.
     */
    private void showSideView(final JSONArray rightItems, boolean isBackOrClose, TitleRightComponent... components) {

        if (rightItems != null && rightItems.length() > 0) {

            final ArrayList<MenuItem> menuItems = new ArrayList<>();

            int length = rightItems.length();

            if (length > 0) {

                for (int i = 0; i < length; i++) {

                    JSONObject object = rightItems.optJSONObject(i);

                    if (object != null) {

                        boolean isFold = TitleCommentBinder.isFolded(object);

                        // Only unfolded items at positions 0 and 1 get a slot, which also keeps
                        // components[i] within the two-slot array; e.g. right items [A, folded B,
                        // C] put A in slot 0 and move B and C to the menu.
                        if (isFold == false && i < 2) {

                            int type = TitleCommentBinder.getType(object);

                            handleIconOrTextForTitle(type, object, components[i]);

                        } else {

                            if (isBackOrClose == false) {

                                addCurrent2MenuList(menuItems, object);
                            }

                        }
                    }

                }

            }

            if (CollectionUtils.isNotEmpty(menuItems)) {

                // The more icon is set after the loop, so it replaces whatever an item at position
                // 1 put on components[1]; its badge reflects any badged menu entry.
                if (components[1] != null) {

                    components[1].initializeComponent(R.drawable.icon_more, "", isBadge(menuItems), "", "", new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            showMenuList(menuItems);
                        }
                    });

                }
            } else {

                // With no menu, a single item leaves the second slot empty, so it is hidden; with
                // two or more items it keeps the item placed there.
                if (rightItems.length() < 2) {

                    components[1].setVisibility(View.GONE);
                }
            }

        } else {

            // A null or empty item array hides both slots of that side.
            components[0].setVisibility(View.GONE);
            components[1].setVisibility(View.GONE);
        }

    }

    public View getBackIcon() {

        return mBackIcon;
    }

    public TextView getCenterTitleText() {

        return mCenterTitleText;
    }

    public View getCloseIcon() {

        return mCloseIcon;
    }

    /**
     * Does nothing unless the response is non-null with at least one key and the callback is
     * non-null; the callback is stored first because showCenterView may call markPageReady on it.
     */
    public void initTitleView(JSONObject response, ActivityActions callback) {

        if (response != null && response.keys() != null && response.keys().hasNext() && callback != null) {

            titleCallback = callback;

            JSONArray leftItems = TitleCommentBinder.getLeftItems(response);

            JSONObject titleObject = TitleCommentBinder.getTitle(response);

            JSONArray rightItems = TitleCommentBinder.getRightItems(response);

            // The close icon is hidden before the left side is laid out, so it starts hidden
            // whatever an earlier call left on it.
            toggleCloseIcon(false);

            showSideView(leftItems, true, mBackIcon, mCloseIcon);

            showCenterView(titleObject);

            showSideView(rightItems, false, mRightComponent, mMoreIcon);
        }

    }

    /**
     * Showing attaches a listener that finishes the activity; hiding only changes visibility and
     * keeps any listener already set.
     */
    public void toggleCloseIcon(boolean isShow) {

        if (mCloseIcon != null) {

            if (isShow) {

                mCloseIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (titleCallback != null) {

                            titleCallback.finishActivity();
                        }

                    }
                });
            }

            mCloseIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);

        }
    }

}
