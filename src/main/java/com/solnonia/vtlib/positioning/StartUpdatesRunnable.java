/*
 * Starts location updates when run, letting onStart defer that call to the handler.
 */
package com.solnonia.vtlib.positioning;

class StartUpdatesRunnable implements Runnable {

    final PositioningService owner;

    StartUpdatesRunnable(PositioningService owner) {
        this.owner = owner;
    }

    public void run() {
        owner.startLocationUpdates();
    }

}
