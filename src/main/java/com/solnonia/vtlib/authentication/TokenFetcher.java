/*
 * Gets a new session token by sending two blocking Volley requests to the configured server, both
 * with the user's Basic credentials. The EULA acceptance request must finish before the login
 * request is sent. The login's session cookie value is the token.
 */
package com.solnonia.vtlib.authentication;

import android.content.Context;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.network.BasicAuthRequest;
import com.solnonia.vtlib.network.RequestManager;
import com.solnonia.vtlib.preferences.AppPreferences;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TokenFetcher {

    /**
     * Each wait is capped at 30 seconds, so a call can block for up to about a minute; errors come
     * out as ExecutionException wrapping the Volley error, or TimeoutException.
     */
    public static String renewToken(Context context, String serverName, String username,
                                   String password) throws InterruptedException, ExecutionException, TimeoutException {
        // Only the success of this result matters; its content is discarded.
        acceptEulaRequest(context, serverName, username, password).get(30, TimeUnit.SECONDS);
        return loginRequest(context, serverName, username, password).get(30, TimeUnit.SECONDS);
    }

    private static com.android.volley.toolbox.RequestFuture<String> loginRequest(Context context,
                                          String serverName, String name, String password) {

        String urlLogin = context.getResources().getString(ResourceIds.api_login);
        String url = AppPreferences.getHttpProtocol(context) + "://" + serverName + "/" + urlLogin;

        com.android.volley.toolbox.RequestFuture<String> future = com.android.volley.toolbox.RequestFuture.newFuture();

        // The future acts as both success and error listener, so get() returns the session id or
        // throws the request's error.
        SessionCookieRequest request = new SessionCookieRequest(url, name, password, future, future);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return future;
    }

    private static com.android.volley.toolbox.RequestFuture<String> acceptEulaRequest(Context context,
                                               String serverName, String name, String password) {

        String accept_eula = context.getString(ResourceIds.api_accept_eula);
        String url = AppPreferences.getHttpProtocol(context) + "://" + serverName + "/" + accept_eula;
        com.android.volley.toolbox.RequestFuture<String> future = com.android.volley.toolbox.RequestFuture.newFuture();
        // A plain Basic-auth request, as its body is not needed.
        BasicAuthRequest request = new BasicAuthRequest(url, name, password, future, future);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return future;
    }
}
