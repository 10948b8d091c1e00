/*
 * Finds the widget's provider XML through the receiver's meta-data and checks that its
 * initialLayout is lcbapp_widget. It then creates a widget from that layout with
 * ShadowAppWidgetManager. It clicks two shortcuts, each of which must start MainActivity with its
 * page URL in lcb_extra_push_url.
 */
package eltelor.android.view.widget.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import eltelor.android.view.R;
import eltelor.android.view.h5.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget: each shortcut opens the main screen on its page. */
@RunWith(RobolectricTestRunner.class)
public class LCBAppWidgetTest {

    @Test
    public void shortcutsOpenTheMainScreenOnTheirPage() throws Exception {
        // the launcher adds the widget with the layout its provider file (the receiver's meta-data) names
        Bundle meta = RuntimeEnvironment.getApplication().getPackageManager().getReceiverInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), LCBAppWidget.class), PackageManager.GET_META_DATA).metaData;
        // The provider meta-data entry holds the resource id of the XML file.
        XmlResourceParser provider = RuntimeEnvironment.getApplication().getResources()
                .getXml(meta.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Skips the start-of-document event and any other non-tag events until the root element is
        // reached.
        while (provider.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("appwidget-provider", provider.getName());
        // Reads the attribute in the android namespace, with 0 as the result if it is absent,
        // which would fail the next assertion.
        int layout = provider.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        assertEquals(R.layout.lcbapp_widget, layout);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Creates a widget instance for the provider class with that layout; getViewFor returns
        // the view whose click handlers are exercised below.
        int id = widgets.createWidget(LCBAppWidget.class, layout);
        View widget = widgets.getViewFor(id);

        widget.findViewById(R.id.oil).performClick();
        Intent oil = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), oil.getComponent().getClassName());
        // The shortcut opens a page bundled locally through a file URL rather than a remote
        // address.
        assertEquals("file://local/jiayou/index.html", oil.getStringExtra("lcb_extra_push_url"));

        widget.findViewById(R.id.topnews).performClick();
        // The top-news shortcut's URL must match the widget's own TOP_NEWS_URL constant.
        assertEquals(LCBAppWidget.TOP_NEWS_URL,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("lcb_extra_push_url"));
    }
}
