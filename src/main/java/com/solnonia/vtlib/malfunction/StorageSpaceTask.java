/*
 * Periodic body of StorageSpaceCheck: runs the check, clears any queued copy of itself, and
 * reposts itself one checkInterval later.
 */
package com.solnonia.vtlib.malfunction;

class StorageSpaceTask implements Runnable {
    final StorageSpaceCheck owner;

    StorageSpaceTask(StorageSpaceCheck owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.runCheck();
        this.owner.handler.removeCallbacks(this.owner.periodicCheck);
        this.owner.handler.postDelayed(this.owner.periodicCheck, StorageSpaceCheck.checkInterval.getMillis());
    }
}
