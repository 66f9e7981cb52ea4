/*
 * Priority of a sync request; only SYNC_EXPEDITED changes the dispatched extras.
 */
package com.solnonia.vtlib.sync.syncadapter;

public enum SyncPriority {
    SYNC_NORMAL,
    SYNC_EXPEDITED
}
