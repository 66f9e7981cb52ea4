/*
 * Runnable posted to the UI thread that rebuilds the dialog's vehicle spinner once loading
 * finishes.
 */
package com.solnonia.drivertraq.elddatatransfer;

class RefreshListRunnable implements Runnable {
    final HosDataLoader owner;

    RefreshListRunnable(HosDataLoader hosDataLoader) {
        this.owner = hosDataLoader;
    }

    @Override
    public void run() {
        owner.fragment.refreshVehicleList();
    }
}
