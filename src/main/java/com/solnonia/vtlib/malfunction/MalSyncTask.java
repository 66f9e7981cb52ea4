/*
 * Periodic body of MalSyncCheck: runs the check, drops any queued copy of itself, then reposts
 * itself one checkInterval later.
 */
package com.solnonia.vtlib.malfunction;

class MalSyncTask implements Runnable {
    final MalSyncCheck owner;

    MalSyncTask(MalSyncCheck owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.runCheck();
        this.owner.handler.removeCallbacks(this.owner.periodicCheck);
        this.owner.handler.postDelayed(this.owner.periodicCheck, MalSyncCheck.checkInterval.getMillis());
    }
}
