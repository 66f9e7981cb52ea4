/*
 * Tracks whether the device manager has an open, connected status, read from the connection-status
 * DAO, and watches that DAO's content URI through a SettingsObserver. The connected flag is
 * computed once at construction. Observing starts only after register and stops at unregister. The
 * observer's Handler is created on the thread that constructs the monitor.
 */
package com.solnonia.vtlib.vbus.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.solnonia.vtlib.model.impl.DeviceManagerConnectionStatus;
import com.solnonia.vtlib.model.impl.DeviceManagerConnectionStatus.ConnectionStatus;
import com.solnonia.vtlib.provider.dao.ConnectionStatusDao;

public class ConnectionStatusMonitor {
    StateListener listener;
    boolean connected;
    private ContentObserver observer = new SettingsObserver(this, new Handler());
    private ConnectionStatusDao connectionProvider;
    private ContentResolver resolver;

    public ConnectionStatusMonitor(Context context, StateListener listener) {
        // The application context is used for both the resolver and the DAO, so the monitor holds
        // no shorter-lived context.
        context = context.getApplicationContext();
        resolver = context.getContentResolver();
        connectionProvider = new ConnectionStatusDao(context);
        connected = checkConnected();
        this.listener = listener;
    }

    public void register() {
        // notifyForDescendants is false, so only changes reported for this exact URI reach the
        // observer.
        resolver.registerContentObserver(connectionProvider.getUri(), false, observer);
    }

    public void unregister() {
        resolver.unregisterContentObserver(observer);
    }

    public boolean checkConnected() {
        DeviceManagerConnectionStatus state = connectionProvider.findOpenStatus();
        // Connected needs a status that exists, is CONNECTED and has no end timestamp; a null
        // result counts as disconnected.
        return state != null && state.getConnectionStatus() == ConnectionStatus.CONNECTED && state.getEndTimestamp() == null;
    }
}
