/*
 * Checks the 4S-shop list two ways against the same test backend. The first test calls the
 * shop-list endpoint directly and drives ShopFilter's parsing, brand filtering, cross-brand check
 * and sorting on the parsed shops and on hand-built ones. The second opens MainActivity on the 4S
 * tab and repeats the brand choice and the discount sort through the real popups and list rows. It
 * ends by tapping a shop row and checking the page URL it opens, then checking the home tab.
 */
package eltelor.android.view.home.shop;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.home.fragments.LC4SServiceFragment;
import eltelor.android.view.home.fragments.LCHomeFragment;
import eltelor.android.view.model.ShopInfo;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.widget.pulltorefresh.PullToRefreshListView;
import eltelor.android.view.widget.pulltorefresh.SmallRefreshListView;

import static eltelor.android.view.home.HomeTabControllerTest.find;
import static eltelor.android.view.home.HomeTabControllerTest.pointAppAtBackend;
import static eltelor.android.view.home.HomeTabControllerTest.tab;
import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 4S-shop tab's brand filter and sort, on the shops the backend lists for a city. */
@RunWith(RobolectricTestRunner.class)
public class ShopFilterTest {

    /**
     * Sort codes handed to filterAndSort: 1 keeps the recommended order, 2 orders by lowest
     * discount.
     */
    private static final int SORT_RECOMMEND = 1;
    private static final int SORT_DISCOUNT = 2;

