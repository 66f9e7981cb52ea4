/*
 * Runs blocking calls against the configured server and returns the response body. Each public
 * method builds a URL from the stored protocol and host, then loops: it creates a fresh Volley
 * request and RequestFuture, passes both to executeRequest, and waits for the result on the
 * calling thread. A failure goes to handleExecutionError. That method either throws, or returns
 * after replacing an expired session token, in which case the loop sends the request again with
 * the new token. Interrupts and waits past the response timeout become the library's own unchecked
 * exceptions, so a caller gets either a result or an exception.
 */
package com.solnonia.vtlib.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.error.ErrorCode;
import com.solnonia.vtlib.error.ExecutionFailureException;
import com.solnonia.vtlib.error.InterruptedFailureException;
import com.solnonia.vtlib.error.ServiceException;
import com.solnonia.vtlib.error.VtTimeoutException;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.preferences.UserPreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.joda.time.Duration;

public class ApiRequests {

    private static final String logTag = ApiRequests.class.getName();

    /**
     * Upper bound on how long executeRequest blocks on a future before TimeoutException, which
     * every caller here turns into VtTimeoutException.
     */
    private static final Duration responseTimeout = Duration.standardSeconds(50);

    /**
     * Per-attempt socket timeout given to Volley's retry policy in executeRequest; it is 10 s
     * below the 50 s response wait.
     */
    private static final Duration socketTimeout = Duration.standardSeconds(40);

    /**
     * The same format and query pairs go both into the URL and, without the leading '?', into the
     * request body. Example: query "select x" gives "?format=csv&query=select+x" (pair order
     * follows the HashMap), so the body is "format=csv&query=select+x". The map always has two
     * entries and UTF-8 encoding cannot fail, so buildQueryString never returns the empty string
     * here and substring(1) stays in range.
     */
    public static String queryCsv(final Context context, Account account, String query) {

        Map<String, String> params = new HashMap<>();
        params.put("format", "csv");
        params.put("query", query);

        String encoded = buildQueryString(params).substring(1);

        // postXml appends nothing to the resource, so the query string is added here.
        return ApiRequests.postXml(context, account, context.getString(ResourceIds.api_query) + buildQueryString(params), encoded);
    }

    public static String putXml(final Context context, Account account, final String resource, final Map<String, String> queryParams, final String xml) {
        final String host = UserPreferenceUtils.getServerName(context);
        final String baseUrl = AppPreferences.getHttpProtocol(context) + "://" + host + "/" + resource + buildQueryString(queryParams);

        String response = null;
        boolean executionComplete = false;
        // Repeats only when handleExecutionError returns, which happens after a session timeout
        // was answered with a new token. There is no attempt limit, so the loop runs for as long
        // as that keeps happening.
        do {
            // A RequestFuture completes only once, so every attempt needs a new future and a new
            // request. The request reads the cached token again in getHeaders when it is sent.
            final RequestFuture<String> futureResult = RequestFuture.newFuture();
            final XmlRequest request = new XmlRequest(context, account, xml, 2, baseUrl, futureResult, futureResult);
            try {
                response = executeRequest(request, futureResult, context);
                executionComplete = true;
            } catch (InterruptedException e) {
                Log.e(logTag, "An error occurred while executing the request: " + request.getUrl(), e);
                throw new InterruptedFailureException("An error occurred while executing the request: " + request.getUrl(), e);
            } catch (ExecutionException e) {
                // executionComplete stays false here, so the next pass rebuilds the request with
                // the refreshed token.
                handleExecutionError(context, account, e);
            } catch (TimeoutException e) {
                Log.e(logTag, "A request took too long to complete to the following url: " + request.getUrl(), e);
                throw new VtTimeoutException("A request took too long to complete to the following url: " + request.getUrl(), e);
            }

        } while (!executionComplete);

        return response;
    }

    /**
     * Same loop as putXml but with HTTP POST (method 1) and no query parameters; any query must
     * already be part of resource, as in queryCsv.
     */
    public static String postXml(final Context context, Account account, final String resource, final String xml) {
        final String host = UserPreferenceUtils.getServerName(context);
        final String baseUrl = AppPreferences.getHttpProtocol(context) + "://" + host + "/" + resource;

        String response = null;
        boolean executionComplete = false;
        do {
            final RequestFuture<String> futureResult = RequestFuture.newFuture();
            final XmlRequest request = new XmlRequest(context, account, xml, 1, baseUrl, futureResult, futureResult);
            try {
                response = executeRequest(request, futureResult, context);
                executionComplete = true;
            } catch (InterruptedException e) {
                Log.e(logTag, "An error occurred while executing the request: " + request.getUrl(), e);
                throw new InterruptedFailureException("An error occurred while executing the request: " + request.getUrl(), e);
            } catch (ExecutionException e) {
                handleExecutionError(context, account, e);
            } catch (TimeoutException e) {
                Log.e(logTag, "A request took too long to complete to the following url: " + request.getUrl(), e);
                throw new VtTimeoutException("A request took too long to complete to the following url: " + request.getUrl(), e);
            }

        } while (!executionComplete);

        return response;
    }

