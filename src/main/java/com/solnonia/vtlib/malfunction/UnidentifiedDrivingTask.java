/*
 * Periodic body of UnidentifiedDrivingCheck: runs the check, removes any queued copy of itself,
 * and reposts itself one minute later.
 */
package com.solnonia.vtlib.malfunction;

class UnidentifiedDrivingTask implements Runnable {
    final UnidentifiedDrivingCheck owner;

    UnidentifiedDrivingTask(UnidentifiedDrivingCheck owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.runCheck();
        this.owner.handler.removeCallbacks(this.owner.periodicCheck);
        this.owner.handler.postDelayed(this.owner.periodicCheck, UnidentifiedDrivingCheck.checkInterval.getMillis());
    }
}
