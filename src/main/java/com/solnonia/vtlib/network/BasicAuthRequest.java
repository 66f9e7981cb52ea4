/*
 * Volley string request, sent as GET by the three-argument StringRequest constructor, that
 * authenticates with an HTTP Basic Authorization header instead of the session cookie.
 */
package com.solnonia.vtlib.network;

import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class BasicAuthRequest extends StringRequest {

    private final String password;

    private final String username;

    public BasicAuthRequest(String url, String userName, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.username = userName;
        this.password = password;
    }

    @Override
    public Map<String, String> getHeaders() {

        // Example: user u and password p give "u:p", encoded as "dTpw", so the header is "Basic
        // dTpw". NO_WRAP keeps the value on one line, as a header requires.
        String creds = String.format("%s:%s", username, password);
        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", auth);
        return headers;
    }

}
