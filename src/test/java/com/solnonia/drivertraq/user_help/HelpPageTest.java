/*
 * Opens the user help screen and drives its WebViewClient by hand, since Robolectric's WebView
 * records the requested URL without loading it. The test checks the refresh spinner during a load,
 * the retry panel after a load error, and recovery after a retry.
 */
package com.solnonia.drivertraq.user_help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpPageTest {

    @Test
    public void theHelpPageLoadsAndAFailedLoadOffersARetry() {
        TestSession.loginDriver();
        Activity help = TestSession.start(new Intent(RuntimeEnvironment.getApplication(), UserHelpActivity.class));
        View root = help.findViewById(android.R.id.content);
        SwipeRefreshLayout refresh = root.findViewById(ViewIds.webViewPlaceholder);
        // The WebView is taken as the refresh layout's last child.
        WebView web = (WebView) refresh.getChildAt(refresh.getChildCount() - 1);
        // If the match fails, the assertion message shows the actual URL. The query must end with
        // a primaryColor of six uppercase hex digits.
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().matches("http://127\\.0\\.0\\.1:18080/help\\?primaryColor=[0-9A-F]{6}"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The callbacks are called in the order a failed load produces them: start, then error,
        // then finish.
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertTrue(refresh.isRefreshing());
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.llRetryWebView).getVisibility());
        assertEquals(View.GONE, refresh.getVisibility());

        root.findViewById(ViewIds.btnRetry).performClick();
        // After a retry, a load that finishes without an error hides the retry panel and stops the
        // spinner.
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, root.findViewById(ViewIds.llRetryWebView).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(!refresh.isRefreshing());
    }
}
