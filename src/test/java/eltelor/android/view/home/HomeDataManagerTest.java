package eltelor.android.view.home;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.h5.manager.HomeDataManager;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The home tab's showcase blocks as the backend answers them, and the rules the blocks are read by. */
@RunWith(RobolectricTestRunner.class)
public class HomeDataManagerTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void showcaseBlocksAreReadSortedWithTheirAdFrequency() throws Exception {
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        final AtomicReference<JSONObject> showcase = new AtomicReference<>();
        final CountDownLatch answered = new CountDownLatch(1);
        HomeDataManager.getInstance().fetchShowcaseModules(new HomeDataManager.OnHomeDataCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                showcase.set(result);
                answered.countDown();
            }

            @Override
            public void onError() {
                answered.countDown();
            }
        });
        for (int i = 0; i < 50 && answered.getCount() > 0; i++) {
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(200);
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).idle();
        }
        assertNotNull(showcase.get());
        List<HomeCommonModel> maintain = HomeDataManager.parseHomeCommonList(showcase.get().optJSONObject("20"));
        assertEquals(1, maintain.size());
        assertEquals("保养", maintain.get(0).title);
        assertEquals("file://local/maintain/index.html", maintain.get(0).absoluteUrl);
        // a block without a remark inserts a feed ad every 10 comments
        assertEquals(10, HomeDataManager.parseFrequency(showcase.get().optJSONObject("20")));
        // a position the backend has nothing for gives no block
        assertEquals(0, HomeDataManager.parseHomeCommonList(showcase.get().optJSONObject("15")).size());
        assertNull(HomeDataManager.parseModuleConfig(showcase.get().optJSONObject("15")));

        // blocks come in the backend's order but show by sequence; the first one's remark is the ad frequency
        JSONObject block = new JSONObject("{content:[{title:'b',sequence:2},{title:'a',sequence:1,remark:'4'}]}");
        List<HomeCommonModel> sorted = HomeDataManager.parseHomeCommonList(block);
        assertEquals("a", sorted.get(0).title);
        assertEquals("b", sorted.get(1).title);
        assertEquals(4, HomeDataManager.parseFrequency(block));
    }
}