    /**
     * Sends HTTP DELETE (method 3) with no body through a plain SessionRequest, and retries after
     * a token refresh the same way putXml does.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static String deleteResource(final Context context, Account account, final String resource) {
        final String host = UserPreferenceUtils.getServerName(context);
        final String baseUrl = AppPreferences.getHttpProtocol(context) + "://" + host + "/" + resource;

        String response = null;
        boolean executionComplete = false;
        do {
            final RequestFuture<String> futureResult = RequestFuture.newFuture();
            final SessionRequest request = new SessionRequest(context, account, 3, baseUrl, futureResult, futureResult);
            try {
                response = executeRequest(request, futureResult, context);
                executionComplete = true;
            } catch (InterruptedException e) {
                Log.e(logTag, "An error occurred while executing the request: " + request.getUrl(), e);
                throw new InterruptedFailureException("An error occurred while executing the request: " + request.getUrl(), e);
            } catch (ExecutionException e) {
                handleExecutionError(context, account, e);
            } catch (TimeoutException e) {
                Log.e(logTag, "A request took too long to complete to the following url: " + request.getUrl(), e);
                throw new VtTimeoutException("A request took too long to complete to the following url: " + request.getUrl(), e);
            }

        } while (!executionComplete);

        return response;
    }

    /**
     * The five-argument SessionRequest constructor uses method 0, so this is an HTTP GET.
     * queryParams are encoded into the URL as in putXml.
     */
    public static String getResource(final Context context, Account account, final String resource, final Map<String, String> queryParams) {
        final String host = UserPreferenceUtils.getServerName(context);
        final String baseUrl = AppPreferences.getHttpProtocol(context) + "://" + host + "/" + resource + buildQueryString(queryParams);

        String response = null;
        boolean executionComplete = false;
        do {
            final RequestFuture<String> futureResult = RequestFuture.newFuture();
            final SessionRequest request = new SessionRequest(context, account, baseUrl, futureResult, futureResult);
            try {
                response = executeRequest(request, futureResult, context);
                executionComplete = true;
            } catch (InterruptedException e) {
                Log.e(logTag, "An error occurred while executing the request: " + request.getUrl(), e);
                throw new InterruptedFailureException("An error occurred while executing the request: " + request.getUrl(), e);
            } catch (ExecutionException e) {
                handleExecutionError(context, account, e);
            } catch (TimeoutException e) {
                Log.e(logTag, "A request took too long to complete to the following url: " + request.getUrl(), e);
                throw new VtTimeoutException("A request took too long to complete to the following url: " + request.getUrl(), e);
            }

        } while (!executionComplete);

        return response;
    }

    /**
     * Posts the parts as one multipart body and returns the response text re-encoded as bytes with
     * the platform default charset.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static byte[] postMultipart(final Context context, Account account, final String resource, final Map<String, ContentBody> parts) {
        final String host = UserPreferenceUtils.getServerName(context);
        final String baseUrl = AppPreferences.getHttpProtocol(context) + "://" + host + "/" + resource;

        // Built once before the loop, so every attempt, including one after a token refresh, sends
        // this same entity.
        final MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        for (final Map.Entry<String, ContentBody> part : parts.entrySet()) {
            entity.addPart(part.getKey(), part.getValue());
        }

        byte[] responseBytes = null;
        boolean executionComplete = false;
        do {
            final RequestFuture<String> futureResult = RequestFuture.newFuture();
            final StringRequest request = new MultipartRequest(context, account, 1, entity, baseUrl, futureResult, futureResult);
            try {
                responseBytes = executeRequest(request, futureResult, context).getBytes();
                executionComplete = true;
            } catch (InterruptedException e) {
                Log.e(logTag, "An error occurred while executing the request: " + request.getUrl(), e);
                throw new InterruptedFailureException("An error occurred while executing the request: " + request.getUrl(), e);
            } catch (ExecutionException e) {
                handleExecutionError(context, account, e);
            } catch (TimeoutException e) {
                Log.e(logTag, "A request took too long to complete to the following url: " + request.getUrl(), e);
                throw new VtTimeoutException("A request took too long to complete to the following url: " + request.getUrl(), e);
            }

        } while (!executionComplete);

        return responseBytes;
    }

    /**
     * Downloads media item objectId as a Bitmap from the api_media path, authenticated by the
     * session cookie. A max width and height of 0 make Volley decode at full size, so the scale
     * type has no effect. AuthenticatedImageRequest keeps ImageRequest's own error parsing, so it
     * never yields SolnoNiaNetworkError. Any failure therefore ends in ExecutionFailureException
     * rather than a token refresh.
     */
    public static Bitmap fetchImage(final Context context, Account account, final long objectId) {
        // Passed to the request, which reads the token only when Volley asks for headers.
        final AccountManager accountManager = AccountManager.get(context);
        final String host = UserPreferenceUtils.getServerName(context);
        final String baseUrl = AppPreferences.getHttpProtocol(context) + "://" + host + "/" + context.getString(ResourceIds.api_media) + "/" + objectId;

        Bitmap bitmap = null;
        boolean executionComplete = false;
        do {
            final RequestFuture<Bitmap> futureResult = RequestFuture.newFuture();
            final AuthenticatedImageRequest request = new AuthenticatedImageRequest(baseUrl, futureResult, 0, 0, ImageView.ScaleType.FIT_CENTER, null, futureResult, accountManager, account);
            try {
                bitmap = executeRequest(request, futureResult, context);
                executionComplete = true;
            } catch (InterruptedException e) {
                Log.e(logTag, "An error occurred while executing the request: " + request.getUrl(), e);
                throw new InterruptedFailureException("An error occurred while executing the request: " + request.getUrl(), e);
            } catch (ExecutionException e) {
                handleExecutionError(context, account, e);
            } catch (TimeoutException e) {
                Log.e(logTag, "A request took too long to complete to the following url: " + request.getUrl(), e);
                throw new VtTimeoutException("A request took too long to complete to the following url: " + request.getUrl(), e);
            }

        } while (!executionComplete);

        return bitmap;
    }

