/*
 * Reports one connection state, fixed at construction, to each listener in the processor's list as
 * that list stands when the runnable runs.
 */
package com.solnonia.vtlib.vbus.service;

class ListenerNotifier implements Runnable {
    final VbusDataProcessor owner;
    final boolean enabled;

    ListenerNotifier(VbusDataProcessor owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        for (VbusDataListener listener : owner.listeners) {
            listener.onConnectionChanged(enabled);
        }
    }
}
