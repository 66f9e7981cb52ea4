/*
 * VolleyError carrying the ServiceException parsed from a server error response, with the original
 * VolleyError kept as its cause.
 */
package com.solnonia.vtlib.network;

import com.android.volley.VolleyError;
import com.solnonia.vtlib.error.ServiceException;

public class SolnoNiaNetworkError extends VolleyError {

    private final ServiceException error;

    public ServiceException getError() {
        return error;
    }

    public SolnoNiaNetworkError(ServiceException error, VolleyError volleyError) {
        // The original error is kept only as the cause, so its networkResponse is reached through
        // getCause().
        super(volleyError);
        this.error = error;
    }
}
