package com.solnonia.vtlib.network;

import android.content.Context;

import com.a.a.a.n;
import com.a.a.a.t;
import com.a.a.p;
import com.a.a.s;

/**
 * Process-wide holder of one request queue and image loader.
 */
public class RequestManager {
    private final static String TAG = RequestManager.class.getSimpleName();
    private static RequestManager instance;
    private s requestQueue;
    private n imageLoader;

    private RequestManager(Context context) {
        // Built from the first caller's Context. Contexts given to later getInstance calls are
        // ignored.
        requestQueue = t.a(context);
        imageLoader = new n(requestQueue, new ImageLruCache(this));
    }

    /**
     * Synchronized so that concurrent first calls cannot create two queues.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public s getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(p<T> request) {
        // Every request gets the same tag, the simple class name.
        request.a((Object) TAG);
        getRequestQueue().a(request);
    }

}
