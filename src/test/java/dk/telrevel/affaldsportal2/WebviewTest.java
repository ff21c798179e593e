/*
 * Opens the internal webview module from the drawer and drives its WebView through Robolectric's
 * shadow. Faked page-finished events and JavaScript answers set the buttons, a mailto link goes to
 * a mail app, and back first walks the page history. Ten seconds of looper time bring up the wait
 * dialog or the no-network dialog.
 */
package dk.telrevel.affaldsportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import dk.telrevel.affaldsportal2.activities.MainActivity;
import dk.telrevel.affaldsportal2.fragments.InternalWebviewFragment;
import dk.telrevel.affaldsportal2.fragments.MainFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** J6: the internal webview's buttons from the page config, its back, and its 10 s check. */
public class WebviewTest extends AppTestBase {

    @Test
    public void pageConfigDrivesButtonsAndBackWalksHistory() {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        tapDrawer(activity, "Affaldsguide");
        InternalWebviewFragment page = (InternalWebviewFragment) shown(activity);
        View bar = activity.findViewById(R.id.relativeLayout1);
        assertEquals(View.GONE, page._btnForward.getVisibility());

        // The answer is JSON inside a JSON string literal, which is how evaluateJavascript
        // delivers a string result, so it carries both the outer quotes and the escaped inner
        // quotes.
        pageFinished(page, "\"{\\\"showBackButton\\\":false,\\\"showNextButton\\\":true}\"");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, page._btnForward.getVisibility());
        assertEquals(View.GONE, page._btnBack.getVisibility());
        // This confirms that onPageFinished asks the page for its config.
        assertEquals("MobilePages.getPageConfig();", shadowOf(page._webView).getLastEvaluatedJavascript());

        // A page without MobilePages answers null, which leaves the buttons as they were.
        pageFinished(page, "null");
        assertEquals(View.VISIBLE, page._btnForward.getVisibility());
        pageFinished(page, "\"{\\\"showBackButton\\\":true,\\\"showNextButton\\\":false}\"");
        assertEquals(View.GONE, page._btnForward.getVisibility());
        assertEquals(View.VISIBLE, page._btnBack.getVisibility());
        // Tapping the shown back button runs the page's own back function rather than going back
        // in the WebView.
        page._btnBack.performClick();
        assertEquals("MobilePages.back();", shadowOf(page._webView).getLastEvaluatedJavascript());

        // A mail link on the page opens a mail app.
        assertTrue(shadowOf(page._webView).getWebViewClient().shouldOverrideUrlLoading(page._webView, link("mailto:affald@nordby.dk")));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The user followed a link on the page.
        shadowOf(page._webView).pushEntryToHistory(shadowOf(page._webView).getLastLoadedUrl());
        shadowOf(page._webView).pushEntryToHistory("http://localhost/pages/next");
        activity.onBackPressed();
        assertEquals(1, shadowOf(page._webView).getGoBackInvocations());
        assertSame(page, shown(activity));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    public void afterTenSecondsASlowPageOrNoNetworkIsTold() {
        MainActivity activity = setUpAddress(passWelcome(), "Nordby Kommune", "Skolevej", "Skolevej 1, 9990 Nordby");
        tapDrawer(activity, "Affaldsguide");
        // No page has finished loading here, so after ten seconds the wait dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Vent venligst...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same timeout shows the no-internet title instead.
        shadowOf(network).setActiveNetworkInfo(null);
        tapDrawer(activity, "Affaldsguide");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Har du Internet?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** The page has loaded and its MobilePages.getPageConfig() gave this answer. */
    private static void pageFinished(InternalWebviewFragment page, String answer) {
        ShadowWebView web = shadowOf(page._webView);
        web.getWebViewClient().onPageFinished(page._webView, web.getLastLoadedUrl());
        // This callback belongs to the getPageConfig evaluation that onPageFinished starts, so it
        // can only be called after the line above.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
    }
}
