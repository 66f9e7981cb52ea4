/*
 * Volley request that logs in with Basic authentication and returns the session id taken from the
 * Set-Cookie header. It delivers the value of JSESSIONID when the header starts with it, and null
 * otherwise.
 */
package com.solnonia.vtlib.authentication;

import com.solnonia.vtlib.network.BasicAuthRequest;

final class SessionCookieRequest extends BasicAuthRequest {

    SessionCookieRequest(String url, String identity, String password, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(url, identity, password, listener, errorListener);
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {

        String setCookie = response.headers.get("Set-Cookie");

        // The session id is the value of the JSESSIONID cookie
        if (setCookie != null && setCookie.startsWith("JSESSIONID=")) {
            // For "JSESSIONID=abc; Path=/", split(";") leaves "JSESSIONID=abc", and substring(11)
            // skips the 11 characters of "JSESSIONID=" to give "abc".
            return com.android.volley.Response.success(setCookie.split(";")[0].substring(11), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        }

        // Any other header, or none, still succeeds but delivers null, which the caller treats as
        // an empty token.
        return com.android.volley.Response.success(null, null);
    }
}