    /**
     * One test backend per class, shared by both tests; the shops, brands and tab bar they expect
     * come from it.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void shopsOfTheBrandComeFirstThenCrossBrandShopsAndSortByDiscount() throws Exception {
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        final AtomicReference<JSONObject> response = new AtomicReference<>();
        final CountDownLatch answered = new CountDownLatch(1);
        // The post answers on a background thread, so the result comes back through an
        // AtomicReference and a one-count latch rather than a return value.
        HttpClient.getInstance().post(AppSession.getInstance().getSoaUrl() + "shop/getServiceNetList",
                new JSONObject().put("cityId", 10201).toString(), new JsonResponseCallback() {
                    @Override
                    protected void onData(JSONObject data) {
                        response.set(data);
                        answered.countDown();
                    }

                    @Override
                    protected void onError(String msg) {
                        // An error also counts down, so the wait ends at once instead of running
                        // to its timeout; response then stays null.
                        answered.countDown();
                    }
                });
        // Only proves some answer came within 10 s; an error answer shows up at the next
        // assertions.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        List<ShopInfo> shops = ShopFilter.getInstance().parseShops(response.get());
        // The shop names serve as the failure message, so a wrong count shows which shops were
        // parsed.
        assertEquals(names(shops), 2, shops.size());

        // brand type 11: 浦东 sells it, 徐汇 only repairs it (cross brand); by discount 徐汇 (8.8) comes before 浦东 (9.5)
        assertEquals("[上海浦东4S店, 上海徐汇4S店]", names(ShopFilter.getInstance().filterAndSort(shops, "11", SORT_RECOMMEND)));
        // The discount sort puts the lower value first: 8.8 comes before 9.5.
        assertEquals("[上海徐汇4S店, 上海浦东4S店]", names(ShopFilter.getInstance().filterAndSort(shops, "11", SORT_DISCOUNT)));
        // Index 1 of the parsed list is 徐汇, which only repairs brand 11, so it is cross-brand
        // only; 浦东 at index 0 sells it.
        assertTrue(ShopFilter.getInstance().isCrossBrandOnly(shops.get(1), "11"));
        assertFalse(ShopFilter.getInstance().isCrossBrandOnly(shops.get(0), "11"));
        // Brand 31 is carried by 徐汇 alone, brand 9 by neither shop, and an empty brand id filters
        // nothing, so both shops stay.
        assertEquals("[上海徐汇4S店]", names(ShopFilter.getInstance().filterAndSort(shops, "31", SORT_RECOMMEND)));
        assertEquals("[]", names(ShopFilter.getInstance().filterAndSort(shops, "9", SORT_RECOMMEND)));
        assertEquals(2, ShopFilter.getInstance().filterAndSort(shops, "", SORT_RECOMMEND).size());

        // a shop without a discount goes last and leaves the others in discount order
        List<ShopInfo> mixed = new ArrayList<>();
        // Each pair is a shop name and its lowest discount; B's empty discount is the case of a
        // shop with none.
        for (String[] shop : new String[][]{{"A", "9.5"}, {"B", ""}, {"C", "8.8"}}) {
            mixed.add(new ShopInfo(new JSONObject().put("storeNickName", shop[0]).put("discountValueMin", shop[1])));
        }
        // Traced: C at 8.8 and A at 9.5 keep discount order, and B, with no discount, goes after
        // both.
        assertEquals("[C, A, B]", names(ShopFilter.getInstance().filterAndSort(mixed, "", SORT_DISCOUNT)));
    }

    @Test
    public void fourSTabListsTheCityShopsFiltersThemByBrandSortsThemAndOpensOne() throws Exception {
        pointAppAtBackend(backend);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("lcb_extra_push_url", "native://page/10018")).setup().get();
        idleUntil(() -> main.getCurrentFragment() instanceof LC4SServiceFragment);
        View tab = main.getCurrentFragment().getView();
        ListView rows = ((PullToRefreshListView) tab.findViewById(R.id.shop_list)).getRefreshableView();
        // row 0 is the pull header; each shop's row shows its logo through Universal-Image-Loader
        idleUntil(() -> find(rows, "上海浦东4S店") != null && find(rows, "上海徐汇4S店") != null);

        // brand 奥迪, then its 一汽-大众奥迪 car: 浦东 sells it, 徐汇 only repairs it and says so
        tab.findViewById(R.id.select_brand).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow brands = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The brand popup is a two-level picker: a brand in first_list fills second_list with that
        // brand's cars.
        ListView first = ((SmallRefreshListView) brands.getContentView().findViewById(R.id.first_list)).getRefreshableView();
        // Waiting for more than two entries makes sure position 2 exists before it is clicked.
        idleUntil(() -> first.getAdapter() != null && first.getAdapter().getCount() > 2);
        first.performItemClick(null, 2, 0);
        ListView second = ((SmallRefreshListView) brands.getContentView().findViewById(R.id.second_list)).getRefreshableView();
        idleUntil(() -> second.getAdapter().getCount() > 2);
        second.performItemClick(null, 2, 0);
        // The popup closes by itself once a car is picked; the list reloads for that brand
        // afterwards.
        idleUntil(() -> !brands.isShowing());
        idleUntil(() -> find(rows, "service cross brand 一汽-大众奥迪") != null);
        // With the brand chosen and the default order, the shop that sells it stays first.
        assertEquals("上海浦东4S店", ((ShopInfo) rows.getItemAtPosition(1)).storeNickName);

        // sorted by discount, 徐汇 (8.8) comes first; a tap opens its page for the chosen brand
        tab.findViewById(R.id.recommend_sort).performClick();
        // The sort button opens a new popup; waiting until the latest popup is no longer the brand
        // one keeps the old popup from being used.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != brands);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sortByDiscount).performClick();
        idleUntil(() -> "上海徐汇4S店".equals(((ShopInfo) rows.getItemAtPosition(1)).storeNickName));
        // Position 1 is the first shop row, 徐汇 after the discount sort, so its id and the chosen
        // brand go into the page URL.
        rows.performItemClick(null, 1, 0);
        // peekNextStartedActivity waits without using the intent up; getNextStartedActivity then
        // takes it for the check.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("lrn://page/10020?id=102&brandId=11&brandName=一汽-大众奥迪",
                shadowOf(main).getNextStartedActivity().getStringExtra("lcb_extra_load_url"));

        // the home tab, once tapped, stays when the backend's tab bar replaces the defaults: the pushed tab is not chosen again
        tab(main, "home tab home").performClick();
        // "口碑" shows only once the backend's tab bar has replaced the default one.
        idleUntil(() -> find(main.getWindow().getDecorView(), "口碑") != null);
        // Runs whatever the tab-bar change posted, so a late switch back to the pushed tab would
        // show in the check below.
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof LCHomeFragment);
    }

    /**
     * Joins the shops' storeNickName values in list order in List.toString form, e.g. "[A, B]", or
     * "[]" for no shops.
     */
    private static String names(List<ShopInfo> shops) {
        List<String> names = new ArrayList<>();
        for (ShopInfo shop : shops) {
            names.add(shop.storeNickName);
        }
        return names.toString();
    }
}
