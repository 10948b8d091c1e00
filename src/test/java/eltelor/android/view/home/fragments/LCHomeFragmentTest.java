package eltelor.android.view.home.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eltelor.android.view.BackendRule;
import eltelor.android.view.R;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.home.LCSelectCityActivity;

import static eltelor.android.view.home.HomeTabControllerTest.find;
import static eltelor.android.view.home.HomeTabControllerTest.pointAppAtBackend;
import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home after a city is picked from its city list: where the city's main service is open, the brands serviced there
 * and its maintenance items; where it is not, news articles in place of both.
 */
@RunWith(RobolectricTestRunner.class)
public class LCHomeFragmentTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aCityPickedFromTheListShowsItsHome() {
        // Points the app at this class's backend before setup(), because setup() takes
        // MainActivity through create, start and resume, and the home starts loading there.
        pointAppAtBackend(backend);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // These views are looked up once and checked after each pick, so the home has to keep the
        // same view objects across the restart in pick(). If it built new ones, these checks would
        // read stale views and idleUntil would time out.
        View brands = home.get().findViewById(R.id.carBrandListView);
        View articles = home.get().findViewById(R.id.articleLayout);
        View maintenance = home.get().findViewById(R.id.car_maintaince);

        pick(home, 0); // 江苏 -> 南京, open
        // All four conditions are awaited together because the brands, the article switch and the
        // maintenance items each arrive from their own backend answer.
        idleUntil(() -> brands.getVisibility() == View.VISIBLE && articles.getVisibility() == View.GONE
                && find(maintenance, "小保养") != null && maintenance.isShown());
        assertEquals("南京", ((TextView) home.get().findViewById(R.id.text_city)).getText().toString());
        // 南京 services 3 brands on this backend, so there are 3 grid cells.
        assertEquals(3, ((GridView) brands.findViewById(R.id.id_gridview)).getAdapter().getCount());

        pick(home, 1); // 江苏 -> 苏州, not open: no maintenance items of the city before
        // The wait is on the article's title as well as on visibility, so the assertions below run
        // only once 苏州's articles are bound.
        idleUntil(() -> find(articles, "油价下周或迎上调") != null && articles.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, brands.getVisibility());
        assertFalse(maintenance.isShown());
        // each article in the layout of its own preview: the second with a large picture, the third with three
        assertTrue(articles.findViewById(R.id.item2).findViewById(R.id.large_image).isShown());
        assertTrue(articles.findViewById(R.id.item3).findViewById(R.id.image1).isShown());
    }

    /** Taps the home's city, picks the city of 江苏 at the given row and comes back to the home. */
    private static void pick(ActivityController<MainActivity> home, int city) {
        home.get().findViewById(R.id.layout_city).performClick();
        Intent picker = shadowOf(home.get()).getNextStartedActivity();
        // Pausing and stopping the home here mirrors the picker covering it. The restart in the
        // last step then goes through the same lifecycle as a return from another activity.
        home.pause().stop();
        LCSelectCityActivity cities = Robolectric.buildActivity(LCSelectCityActivity.class, picker).setup().get();
        ListView provinces = (ListView) cities.findViewById(R.id.listview);
        // The count must be exactly 4 before row 1 can be taken as 江苏: the header, then 江苏 and 上海,
        // then the footer.
        idleUntil(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 4); // header, 江苏, 上海, footer
        shadowOf(provinces).performItemClick(1);
        // city is a row in 江苏's city list. The test uses 0 for 南京 and 1 for 苏州.
        shadowOf((ListView) cities.findViewById(R.id.cityList)).performItemClick(city);
        home.restart().start().resume();
    }
}
