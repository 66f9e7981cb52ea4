/*
 * Tracks loading of the help page, shows toasts on start and on success, and records in
 * AppPreferences when the cached page becomes stale. Each page start resets the error flag and the
 * progress. It also schedules a HelpLoadProgressWatcher, which reads and changes these same fields
 * to retry stalled loads.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solnonia.vtlib.preferences.AppPreferences;

import org.joda.time.DateTime;

class HelpWebViewClient extends WebViewClient {

    final MainActivityDrawer drawer;
    boolean errorOccurred = false;
    /**
     * Retry budget that the watcher decrements. onPageStarted does not reset it, so it spans every
     * load this client sees.
     */
    int reloadsLeft = 3;
    /**
     * Highest progress the watcher has observed, in the WebView's 0 to 100 range.
     */
    int lastProgress;

    HelpWebViewClient(MainActivityDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        errorOccurred = false;
        lastProgress = 0;
        Toast.makeText(drawer, "Loading help page", Toast.LENGTH_SHORT).show();
        Handler handler = new Handler();
        // A new Handler and watcher are created on every page start, including the reloads the
        // watcher triggers itself.
        handler.postDelayed(new HelpLoadProgressWatcher(this, view, handler), 10 * 1000);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        errorOccurred = true;
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        errorOccurred = true;
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!errorOccurred) {
            Toast.makeText(drawer, "Help page successfully loaded", Toast.LENGTH_SHORT).show();
            // Stores the start of the next day in milliseconds, so every successful load during
            // one day writes the same value: any hour on day N gives midnight that starts day N+1.
            AppPreferences.setHelpPageLastCacheDate(drawer, DateTime.now().withTimeAtStartOfDay().plusDays(1).getMillis());
        } else {
            // Any error reported during the load stores 0 instead of a future time.
            AppPreferences.setHelpPageLastCacheDate(drawer, 0L);
            Log.e(MainActivityDrawer.TAG, "Error while loading help page");
        }
    }

}
