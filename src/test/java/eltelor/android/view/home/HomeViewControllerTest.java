package eltelor.android.view.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import eltelor.android.view.BackendRule;
import eltelor.android.view.R;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.login.ThirdLoginManager;
import eltelor.android.view.widget.NoScrollListView;

import static eltelor.android.view.home.HomeTabControllerTest.find;
import static eltelor.android.view.home.HomeTabControllerTest.pointAppAtBackend;
import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab of a signed-in user: the my-car card with its entries, the car's maintenance items, the shared orders. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewControllerTest {

    private static final String MOBILE = "13700137000";

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void myCarCardShowsTheDefaultCarItsEntriesAndMaintenanceItemsAndTheCommentsOnce() throws Exception {
        pointAppAtBackend(backend);
        // Signed in before the main screen starts, so the home tab loads as a signed-in user.
        signIn(backend, MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();

        // the user's default car and the card's entries for it (maintenance price, violations, inspection, valuation)
        idleUntil(() -> find(main.findViewById(R.id.headMycar), "奥迪 A4L 2018款 35TFSI") != null);
        RecyclerView entries = main.findViewById(R.id.specialRv);
        // The card's entries load after the car; waiting for the violations label also waits for
        // the row.
        idleUntil(() -> find(entries, "条违章") != null);
        // The count is a sibling of the label under the same parent, at child 0.
        ViewGroup violations = (ViewGroup) find(entries, "条违章").getParent();
        assertEquals("2", ((TextView) violations.getChildAt(0)).getText().toString());
        assertEquals(main.findViewById(R.id.headMycar).getWidth(), entries.getWidth()); // a row across the card
        // each entry opens its page: violations, the RN page 12001
        entries.findContainingItemView(violations).performClick();
        // getNextStartedActivity also removes the intent, so it can be read only once.
        assertEquals("lrn://page/12001", shadowOf(main).getNextStartedActivity().getStringExtra("lcb_extra_load_url"));
        // the maintenance items for the car in this city, under the card
        View myCar = main.findViewById(R.id.myCarView);
        idleUntil(() -> find(myCar, "小保养") != null && find(myCar, "大保养") != null);
        // One more second of main-looper time lets the items be laid out, so their heights are
        // measured.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(find(myCar, "大保养").getHeight() > 0); // laid out, the first item does not take the second's room

        // the shared orders: one page of five, although two requests for page 1 went out on the first show
        NoScrollListView comments = main.findViewById(R.id.comment_list);
        idleUntil(() -> comments.getChildCount() > 0);
        // Two more seconds let the second page-1 response arrive too; were it appended, the list
        // would hold ten.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Five, not ten: the duplicate page-1 response does not add rows.
        assertEquals(5, comments.getChildCount());
    }

    /** Signs the user in by SMS code, as the login page does; the app then holds the user's token, which this returns. */
    public static String signIn(BackendRule backend, String mobile) {
        ThirdLoginManager.getInstance().sendLoginSmsForResult(mobile, "", "", null);
        idleUntil(() -> backend.smsCodeFor(mobile) != null);
        ThirdLoginManager.getInstance().loginWithSms(mobile, backend.smsCodeFor(mobile), new ThirdLoginManager.LoginCallback() {
            public void onSuccess(int status, JSONObject data) {
                // This stores the login result in the app; without it the token checked below
                // stays empty.
                LoginManager.getInstance().handleLoginResult(data);
            }

            // A failed login shows up as the wait for the token below never being met.
            public void onFailure(int status, String message) {
            }
        });
        idleUntil(() -> !LoginCacheHelper.getUserToken().isEmpty());
        return LoginCacheHelper.getUserToken();
    }
}
