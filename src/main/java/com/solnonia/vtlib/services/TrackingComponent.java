package com.solnonia.vtlib.services;

import android.app.Service;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;

/**
 * Base class for background components run by a parent service.
 */
public abstract class TrackingComponent implements Handler.Callback {
    /**
     * Held in a field because SharedPreferences keeps listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =  new PreferenceForwarder(this);
    private Service service;
    private IVtAccount account;
    private SharedPreferences preferences;
    private HandlerThread handlerThread;
    private Handler handler;
    private boolean running;

    public boolean isRunning() {
        return running;
    }

    public Handler getHandler() {
        return handler;
    }

    public Service getService() {
        return service;
    }

    public IVtAccount getAccount() {
        return account;
    }

    public IUserPreferences getUserPrefs() {
        return account.getUserPrefs();
    }

    /**
     * Constructor
     * @param service The parent service.
     * @param parentHandlerThread The thread whose looper handles this component's messages.
     * @param account The driver account.
     */
    public TrackingComponent(Service service, HandlerThread parentHandlerThread, IVtAccount account) {
        this.service = service;
        this.account = account;

        this.handlerThread = parentHandlerThread;

        // Components built on the same thread share its looper. This component's messages go
        // through its own Handler, with the component as the callback.
        this.handler = new Handler(handlerThread.getLooper(), this);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(service);
    }

    /**
     * Start this service.
     */
    public void start() {

        // The running flag makes start and stop idempotent. The preference listener is registered
        // only while running, so onStart and onStop run once per transition.
        if (!isRunning()) {
            running = true;
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

            onStart();
        }
    }

    /**
     * Child classes can override to add specific start behavior.
     */
    protected void onStart() {

    }

    /**
     * Stop this service.
     */

    public void stop() {

        if (isRunning()) {
            running = false;

            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);

            // Drop any pending messages and callbacks.
            getHandler().removeCallbacksAndMessages(null);

            // Only this Handler's messages were dropped, so other components on the shared looper
            // keep theirs. Nothing of this component is still queued when onStop runs.
            onStop();
        }
    }

    /**
     * Child classes can override to add specific stop behavior.
     */
    protected void onStop() {

    }

    /**
     * Handle any preference changes.
     * @param preferences The changed preferences.
     * @param key The key of the changed preference.
     */
    public void onPreferenceChanged(SharedPreferences preferences, String key) {
        // By default we do nothing.
    }

    /**
     * Handle any message dispatch.
     * @param msg Handler message.
     * @return False.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // By default the message is not handled.
        return false;
    }
}
