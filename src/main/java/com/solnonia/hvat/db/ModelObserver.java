/*
 * Watches one model's provider URI and tells a VersionListener when the provider reports a newer
 * version number for that model id. register checks the version at once and then subscribes a
 * content observer. refreshVersion records any newer version before passing it to the listener.
 * unregister removes the subscription.
 */
package com.solnonia.hvat.db;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;

public class ModelObserver<T extends IModel> {

    private long modelId;
    private long versionNum;
    private ContentResolver resolver;
    private BaseModelProvider<T> dataSource;
    private ContentObserver observer;
    private VersionListener listener;

    public ModelObserver(ContentResolver resolver, BaseModelProvider<T> dataSource, T dataModel, VersionListener listener) {
        this.observer = new ModelContentObserver(this, new Handler());

        // A null model leaves the id at 0, so register later does nothing.
        if (dataModel == null) {
            modelId = 0;
            versionNum = 0;
        }
        else {
            modelId = dataModel.getId();
            versionNum = dataModel.getVersionNum();
        }

        this.resolver = resolver;
        this.dataSource = dataSource;
        this.listener = listener;
    }

    public ModelObserver(ContentResolver resolver, BaseModelProvider<T> dataSource, long modelId, long versionNum, VersionListener listener) {
        this.observer = new ModelContentObserver(this, new Handler());
        this.resolver = resolver;
        this.dataSource = dataSource;
        this.modelId = modelId;
        this.versionNum = versionNum;
        this.listener = listener;
    }

    public void register() {
        // Ids of 0 or less skip both the check and the subscription.
        if (modelId > 0) {
            refreshVersion();
            resolver.registerContentObserver(dataSource.getUri(), false, observer);
        }
    }

    public void unregister() {
        resolver.unregisterContentObserver(observer);
    }

    final void refreshVersion() {
        Long newVersion = dataSource.getVersionIfNewer(modelId, versionNum);
        // On null nothing changes. Otherwise the returned version replaces the stored one before
        // the listener hears of it, so the next call compares against the new value. For example,
        // stored 3 and returned 5 store 5 and notify with 5.
        if (newVersion != null) {
            versionNum = newVersion;

            if (listener != null)
                listener.onVersionChanged(modelId, versionNum);
        }
    }
}
