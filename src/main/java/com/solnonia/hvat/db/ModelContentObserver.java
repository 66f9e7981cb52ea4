package com.solnonia.hvat.db;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Passes every change of the watched table on to its ModelObserver, which checks the row's version.
 */
class ModelContentObserver extends ContentObserver {

    private ModelObserver<?> modelObserver;

    ModelContentObserver(ModelObserver<?> modelObserver, Handler handler) {
        super(handler);
        this.modelObserver = modelObserver;
    }

    @Override
    public void onChange(boolean selfChange) {
        modelObserver.refreshVersion();
    }
}
