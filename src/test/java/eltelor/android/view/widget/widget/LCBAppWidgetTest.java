package eltelor.android.view.widget.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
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
    public void shortcutsOpenTheMainScreenOnTheirPage() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(LCBAppWidget.class, R.layout.lcbapp_widget);
        View widget = widgets.getViewFor(id);

        widget.findViewById(R.id.oil).performClick();
        Intent oil = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), oil.getComponent().getClassName());
        assertEquals("file://local/jiayou/index.html", oil.getStringExtra("lcb_extra_push_url"));

        widget.findViewById(R.id.topnews).performClick();
        assertEquals(LCBAppWidget.TOP_NEWS_URL,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("lcb_extra_push_url"));
    }
}
