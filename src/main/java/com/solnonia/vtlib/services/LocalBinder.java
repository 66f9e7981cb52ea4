package com.solnonia.vtlib.services;

import android.os.Binder;

/**
 * Returned from onBind so clients in this process can reach VtService.
 */
public class LocalBinder extends Binder {

    // Reference to the parent service.
    final VtService service;

    /**
     * LocalBinder constructor.
     *
     * @param service The parent service.
     */
    public LocalBinder(VtService service) {
        this.service = service;
    }
}
