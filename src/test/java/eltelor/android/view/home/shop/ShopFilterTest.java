package eltelor.android.view.home.shop;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.model.ShopInfo;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The 4S-shop tab's brand filter and sort, on the shops the backend lists for a city. */
@RunWith(RobolectricTestRunner.class)
public class ShopFilterTest {

    private static final int SORT_RECOMMEND = 1;
    private static final int SORT_DISCOUNT = 2;

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void shopsOfTheBrandComeFirstThenCrossBrandShopsAndSortByDiscount() throws Exception {
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        final AtomicReference<JSONObject> response = new AtomicReference<>();
        final CountDownLatch answered = new CountDownLatch(1);
        HttpClient.getInstance().post(AppSession.getInstance().getSoaUrl() + "shop/getServiceNetList",
                new JSONObject().put("cityId", 321).toString(), new JsonResponseCallback() {
                    @Override
                    protected void onData(JSONObject data) {
                        response.set(data);
                        answered.countDown();
                    }

                    @Override
                    protected void onError(String msg) {
                        answered.countDown();
                    }
                });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        List<ShopInfo> shops = ShopFilter.getInstance().parseShops(response.get());
        assertEquals(names(shops), 2, shops.size());

        // brand 1: 浦东 sells it, 徐汇 only repairs it (cross brand); by discount 徐汇 (8.8) comes before 浦东 (9.5)
        assertEquals("[上海浦东4S店, 上海徐汇4S店]", names(ShopFilter.getInstance().filterAndSort(shops, "1", SORT_RECOMMEND)));
        assertEquals("[上海徐汇4S店, 上海浦东4S店]", names(ShopFilter.getInstance().filterAndSort(shops, "1", SORT_DISCOUNT)));
        assertTrue(ShopFilter.getInstance().isCrossBrandOnly(shops.get(1), "1"));
        assertFalse(ShopFilter.getInstance().isCrossBrandOnly(shops.get(0), "1"));
        assertEquals("[上海徐汇4S店]", names(ShopFilter.getInstance().filterAndSort(shops, "3", SORT_RECOMMEND)));
        assertEquals("[]", names(ShopFilter.getInstance().filterAndSort(shops, "9", SORT_RECOMMEND)));
        assertEquals(2, ShopFilter.getInstance().filterAndSort(shops, "", SORT_RECOMMEND).size());
    }

    private static String names(List<ShopInfo> shops) {
        List<String> names = new ArrayList<>();
        for (ShopInfo shop : shops) {
            names.add(shop.storeNickName);
        }
        return names.toString();
    }
}
