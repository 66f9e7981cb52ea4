/*
 * Polls a loading help WebView every 10 seconds and shares progress, error and retry state with
 * HelpWebViewClient. While progress keeps rising it reschedules itself. A poll with no gain marks
 * an error and reloads, or stops loading once the retry budget runs out.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

class HelpLoadProgressWatcher implements Runnable {
    final HelpWebViewClient helpClient;
    final WebView webView;
    final Handler handler;

    HelpLoadProgressWatcher(HelpWebViewClient helpClient, WebView webView, Handler handler) {
        this.helpClient = helpClient;
        this.webView = webView;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Example: progress 40, then still 40 ten seconds later, counts as stalled. reloadsLeft
        // drops from 3 to 2, and the page reloads.
        if (webView.getProgress() > helpClient.lastProgress) {
            helpClient.lastProgress = webView.getProgress();
            handler.postDelayed(this, 10 * 1000); // call again after 10 sec
        } else {
            handler.removeCallbacks(this);
            helpClient.errorOccurred = true;
            helpClient.reloadsLeft--;
            if (helpClient.reloadsLeft > 0) {
                webView.reload();
                Log.e(MainActivityDrawer.TAG, "Request takes too long... reload WebView");
            } else {
                webView.stopLoading();
                Log.e(MainActivityDrawer.TAG, "Requests takes too long... stop WebView");
            }
        }
        // At full progress, any repeat just posted above is cancelled.
        if (helpClient.lastProgress == 100) {
            handler.removeCallbacks(this);
        }
    }
}
