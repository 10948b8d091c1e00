package eltelor.android.view.home.fragments;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import eltelor.android.view.BackendRule;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.model.NewsModel;

import static eltelor.android.view.home.HomeTabControllerTest.clickable;
import static eltelor.android.view.home.HomeTabControllerTest.find;
import static eltelor.android.view.home.HomeTabControllerTest.pointAppAtBackend;
import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The news tab (头条) of a new user, from the news host: its rows in the three item layouts, older ones on a pull up at the end. */
@RunWith(RobolectricTestRunner.class)
public class LCNewsFragmentTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void newUserSeesTheNewsAndAPullUpAtTheEndLoadsOlderOnes() {
        pointAppAtBackend(backend);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idleUntil(() -> find(main.getWindow().getDecorView(), "头条") != null);
        clickable(find(main.getWindow().getDecorView(), "头条")).performClick();
        idleUntil(() -> main.getCurrentFragment() instanceof LCNewsFragment);
        LCNewsFragment news = (LCNewsFragment) main.getCurrentFragment();
        // The rows come from the news host over HTTP after the fragment is shown, so the test
        // waits for a non-empty adapter.
        idleUntil(() -> news.adapter != null && news.adapter.getCount() > 0);
        ListView rows = news.listView.getRefreshableView();

        // the 3 top articles, then the 10 newest others; a row of each layout (one picture, large picture, three) binds its title
        assertEquals(13, news.adapter.getCount());
        assertNotNull(find(rows, "油价下周或迎上调"));
        for (int i = 0; i < 3; i++) {
            // Positions 0 to 2 have view types 0 to 2, so each of the first three rows uses a
            // different layout.
            assertEquals(i, news.adapter.getItemViewType(i));
            String title = ((NewsModel) news.adapter.getItem(i)).title;
            // A null convertView makes the adapter build a fresh row, so the title check tests
            // each layout's own binding rather than a recycled view.
            assertNotNull(title, find(news.adapter.getView(i, null, rows), title));
        }

        // at the end of the list a pull up asks for the articles released before the last one shown
        rows.setSelection(rows.getCount() - 1);
        // Lets the selection lay out, so the list really sits at its end before the drag starts.
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        // The drag starts 20 px above the bottom so the down event lands inside the list. For a
        // height of 800 the finger goes 780, then 730, then up to 20, which is an upward pull of
        // 760 px.
        int bottom = news.listView.getHeight() - 20;
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, bottom}, {MotionEvent.ACTION_MOVE, bottom - 50}, {MotionEvent.ACTION_MOVE, 20},
                {MotionEvent.ACTION_UP, 20}}) {
            // Every event carries the same down time t, which makes them one gesture. x stays at
            // 160 throughout.
            news.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, touch[0], 160, touch[1], 0));
        }
        // 13 + the 2 older articles = 15.
        idleUntil(() -> news.adapter.getCount() == 15);
        assertEquals("变速箱油要不要换", ((NewsModel) news.adapter.getItem(13)).title);
        assertEquals("车漆划痕修复指南", ((NewsModel) news.adapter.getItem(14)).title);
    }
}
