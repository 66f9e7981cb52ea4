package com.solnonia.vtlib.authentication;

import com.solnonia.vtlib.network.BasicAuthRequest;

/**
 * Login request whose result is the JSESSIONID cookie value instead of the response body.
 */
final class SessionCookieRequest extends BasicAuthRequest {

    SessionCookieRequest(String url, String identity, String password, com.a.a.w listener, com.a.a.v errorListener) {
        super(url, identity, password, listener, errorListener);
    }

    @Override
    protected com.a.a.u<String> a(com.a.a.m response) {

        String setCookie = response.c.get("Set-Cookie");

        // The session id is the value of the JSESSIONID cookie
        if (setCookie.startsWith("JSESSIONID=")) {
            // substring(11) skips "JSESSIONID=", which is 11 characters. "JSESSIONID=abc; Path=/"
            // yields "abc". Only the start of the header is examined.
            return com.a.a.u.a(setCookie.split(";")[0].substring(11), com.a.a.a.j.a(response));
        }

        return com.a.a.u.a(null, null);
    }
}
