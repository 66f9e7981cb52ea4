/*
 * Immutable description of one sync to run: account, object type, sync mode, optional count object
 * type and priority, copied from a SyncRequestBuilder. Equality and hashing use only account and
 * object type, which is what SyncRequester relies on to treat requests as duplicates.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.accounts.Account;

import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;

public class SyncRequest {
    private final Account account;
    private final SyncRequestType syncMode;
    private final SyncObjectType objectType;
    private final SyncObjectType countObjectType;
    private final SyncPriority priority;

    public SyncRequestType getSyncMode() {
        return syncMode;
    }

    public Account getAccount() {
        return account;
    }

    public SyncObjectType getObjectType() {
        return objectType;
    }

    public SyncObjectType getCountObjectType() {
        return countObjectType;
    }

    public SyncPriority getPriority() {
        return priority;
    }

    SyncRequest(SyncRequestBuilder builder) {
        syncMode = builder.syncMode;
        account = builder.account;
        objectType = builder.objectType;
        countObjectType = builder.countObjectType;
        priority = builder.priority;
    }

    /**
     * Sync mode, priority and count object type are ignored, so an incremental and a full request
     * for the same account and object type are equal.
     */
    public boolean equals(Object other) {
        if (!(other instanceof SyncRequest)) return false;
        if (other == this) return true;

        SyncRequest otherRequest = (SyncRequest) other;
        return !(!account.equals(otherRequest.account) || objectType != otherRequest.objectType);
    }

    /**
     * Hashes the same two fields equals compares, keeping the two consistent; e.g. hash = (17 * 31
     * + account.hashCode()) * 31 + objectType.hashCode().
     */
    public int hashCode() {
        int prime = 31;
        int hash = 17;
        hash = hash * prime + account.hashCode();
        hash = hash * prime + objectType.hashCode();
        return hash;
    }
}