    // Returns normally only when a new auth token was obtained, so the caller retries the request.
    private static void handleExecutionError(Context context, Account account, ExecutionException e) {
        // SessionRequest.parseNetworkError creates this wrapper for a 500 response whose body
        // parsed into a ServiceException. Other Volley failures, such as socket timeouts or no
        // connection, take the else branch.
        if (e.getCause() instanceof SolnoNiaNetworkError) {

            ServiceException mError = ((SolnoNiaNetworkError) e.getCause()).getError();
            if (mError.getErrorCode() == ErrorCode.SessionTimeout) {

                AccountManager accountManager = AccountManager.get(context);

                Log.w(logTag, "Token has expired. Attempting to get a new one.");
                try {
                    // The cached token is read first because invalidateAuthToken needs the exact
                    // string to drop from the cache; otherwise blockingGetAuthToken would just
                    // return the stale token.
                    String oldToken = accountManager.peekAuthToken(account, "Full access");

                    accountManager.invalidateAuthToken(context.getString(ResourceIds.account_type), oldToken);

                    // notifyAuthFailure true lets the authenticator post a notification if it
                    // needs the user. The call blocks, so it must not run on the main thread.
                    String newToken = accountManager.blockingGetAuthToken(account, "Full access", true);

                    Log.w(logTag, "Old token invalidated, new token " + (newToken != null ? "received" : "missing"));

                    // A null token leaves this if, and the session error is thrown below just as
                    // if no refresh had been tried.
                    if (newToken != null) {

                        return;

                    }

                } catch (Exception authEx) {
                    // Any failure while refreshing also falls through to throwing the original
                    // session error.
                    Log.e(logTag, "Error getting new token", e);
                }

            } else {
                Log.e(logTag, "An error occurred while executing the request." + mError.getMessage(), e);
            }

            // ServiceException is thrown without a throws clause, so it is unchecked and reaches
            // the caller of the public method unchanged.
            throw mError;

        } else {
            // The ExecutionException, whose cause is the VolleyError, is kept as this exception's
            // cause.
            throw new ExecutionFailureException("An error occurred while executing the request", e);
        }
    }

    /**
     * Queues the request on the shared RequestManager queue and blocks the calling thread for up
     * to 50 s. The future is also the request's listener and error listener. Volley delivers
     * results on the main thread, so calling this from there would wait out the full timeout.
     */
    private static <T> T executeRequest(Request<T> request, RequestFuture<T> future, Context context) throws InterruptedException, ExecutionException, TimeoutException {
        // Each attempt gets a 40 s socket timeout and one Volley-level retry with a backoff
        // multiplier of 1.0. These retries are separate from the token-refresh loop in the
        // callers.
        request.setRetryPolicy(new DefaultRetryPolicy((int) socketTimeout.getMillis(), 1, 1.0f));
        RequestManager.getInstance(context).addToRequestQueue(request);
        // An error delivered to the future surfaces as ExecutionException wrapping the VolleyError
        // returned by parseNetworkError.
        return future.get(responseTimeout.getMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * Builds "?k1=v1&k2=v2" with keys and values URL-encoded as UTF-8, in map iteration order; a
     * null or empty map gives the empty string. Example: {q="a&b c"} gives "?q=a%26b+c". A null
     * key or value makes URLEncoder.encode throw.
     */
    public static String buildQueryString(final Map<String, String> params) {
        String result = "";
        if (params != null && !params.isEmpty()) {
            List<String> queryItems = new ArrayList<>();

            for (final Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    queryItems.add(String.format("%s=%s", URLEncoder.encode(entry.getKey(), "UTF-8"), URLEncoder.encode(entry.getValue(), "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    Log.e(logTag, "Unsupported Encoding UTF-8", e);
                }
            }

            // Reached only if every pair failed to encode, so no lone "?" is returned.
            if (queryItems.size() == 0) {
                result = "";
            } else {
                result = "?" + TextUtils.join("&", queryItems);
            }
        }

        return result;
    }
}
