/*
 * Horizontal strip of advertisements. refreshAllAds clears ll_ad, then creates one LCBAdvImage per
 * JSON entry, loads it with the shared click listener and appends it in order.
 * showOrHideAllAdvertisements hides the whole frame when the array is empty and shows it
 * otherwise.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import eltelor.android.view.R;
import eltelor.android.view.h5.widget.waterwaveprogress.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LCBHomeAdFrameLayout extends FrameLayout {
    private LinearLayout ll_ad;
    protected View dividerLine;

    public LCBHomeAdFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public LCBHomeAdFrameLayout(@NonNull Context context,
                                @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_adv, this);
        ll_ad = (LinearLayout) findViewById(R.id.ll_ad);
    }

    /**
     * jsonArray must be non-null. The first ad gets 15 dp left padding and the last ad gets 12 dp
     * right padding. setPadding replaces all four sides, so with a single ad the second call
     * overrides the first, leaving only the right padding.
     */
    public void refreshAllAds(JSONArray jsonArray, LCBAdvImage.OnAdClickListener listener) {
        showOrHideAllAdvertisements(jsonArray.length());
        ll_ad.removeAllViews();// 保险起见，防止已有广告
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each entry must be a JSON object: optJSONObject gives null otherwise, and loadImage
            // cannot parse null.
            JSONObject json = jsonArray.optJSONObject(i);
            LCBAdvImage adImage = new LCBAdvImage(getContext());
            adImage.loadImage(json, listener);

            if (i == 0) {
                adImage.setPadding(DisplayUtils.dp2px(getContext(), 15.0F), 0, 0, 0);
            }
            if (i == jsonArray.length() - 1) {
                adImage.setPadding(0, 0, DisplayUtils.dp2px(getContext(), 12.0F), 0);
            }
            ll_ad.addView(adImage);
        }
    }

    /**
     * Zero ads sets GONE. Any other count makes the frame visible, and it checks first so an
     * already visible frame is not set again.
     */
    private void showOrHideAllAdvertisements(int adCount) {
        if (adCount == 0) {
            setVisibility(GONE);
        } else {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        }
    }
}
