/*
 * Collects the fields of a SyncRequest through chained setters and creates it in build. Without
 * calls, the mode is INCREMENTAL_SYNC, the priority SYNC_NORMAL, the object type ALL, and the
 * count object type and account are null. build rejects a missing account or object type with
 * IllegalArgumentException; the other fields pass through unchecked, so a null set through
 * withSyncMode or withPriority reaches the request as is.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.accounts.Account;

import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;

public class SyncRequestBuilder {
    SyncRequestType syncMode = SyncRequestType.INCREMENTAL_SYNC;
    Account account;
    SyncPriority priority = SyncPriority.SYNC_NORMAL;
    SyncObjectType objectType = SyncObjectType.ALL;
    SyncObjectType countObjectType;

    /**
     * Overwrites the ALL default with the given object type; a null account here still fails later
     * in build.
     */
    public SyncRequestBuilder(Account account, SyncObjectType objectType) {
        this.account = account;
        this.objectType = objectType;
    }

    public SyncRequestBuilder() {}

    public SyncRequestBuilder withSyncMode(SyncRequestType syncMode) {
        this.syncMode = syncMode;
        return this;
    }

    public SyncRequestBuilder withAccount(Account account) {
        this.account = account;
        return this;
    }

    public SyncRequestBuilder withObjectType(SyncObjectType objectType) {
        this.objectType = objectType;
        return this;
    }

    public SyncRequestBuilder withPriority(SyncPriority priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Optional; when left null, dispatchSync sends a null count type extra.
     */
    public SyncRequestBuilder withCountObjectType(SyncObjectType syncObjectType) {
        countObjectType = syncObjectType;
        return this;
    }

    public SyncRequest build() {
        if (account == null) {
            throw new IllegalArgumentException("An account is required.");
        } else if (objectType == null) {
            throw new IllegalArgumentException("severObjectType is required.");
        }

        return new SyncRequest(this);
    }
}
