/*
 * Contract for a sync that reports its object type and runs a request for an account.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;

import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequest;

public interface SyncTarget {

    SyncObjectType getSyncType();

    void sync(Account account, SyncRequest request);

}
