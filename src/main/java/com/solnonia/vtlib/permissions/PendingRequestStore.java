/*
 * Keeps pending permission requests keyed by request code in one process-wide instance. Every
 * PermissionHelper therefore sees the same entries, and a code stays taken until its result is
 * handled.
 */
package com.solnonia.vtlib.permissions;

import android.support.v4.util.LongSparseArray;

class PendingRequestStore {

    private static PendingRequestStore instance;
    private LongSparseArray<PendingRequest> requests;

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static PendingRequestStore getInstance() {
        if (instance == null) {
            instance = new PendingRequestStore();
        }
        return instance;
    }

    private PendingRequestStore() {
        requests = new LongSparseArray<>();
    }

    public void put(int requestCode, PendingRequest request) {
        requests.put(requestCode, request);
    }

    /**
     * Returns null when nothing is stored under the code, which PermissionHelper treats as free to
     * request.
     */
    public PendingRequest get(int requestCode) {
        return requests.get(requestCode);
    }

    public void remove(int requestCode) {
        requests.remove(requestCode);
    }

}
