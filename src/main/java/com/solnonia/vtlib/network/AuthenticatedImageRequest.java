/*
 * Volley image request that authenticates with the account's cached session token, sent as a
 * JSESSIONID cookie just as SessionRequest does; ApiRequests.fetchImage creates one per attempt.
 */
package com.solnonia.vtlib.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

final class AuthenticatedImageRequest extends ImageRequest {

    final AccountManager accountManager;

    final Account account;

    AuthenticatedImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
            ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener,
            AccountManager accountManager, Account account) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        this.accountManager = accountManager;
        this.account = account;
    }

    @Override
    public Map<String, String> getHeaders() {
        // peekAuthToken reads only the cache and never prompts the user; with no cached token, the
        // header becomes JSESSIONID=null.
        String token = accountManager.peekAuthToken(account, "Full access");
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "JSESSIONID=" + token);
        return headers;
    }
}
