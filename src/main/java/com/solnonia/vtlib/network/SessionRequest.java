/*
 * String request authenticated by the account's cached token, sent as a JSESSIONID cookie, and the
 * base of XmlRequest and MultipartRequest. Its parseNetworkError turns a parseable 500 response
 * into a SolnoNiaNetworkError carrying the server's ServiceException.
 * ApiRequests.handleExecutionError inspects that exception to decide between refreshing the token
 * and failing.
 */
package com.solnonia.vtlib.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.solnonia.vtlib.error.ServiceException;
import com.solnonia.vtlib.model.parser.SolnoNiaExceptionParser;

import java.util.HashMap;
import java.util.Map;

public class SessionRequest extends StringRequest {

    private static final String TAG = SessionRequest.class.getName();
    private Context context;
    private AccountManager accountManager;
    private Account account;

    public SessionRequest(Context context, Account account, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // Keeps the application context, so a request that outlives its caller holds no reference
        // to the Context passed in.
        this.context = context.getApplicationContext();
        this.account = account;
        this.accountManager = AccountManager.get(this.context);
    }

    public SessionRequest(Context context, Account account, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Method 0 is Volley's GET.
        this(context, account, 0, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Read each time Volley builds the headers, so a request created after a token refresh
        // carries the new token.
        String token = accountManager.peekAuthToken(account, "Full access");
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "JSESSIONID=" + token);
        return headers;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError ex) {
        VolleyError response;

        NetworkResponse networkResponse = ex.networkResponse;
        ServiceException mError;

        // Only a response whose statusCode equals 500 is parsed. Everything else takes the default
        // handling.
        if (networkResponse != null && networkResponse.statusCode == 500) {
            try {
                boolean isJson = false;

                String contentType = networkResponse.headers.get("Content-Type");

                if (contentType != null && contentType.contains("json")) {
                    isJson = true;
                }

                SolnoNiaExceptionParser parser = new SolnoNiaExceptionParser();

                if (isJson) {
                    // HttpHeaderParser.parseCharset falls back to ISO-8859-1 when the header names
                    // no charset.
                    mError = parser.parseJson(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                } else {
                    mError = parser.parseXml(networkResponse.data);
                }

                // A null result, like a parser exception, keeps Volley's default error, which
                // handleExecutionError reports as ExecutionFailureException.
                if (mError != null) {
                    response = new SolnoNiaNetworkError(mError, ex);
                } else {
                    response = super.parseNetworkError(ex);
                }

            } catch (Exception e2) {
                Log.e(TAG, "Error parsing server error", e2);
                response = super.parseNetworkError(ex);
            }
        } else {
            response = super.parseNetworkError(ex);
        }
        return response;
    }
}
