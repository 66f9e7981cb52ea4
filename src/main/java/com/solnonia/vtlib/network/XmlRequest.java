package com.solnonia.vtlib.network;

import android.accounts.Account;
import android.content.Context;

import com.a.a.v;
import com.a.a.w;

/**
 * Sends a fixed XML string as the body, authenticated by the session cookie.
 */
public class XmlRequest extends SessionRequest {

    private String body;

    public XmlRequest(Context context, Account account, String body, int method, String url, w<String> listener, v errorListener) {
        super(context, account, method, url, listener, errorListener);
        this.body = body;
    }

    @Override
    public String o() {
        return "text/xml; charset=" + n();
    }

    @Override
    public byte[] p() {
        // Encoded with the platform default charset.
        return body.getBytes();
    }
}
