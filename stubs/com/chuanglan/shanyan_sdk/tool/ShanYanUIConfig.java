/*
 * Stand-in for the Shanyan SDK's ShanYanUIConfig (not served here): the look of the one-click
 * authorisation page. The stand-in never shows that page, so the builder only takes the settings.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

public class ShanYanUIConfig {

    private ShanYanUIConfig() {
    }

    /**
     * Every setter here ignores its arguments and returns the same builder, and build() gives a
     * config holding none of the settings, whereas the Shanyan SDK keeps each setting and uses it
     * to lay out its one-click authorisation page.
     */
    public static class Builder {

        public Builder setNavReturnImgPath(Drawable drawable) { return this; }

        public Builder setNavReturnBtnWidth(int width) { return this; }

        public Builder setNavReturnBtnHeight(int height) { return this; }

        public Builder setNavReturnBtnOffsetX(int offsetX) { return this; }

        public Builder setNavText(String text) { return this; }

        public Builder setLogoHeight(int height) { return this; }

        public Builder setNumFieldHeight(int height) { return this; }

        public Builder setNumFieldOffsetY(int offsetY) { return this; }

        public Builder setLogoImgPath(Drawable drawable) { return this; }

        public Builder setLogoWidth(int width) { return this; }

        public Builder setLogoOffsetY(int offsetY) { return this; }

        public Builder setLogBtnHeight(int height) { return this; }

        public Builder setLogBtnWidth(int width) { return this; }

        public Builder setLogBtnText(String text) { return this; }

        public Builder setLogBtnOffsetY(int offsetY) { return this; }

        public Builder setLogBtnTextSize(int size) { return this; }

        public Builder setLogBtnImgPath(Drawable drawable) { return this; }

        public Builder setPrivacySmhHidden(boolean hidden) { return this; }

        public Builder addCustomView(View view, boolean finishOnClick, boolean landscape,
                                     ShanYanCustomInterface listener) { return this; }

        public Builder setStatusBarHidden(boolean hidden) { return this; }

        public Builder setCheckBoxWidth(int width) { return this; }

        public Builder setCheckBoxHeight(int height) { return this; }

        public Builder setAppPrivacyColor(int baseColor, int privacyColor) { return this; }

        public Builder setPrivacyState(boolean checked) { return this; }

        public Builder setCheckedImgPath(Drawable drawable) { return this; }

        public Builder setUncheckedImgPath(Drawable drawable) { return this; }

        public Builder setCheckBoxWH(int width, int height) { return this; }

        public Builder setPrivacyCustomToastText(String text) { return this; }

        public Builder setPrivacyOffsetXY(int offsetX, int offsetBottomY) { return this; }

        public Builder setPrivacyTextSize(int size) { return this; }

        public Builder setAppPrivacyOne(String name, String url) { return this; }

        public Builder setAppPrivacyTwo(String name, String url) { return this; }

        public Builder setPrivacyText(String before, String afterOperator, String between, String afterOne,
                                      String end) { return this; }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}
