/*
 * Lazily created, process-wide holder of one Volley RequestQueue, which ApiRequests uses for every
 * request. It also holds an ImageLoader that runs on the same queue and caches through
 * ImageLruCache.
 */
package com.solnonia.vtlib.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private final static String TAG = RequestManager.class.getSimpleName();
    private static RequestManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private RequestManager(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new ImageLruCache(this));
    }

    /**
     * synchronized so two threads cannot both build a queue. The first caller's Context builds it,
     * and any later Context is ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Every request shares this tag, so RequestQueue.cancelAll(TAG) cancels them together.
        request.setTag((Object) TAG);
        getRequestQueue().add(request);
    }

}
