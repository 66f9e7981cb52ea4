/*
 * SessionRequest whose body is the given string, sent as text/xml with the request's parameter
 * encoding named as the charset.
 */
package com.solnonia.vtlib.network;

import android.accounts.Account;
import android.content.Context;

import com.android.volley.Response;

public class XmlRequest extends SessionRequest {

    private String body;

    public XmlRequest(Context context, Account account, String body, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(context, account, method, url, listener, errorListener);
        this.body = body;
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=" + getParamsEncoding();
    }

    @Override
    public byte[] getBody() {
        // Encodes with the platform default charset; Volley asks for a body only for methods that
        // carry one, such as POST and PUT.
        return body.getBytes();
    }
}
