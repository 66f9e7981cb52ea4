/*
 * Forwards WebView page events to the owning fragment. A page start hides the WebView, starts the
 * spinner and clears the failure flag. A finish reveals the page only if no error was recorded,
 * and any load or SSL error sets the flag and shows the retry panel.
 */
package com.solnonia.drivertraq.user_help;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {

	final HelpAndSupportFragment owner;

	HelpWebViewClient(HelpAndSupportFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		owner.updateLoadingState(View.GONE);
		// Cleared at each start, so a retry that succeeds is no longer treated as failed.
		owner.pageFailed = false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
        // Skipped after an error so the retry panel is not covered by the page that failed.
        if (!owner.pageFailed) {
            owner.updateLoadingState(View.VISIBLE);
        }
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        owner.pageFailed = true;
		owner.showContent(View.VISIBLE);
	}

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // SSL errors take the same path as other load errors.
        owner.pageFailed = true;
		owner.showContent(View.VISIBLE);
    }
}
