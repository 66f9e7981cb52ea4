package com.solnonia.vtlib.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.a.a.a.p;
import com.a.a.v;
import com.a.a.w;

import java.util.HashMap;
import java.util.Map;

/**
 * Image request that carries the account's session cookie, like SessionRequest does for text
 * requests.
 */
final class AuthenticatedImageRequest extends p {

    final AccountManager accountManager;

    final Account account;

    AuthenticatedImageRequest(String url, w<Bitmap> listener, int maxWidth, int maxHeight,
            ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, v errorListener,
            AccountManager accountManager, Account account) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        this.accountManager = accountManager;
        this.account = account;
    }

    @Override
    public Map<String, String> h() {
        // Only peeks at the cached token and never prompts. An expired token is replaced by
        // ApiRequests.handleExecutionError before the retry.
        String token = accountManager.peekAuthToken(account, "Full access");
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "JSESSIONID=" + token);
        return headers;
    }
}
