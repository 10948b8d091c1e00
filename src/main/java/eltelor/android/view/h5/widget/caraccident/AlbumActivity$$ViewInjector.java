/*
 * Copies three views of the album screen into AlbumActivity's fields: inject looks each one up by
 * id in source and casts it to the field's type, while reset sets the same three fields back to
 * null.
 */
package eltelor.android.view.h5.widget.caraccident;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

import eltelor.android.view.h5.widget.PagerSlidingTabStrip;

public class AlbumActivity$$ViewInjector<T extends AlbumActivity> implements ButterKnife$Injector<T> {
    @Override
    public void inject(ButterKnife$Finder finder, T target, Object source) {
        // findRequiredView fails when the id is absent, and the quoted field name goes into that
        // error message.
        target.tabStrip = (PagerSlidingTabStrip) finder.castView((View) finder.findRequiredView(source, 2131361912, "field 'tab'"), 2131361912, "field 'tab'");
        target.pager = (ViewPager) finder.castView((View) finder.findRequiredView(source, 2131361913, "field 'pager'"), 2131361913, "field 'pager'");
        target.noDataTips = (TextView) finder.castView((View) finder.findRequiredView(source, 2131361914, "field 'nodata_tips'"), 2131361914, "field 'nodata_tips'");
    }

    public void reset(T target) {
        target.tabStrip = null;
        target.pager = null;
        target.noDataTips = null;
    }
}
