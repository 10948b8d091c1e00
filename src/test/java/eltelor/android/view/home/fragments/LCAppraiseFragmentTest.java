package eltelor.android.view.home.fragments;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import eltelor.android.view.BackendRule;
import eltelor.android.view.R;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.widget.NoScrollListView;
import eltelor.android.view.widget.ThumbUpDialog;
import eltelor.android.view.widget.pulltorefresh.PullToRefreshScrollView;

import static eltelor.android.view.home.HomeTabControllerTest.clickable;
import static eltelor.android.view.home.HomeTabControllerTest.find;
import static eltelor.android.view.home.HomeTabControllerTest.pointAppAtBackend;
import static eltelor.android.view.home.HomeViewControllerTest.signIn;
import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The reviews tab (口碑): the city's reviews a page at a time, a thumb-up, its animation and the reminder to turn notifications on, and the empty page of a brand nobody reviewed. */
@RunWith(RobolectricTestRunner.class)
public class LCAppraiseFragmentTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void reviewsTabPagesThumbsUpAndShowsTheEmptyPage() throws Exception {
        pointAppAtBackend(backend);
        signIn(backend, "13600136000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // the reviews tab comes with the backend's tab bar
        idleUntil(() -> find(main.getWindow().getDecorView(), "口碑") != null);
        Thread.sleep(250); // the tab bar ignores a tap within 200 ms (wall clock) of the last one
        clickable(find(main.getWindow().getDecorView(), "口碑")).performClick();
        // The reviews fragment and its view exist only after the tab is shown.
        idleUntil(() -> main.getAppraiseFragment() != null && main.getAppraiseFragment().getView() != null);
        View reviews = main.getAppraiseFragment().getView();
        NoScrollListView list = reviews.findViewById(R.id.lcappraise_list);

        // Shanghai has eleven reviews: ten on the first page, the eleventh after a pull at the end, then no more
        idleUntil(() -> list.getChildCount() == 10);
        // Pulled up at the end of the list, so the next page loads.
        pull(reviews.findViewById(R.id.lcappraise_content), true);
        idleUntil(() -> list.getChildCount() == 11);
        pull(reviews.findViewById(R.id.lcappraise_content), true);
        // A third pull finds no further page and reports it in a toast.
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

        // a thumb-up on the first review counts at the backend: a reload shows it too; with notifications off, it also
        // shows the reminder to turn them on, with its animation
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        TextView thumbs = list.getChildAt(0).findViewById(R.id.thumbupCount);
        // The backend's count before the thumb-up.
        assertEquals("3", thumbs.getText().toString());
        thumbs.performClick();
        // The count changes only after the backend answers.
        idleUntil(() -> "4".contentEquals(thumbs.getText()));
        // get() throws if no ThumbUpDialog was shown, which fails the test.
        Dialog cheer = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ThumbUpDialog).findFirst().get();
        // The reminder is shown as a tagged dialog fragment, and only with notifications off, set
        // above.
        DialogFragment reminder = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tag_notification");
        ImageView animation = reminder.getDialog().findViewById(R.id.iv_show_notifacation);
        // Glide loads the GIF asynchronously.
        idleUntil(() -> animation.getDrawable() instanceof GifDrawable);
        reminder.dismiss();
        // the thumb-up's animation closes itself after two seconds
        idleUntil(() -> !cheer.isShowing());
        pull(reviews.findViewById(R.id.lcappraise_content), false);
        // A different view object for the count means the rows were rebuilt from the reload, not
        // left as they were.
        idleUntil(() -> list.getChildAt(0) != null && list.getChildAt(0).findViewById(R.id.thumbupCount) != thumbs);
        // The reload comes from the backend, so 4 here means the thumb-up was kept there.
        assertEquals("4", ((TextView) list.getChildAt(0).findViewById(R.id.thumbupCount)).getText().toString());

        // the brand filter: nobody reviewed a 别克, so the empty page shows, whose link leads to the reviewing guide
        PopupWindow thumbUp = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); // the "+1" it floated
        reviews.findViewById(R.id.appraise_service_brand_rl).performClick();
        // The latest popup is still the "+1"; waits until the brand list replaces it.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != thumbUp);
        PopupWindow brands = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Brands load asynchronously.
        idleUntil(() -> find(brands.getContentView(), "别克") != null);
        clickable(find(brands.getContentView(), "别克")).performClick();
        idleUntil(() -> reviews.findViewById(R.id.emptyAppraiseView).getVisibility() == View.VISIBLE);
        assertEquals("别克", ((TextView) reviews.findViewById(R.id.appraise_service_brand_tv)).getText().toString());
        reviews.findViewById(R.id.goToWebAppraiseTv).performClick();
        // Peek leaves the intent in place for the next line to take.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("file://local/webapp/index.html#order/strategy", shadowOf(main).getNextStartedActivity().getStringExtra("lcb_extra_load_url"));
    }

    /** A finger drags the list past its end (up: to load the next page) or its top (down: to reload) and lets go. */
    private static void pull(PullToRefreshScrollView pull, boolean up) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the last pull's spinner is gone
        ScrollView scroll = pull.getRefreshableView();
        // Scrolls to the bottom (scrollTo clamps past the end) or to the top, so the drag starts
        // at the edge the pull needs.
        scroll.scrollTo(0, up ? scroll.getChildAt(0).getHeight() : 0);
        // All events share one down time, as events of a single gesture do.
        long now = SystemClock.uptimeMillis();
        // Y values for a pull up: 250, 150, 30, 30, a 220 px drag upward; for a pull down, 280
        // minus each gives 30, 130, 250, 250, the same 220 px downward.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 250}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_UP, 30}};
        for (int[] move : moves) {
            // X stays at 100 and the meta state is 0; only Y changes.
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 100, up ? move[1] : 280 - move[1], 0));
        }
        // Lets the release start the load or reload it posts.
        ShadowLooper.idleMainLooper();
    }
}
