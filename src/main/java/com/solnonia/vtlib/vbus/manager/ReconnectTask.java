package com.solnonia.vtlib.vbus.manager;

/**
 * Retries connecting to the Geometris device after a disconnect.
 */
class ReconnectTask implements Runnable {
    final ConnectionHandler handler;
    final GeometrisVbusManager manager;

    ReconnectTask(ConnectionHandler handler, GeometrisVbusManager manager) {
        this.handler = handler;
        this.manager = manager;
    }

    @Override
    public void run() {
        // Reconnects with whatever address is currently stored.
        manager.reconnect();
    }
}
