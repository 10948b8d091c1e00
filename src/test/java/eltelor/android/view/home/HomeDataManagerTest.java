package eltelor.android.view.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;

import eltelor.android.view.BackendRule;
import eltelor.android.view.R;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.manager.HomeDataManager;
import eltelor.android.view.home.dialogs.LCBHomeAdvDialog;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.splash.StartAdsIntentService;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.PrefsHelper;

import static eltelor.android.view.home.HomeTabControllerTest.clickable;
import static eltelor.android.view.home.HomeTabControllerTest.find;
import static eltelor.android.view.home.HomeTabControllerTest.pointAppAtBackend;
import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's showcase blocks (icons, banner, popup and start ads) as the backend answers the positions the tab asks for, and the rules the blocks are read by. */
@RunWith(RobolectricTestRunner.class)
public class HomeDataManagerTest {

    /**
     * One backend serves every test in the class.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void homeTabShowsItsBannerAndModulesAndCachesTheStartAdImage() throws Exception {
        // The app must point at the backend before MainActivity is built, or its first requests go
        // elsewhere.
        pointAppAtBackend(backend);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();

        // the module icons (186): a tap opens the module's page
        idleUntil(() -> find(main.getWindow().getDecorView(), "洗车") != null);
        clickable(find(main.getWindow().getDecorView(), "洗车")).performClick();
        // peek waits without consuming; the get below consumes, so later checks see only newer
        // starts.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("file://local/wash/index.html", shadowOf(main).getNextStartedActivity().getStringExtra("lcb_extra_load_url"));
        // more than 15 of them: the first 14 and 全部, which opens all services
        View modules = main.findViewById(R.id.mainModule);
        // 充电 sits past the fourteenth module, so the grid does not show it.
        assertNull(find(modules, "充电"));
        clickable(find(modules, "全部")).performClick();
        assertEquals(LCBAllServicesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the banner (153): its page opens the banner's link
        View banner = main.findViewById(R.id.bannerview);
        // The banner's pages appear after its data arrives; the first view with a click listener
        // is a page.
        idleUntil(() -> firstClickable(banner) != null);
        firstClickable(banner).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("file://local/maintain/index.html", shadowOf(main).getNextStartedActivity().getStringExtra("lcb_extra_load_url"));

        // the popup ad (24), shown once: a tap opens its page
        idleUntil(() -> popupAd(main) != null && popupAd(main).getDialog().isShowing());
        popupAd(main).getDialog().findViewById(R.id.adv_image).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("file://local/webapp/index.html#activity/spring", shadowOf(main).getNextStartedActivity().getStringExtra("lcb_extra_load_url"));

        // the start ad (25) goes to StartAdsIntentService, which on Wi-Fi caches the ad's image for the next start
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent startAds = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(StartAdsIntentService.class.getName(), startAds.getComponent().getClassName());
        // The connection must be Wi-Fi before the service runs, since it checks the network as it
        // handles the intent.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // handleIntent runs the service's work on the test thread, so its results are ready on the
        // next line.
        Robolectric.buildIntentService(StartAdsIntentService.class, startAds).handleIntent();
        String adUrl = PrefsHelper.getString5(RuntimeEnvironment.getApplication(), "startAdsUrls", "startAdsUrls");
        assertEquals(backend.hostUrl() + "images/start_ad.jpg", adUrl);
        // The cached image is named by the MD5 of its URL plus ".jpg"; a non-empty file shows the
        // download happened.
        assertTrue(new File(AppConstants.AD_IMAGE_DIR, Md5Util.stringMd5(adUrl) + ".jpg").length() > 0);

        // blocks come in the backend's order but show by sequence; the first one's remark is the ad frequency (10 without)
        JSONObject block = new JSONObject("{content:[{title:'b',sequence:2},{title:'a',sequence:1,remark:'4'}]}");
        List<HomeCommonModel> sorted = HomeDataManager.parseHomeCommonList(block);
        assertEquals("a", sorted.get(0).title);
        assertEquals("b", sorted.get(1).title);
        assertEquals(4, HomeDataManager.parseFrequency(block));
        assertEquals(10, HomeDataManager.parseFrequency(new JSONObject("{content:[{title:'c'}]}")));
    }

    /** The home's popup ad (showcase 24), once the main screen has added it. */
    static DialogFragment popupAd(MainActivity main) {
        // Null until the main screen adds the dialog under its class's simple name.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(LCBHomeAdvDialog.class.getSimpleName());
    }

    /**
     * Depth-first, returning the first view, itself included, that has a click listener; null when
     * none has.
     */
    private static View firstClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        // The instanceof check in the loop condition lets leaf views end the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstClickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
