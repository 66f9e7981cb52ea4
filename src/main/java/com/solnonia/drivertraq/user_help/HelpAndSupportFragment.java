/*
 * Shows a help web page inside a swipe-to-refresh container, with a retry panel in its place when
 * loading fails. The WebView is built once and survives view recreation because the fragment is
 * retained. On each new view its context wrapper is pointed at the new activity. It is added to
 * the refresh layout in onResume and removed in onPause. HelpWebViewClient drives the loading
 * spinner and the retry panel through updateLoadingState and showContent, and records failures in
 * pageFailed. Each load picks a cache mode from connectivity and sends the theme's primary color
 * as a query parameter.
 */
package com.solnonia.drivertraq.user_help;

import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solnonia.vtlib.AttrRes;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.VtUtils;

public class HelpAndSupportFragment extends AccountFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private SwipeRefreshLayout refreshLayout;
	private WebView webView;
    private LinearLayout retryLayout;
	private int themeColor;
    /**
     * Written by HelpWebViewClient; onCreateView reads it to restore the retry panel after a view
     * is recreated, and onPageFinished reads it to keep a failed load from revealing the page.
     */
    boolean pageFailed = false;

	public static HelpAndSupportFragment newInstance() {
		Bundle args = new Bundle();
		HelpAndSupportFragment fragment = new HelpAndSupportFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps webView and pageFailed across configuration changes, so the
		// page is not rebuilt or reloaded.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(LayoutIds.fragment_help_and_support, container, false);
        retryLayout = (LinearLayout) layout.findViewById(ViewIds.llRetryWebView);
		TypedValue typedValue = new TypedValue();
		// Passing true resolves references, so typedValue.data ends up holding the color value
		// itself.
		getActivity().getTheme().resolveAttribute(AttrRes.colorPrimary, typedValue, true);
		themeColor = typedValue.data;
		refreshLayout = (SwipeRefreshLayout) layout.findViewById(ViewIds.webViewPlaceholder);
		refreshLayout.setProgressBackgroundColorSchemeColor(themeColor);
		refreshLayout.setColorSchemeResources(android.R.color.white);
		refreshLayout.setOnRefreshListener(this);
		Button btnRetry = (Button) layout.findViewById(ViewIds.btnRetry);
		btnRetry.setOnClickListener(this);
		// Only the first view creation builds and loads the WebView; later recreations reuse the
		// retained one and its loaded page.
		if (webView == null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// The MutableContextWrapper lets the else branch swap the base context to each new
			// activity without building a new WebView.
			webView = new WebView(new MutableContextWrapper(getActivity()));
			webView.setLayoutParams(params);
			webView.setWebViewClient(new HelpWebViewClient(this));
			WebSettings settings = webView.getSettings();
			settings.setAppCacheEnabled(true);
			settings.setJavaScriptEnabled(true);
			loadHelpUrl();
		} else {
			((MutableContextWrapper) webView.getContext()).setBaseContext(getActivity());
		}
		// If the last load failed, this shows the retry panel and hides the refresh layout;
		// otherwise it does the reverse.
		showContent(pageFailed? View.VISIBLE : View.GONE);
		return layout;
	}

	// Serve only cached pages while offline, normal loading otherwise
	private void configureCache() {
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		if (VtUtils.isNetworkConnected(getActivity())) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A view can have only one parent, and refreshLayout may be a new instance after
		// recreation, so the WebView is attached here and detached in onPause.
		refreshLayout.addView(webView);
	}

	@Override
	public void onPause() {
		super.onPause();
		refreshLayout.removeView(webView);
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		loadHelpUrl();
	}

    // The retry layout and the refresh layout are always shown opposite to each other
    final void showContent(int visibility) {
        // show2 is true only when visibility is GONE. For example, VISIBLE shows the retry panel,
        // hides the refresh layout and stops any running spinner.
        boolean show2  = (visibility == View.GONE? View.VISIBLE : View.GONE) == View.VISIBLE;
        retryLayout.setVisibility(visibility);
        refreshLayout.setVisibility(show2?View.VISIBLE:View.GONE);
        if (!show2 && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
	}

    /**
     * GONE hides the page and starts the spinner while a load runs; VISIBLE shows the page and
     * stops the spinner.
     */
    final void updateLoadingState(int visibility) {
        boolean loading = visibility == View.GONE;
        webView.setVisibility(visibility);
        refreshLayout.setRefreshing(loading);
    }

    private void loadHelpUrl() {
		configureCache();
		// Alpha is dropped. For example, themeColor 0xFF3F51B5 gives "3F51B5", which is appended
		// as the primaryColor value.
		String hexColor = String.format("%02X%02X%02X", Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor));
		String helpAndSupportUrl = getResources().getString(ResourceIds.uh_url) + "?primaryColor=" + hexColor;
		webView.loadUrl(helpAndSupportUrl);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.btnRetry) {
			// Hides the retry panel before reloading; if the load fails again, the client's error
			// callback shows the panel once more.
			showContent(View.GONE);
			loadHelpUrl();
		}
	}
}
