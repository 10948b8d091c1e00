/*
 * Opens the city picker with 上海 as the current city and waits for the backend's provinces to load.
 * It then picks the first province and that province's first city. The test checks that an
 * observer on CityChangeNotifier receives exactly that city as name/code and that the picker is
 * finishing. The observer is added before the activity is built, so a notification sent during
 * setup or the click cannot be missed.
 */
package eltelor.android.view.home;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.h5.plugin.CityChangeNotifier;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.utils.PrefsHelper;

import static eltelor.android.view.home.HomeTabControllerTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** City picker: the backend's service cities by province, hot cities above; choosing one tells the observers and closes. */
@RunWith(RobolectricTestRunner.class)
public class LCSelectCityActivityTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void choosingACityOfAProvinceNotifiesTheCityAndCloses() {
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        // Collects every notification; the final toString comparison therefore also proves there
        // was exactly one.
        final List<String> chosen = new ArrayList<>();
        CityChangeNotifier.getInstance().addObserver(new CityChangeNotifier.CityChangeObserver() {
            @Override
            public void onCityChanged(CityInfo cityInfo) {
                chosen.add(cityInfo.name + "/" + cityInfo.code);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LCSelectCityActivity.class)
                .putExtra(LCSelectCityActivity.EXTRA_CURRENT_CITY, "上海");
        LCSelectCityActivity activity = Robolectric.buildActivity(LCSelectCityActivity.class, intent).setup().get();
        ListView provinces = (ListView) activity.findViewById(R.id.listview);
        // Loops until the adapter exists and has at least three rows, bounded at 50 rounds of up
        // to 200 ms of polling each.
        for (int i = 0; i < 50 && (provinces.getAdapter() == null || provinces.getAdapter().getCount() < 3); i++) {
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // header + 江苏 (J) + 上海 (S) + footer
        assertNotNull(provinces.getAdapter());
        assertEquals(4, provinces.getAdapter().getCount());

        // Position 1 skips the header row, so this taps 江苏, which fills the city list with that
        // province's cities.
        shadowOf(provinces).performItemClick(1);
        ListView cities = (ListView) activity.findViewById(R.id.cityList);
        // The tapped province has two cities.
        assertEquals(2, cities.getAdapter().getCount());
        // laid out: the hot cities above the provinces, a tap away, and the province's cities beside them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // find matches a TextView whose text equals 上海 exactly, searched only inside the
        // hot-cities list.
        TextView hotCity = (TextView) find(activity.findViewById(R.id.hotCitiesList), "上海");
        assertTrue(hotCity.getWidth() > 0 && hotCity.hasOnClickListeners());
        TextView city = (TextView) cities.getChildAt(0).findViewById(R.id.cityTextView);
        assertEquals("南京", city.getText().toString());
        assertTrue(city.getWidth() > 0 && city.getHeight() > 0);
        // No looper idle follows, so the assertions below read state that was set during the click
        // itself.
        shadowOf(cities).performItemClick(0);

        assertEquals("[南京/315]", chosen.toString());
        // isFinishing turns true once finish() has run, before the activity is destroyed.
        assertTrue(activity.isFinishing());
    }
}
