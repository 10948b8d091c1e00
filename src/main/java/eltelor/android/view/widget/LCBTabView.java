/*
 * Draws one tab button, an icon and a label filled from a HomeTabModel. setClick draws the
 * selected or unselected state. It uses bundled drawable ids when the model has both, and
 * otherwise loads icon files saved under the app's files directory, keyed by tab sequence.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.HomeTabModel;

public class LCBTabView extends LinearLayout {

    private TextView textView;
    private ImageView imageView;
    private HomeTabModel homeTabModel;
    private int index;

    /**
     * Sets the model and index after the delegated constructor has inflated the layout. The
     * AttributeSet constructor leaves the model null, so setClick does nothing.
     */
    public LCBTabView(Context context, HomeTabModel homeTabModel, int index) {
        this(context, null);
        this.homeTabModel = homeTabModel;
        this.index = index;
    }

    public LCBTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_tab, this);

        imageView = (ImageView) findViewById(R.id.tab_icon);
        textView = (TextView) findViewById(R.id.tab_txt);
    }

    private static final String DEFAULT_TEXT_COLOR = "#545454";

    public HomeTabModel getData() {
        return homeTabModel;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Selected text uses a color resource. Unselected text uses the model's color, which defaults
     * to DEFAULT_TEXT_COLOR when empty and is written back into the model. If parseColor fails,
     * the exception is printed and the icon is left unchanged.
     */
    public void setClick(boolean click) {
        try {
            if (homeTabModel != null && textView != null && imageView != null) {
                textView.setText(homeTabModel.title);
                if (StringUtils.isEmpty(homeTabModel.textColor)) {
                    homeTabModel.textColor = DEFAULT_TEXT_COLOR;
                }
                textView.setTextColor(click ? getResources().getColor(R.color.common_bg_tag_photo) : Color
                        .parseColor(homeTabModel.textColor));
                if (homeTabModel != null && homeTabModel.unClickRes != 0 && homeTabModel.clickRes != 0) {
                    imageView.setImageResource(click ? homeTabModel.clickRes : homeTabModel.unClickRes);
                } else {
                    ImageLoader.getInstance().displayImage(getTabIconPath(homeTabModel.sequence, click), imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolved once, when the class loads, through the application instance.
     */
    private static final String ICON_SAVE_PATH = BaseApplication.getInstance().getFilesDir().getAbsolutePath();

    private static String getTabIconPath(int sequence, boolean click) {
        return "file://" + (sequence >= 0 ? ICON_SAVE_PATH + "/" + sequence + "_" + (click ? "selected" : "unselected") : "");
    }
}
