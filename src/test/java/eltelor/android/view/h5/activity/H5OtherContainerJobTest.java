/*
 * Robolectric tests of the web container used for online payment, driven through its WebView's
 * clients much as a page would drive it. The first test builds an order page, records it on
 * BaseApplication as the page to return to, and starts the container from it. It then hands the
 * container's WebViewClient a payresult scheme URL and expects the container to finish while the
 * order page loads the returned URL. The second test checks that a geolocation prompt answers only
 * after the user taps OK in a dialog, and grants the location for this visit without retaining it.
 */
package eltelor.android.view.h5.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eltelor.android.view.base.BaseApplication;

import static eltelor.android.view.home.HomeTabControllerTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The online-payment web page: it loads the cashier page and hands the pay result back to the page that paid. */
@RunWith(RobolectricTestRunner.class)
public class H5OtherContainerJobTest {

    @Test
    public void payResultClosesThePaymentPageAndLoadsTheResultInThePageThatPaid() {
        Intent orderIntent = new Intent(RuntimeEnvironment.getApplication(), NewWebViewActivity.class)
                .putExtra("lcb_extra_load_url", "https://m.carshop.example/order/confirm?id=31");
        NewWebViewActivity orderPage = Robolectric.buildActivity(NewWebViewActivity.class, orderIntent).setup().get();
        // Idle the main looper so work posted during setup, such as the first page load, runs
        // before the next step.
        ShadowLooper.idleMainLooper();
        // payment.select remembers the page to return to
        BaseApplication.getInstance().setReturnActivity(orderPage);

        // Under Robolectric, start only records an intent; the container is then built from
        // getNextStartedActivity, so these two steps must stay in this order.
        H5OtherContainer.start(orderPage, "https://pay.carshop.example/cashier?order=31", "", Boolean.FALSE, false);
        Intent payIntent = shadowOf(orderPage).getNextStartedActivity();
        H5OtherContainer payment = Robolectric.buildActivity(H5OtherContainer.class, payIntent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("https://pay.carshop.example/cashier?order=31",
                shadowOf(payment.fragment.webView).getLastLoadedUrl());

        String resultUrl = "https://m.carshop.example/order/result?id=31";
        // Uri.encode keeps the result URL's own "?" and "=" from splitting the outer query; the
        // assert at the end compares against the raw resultUrl, so the container must decode it
        // back.
        boolean handled = shadowOf(payment.fragment.webView).getWebViewClient().shouldOverrideUrlLoading(
                payment.fragment.webView, "ccwvjbscheme://payresult?returnUrl=" + Uri.encode(resultUrl));
        ShadowLooper.idleMainLooper();
        // A false return means the client reports that it did not override the load, even though
        // it finished the container and redirected the order page.
        assertFalse(handled);
        assertTrue(payment.isFinishing());
        assertFalse(orderPage.isFinishing());
        // The result loads in the order page's current fragment, not in the payment container that
        // received it.
        assertEquals(resultUrl, shadowOf(orderPage.currentFragment.webView).getLastLoadedUrl());
    }

    @Test
    public void aPageAskingForTheLocationGetsItForThisVisitOnlyWhenTheUserAllows() {
        H5OtherContainer payment = Robolectric.buildActivity(H5OtherContainer.class,
                new Intent(RuntimeEnvironment.getApplication(), H5OtherContainer.class)
                        .putExtra(H5OtherContainer.DEFAULT_URL, "https://pay.carshop.example/cashier?order=32")).setup().get();
        List<String> answers = new ArrayList<>();
        // The callback records each answer as one string, so the final assert checks origin, allow
        // and retain together and shows there was exactly one answer.
        shadowOf(payment.fragment.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://pay.carshop.example/",
                (origin, allow, retain) -> answers.add(origin + " allow=" + allow + " retain=" + retain));
        // No answer yet: the prompt only shows a dialog and waits for the user.
        assertTrue(answers.isEmpty());
        // The OK button is found by its text in the dialog's decor view, using the home tests'
        // find helper.
        View allow = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), payment.getString(android.R.string.ok));
        allow.performClick();
        // retain=false means the grant holds for this visit only.
        assertEquals(Arrays.asList("https://pay.carshop.example/ allow=true retain=false"), answers);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
