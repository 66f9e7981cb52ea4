/*
 * Runs a foreground service that owns one background HandlerThread and the tracking, driver-log,
 * violation, positioning and malfunction components that post work to it. onCreate builds the
 * components, applies the wake lock, registers the preference listener and battery receiver, shows
 * the notification, and then starts components according to the account's preferences. After that,
 * preference changes, start intents carrying an override extra, and battery broadcasts turn
 * components and the wake lock on or off. onDestroy sets destroyed first, so late preference
 * callbacks are ignored, and then stops everything before the thread quits.
 */
package com.solnonia.vtlib.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;
import com.solnonia.vtlib.positioning.PositioningService;
import com.solnonia.vtlib.service_eldmalfunction.EldMalfunctionService;
import com.solnonia.vtlib.service_violation.DriverViolationService;
import com.solnonia.vtlib.tracking.DriverStatusService;
import com.solnonia.vtlib.tracking.TrackingService;
import com.solnonia.vtlib.util.VtUtils;

public class VtService extends Service {

    private final IBinder binder = new LocalBinder(this);

    // The battery level. Set to a NaN if none was detected.
    double batteryLevel = Double.NaN;

    private TrackingService trackingService;
    /**
     * Number of override-on requests minus override-off requests received through onStartCommand;
     * tracking stays running while this is above zero, even when the tracking preference is off.
     */
    private int overrideCount;

    SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new ServicePreferenceListener(this);
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
    private HandlerThread handlerThread;

    IUserPreferences userPreferences;

    // Track if onDestroy() was called.
    boolean destroyed;

    DriverStatusService driverLogService;
    DriverViolationService violationService;
    PositioningService eventService;
    EldMalfunctionService malfunctionService;
    private PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public double getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every component builds its Handler on this one looper, so all their messages run in
        // sequence off the main thread. The thread must be started before the components are
        // constructed, because they need its looper.
        handlerThread = new HandlerThread(PositioningService.class.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        IVtAccount account = AccountSessionManager.getInstance(VtService.this).getBackgroundServiceAccount();
        userPreferences = account.getUserPrefs();

        driverLogService = new DriverStatusService(VtService.this, handlerThread, account);
        violationService = new DriverViolationService(VtService.this, handlerThread, account);
        eventService = new PositioningService(VtService.this, handlerThread, account);
        malfunctionService = new EldMalfunctionService(VtService.this, handlerThread, account);
        trackingService = new TrackingService(VtService.this, handlerThread, account);

        // Applies the stay-awake setting at startup; BatteryReceiver later drops the lock when the
        // battery is low.
        updateWakeLock(userPreferences.isStayAwake());

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (!PermissionHelper.hasPermission(this, Permission.Location)) {
            // Posted to the main looper, so the dialog starts after onCreate returns rather than
            // in the middle of it.
            new Handler(Looper.getMainLooper()).post(new ShowNoLocationDialog(VtService.this));
        }

        Toast.makeText(VtService.this, "Tracking Service Started",
                Toast.LENGTH_LONG).show();

        showForegroundNotification();
        startServices();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A START_STICKY restart can deliver a null intent, and ordinary starts carry no override
        // extra; in both cases overrideCount is left unchanged.
        if (intent != null && intent.hasExtra("overrideTrackingServiceOn")) {

            if (intent.getBooleanExtra("overrideTrackingServiceOn", false)) {
                // Each true request adds one and each false request takes one away. For example,
                // two true requests followed by one false request leave 1, so tracking keeps
                // running.
                overrideCount++;
            } else {
                overrideCount--;
            }

            updateTrackingState();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyed = true;

        // Components stop while the handler thread is still alive, so their pending messages are
        // removed before the looper quits.
        stopServices();

        releaseWakeLock();

        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        this.stopForeground(true);
        this.unregisterReceiver(batteryReceiver);

        handlerThread.quit();

        Toast.makeText(VtService.this, "VtService", Toast.LENGTH_LONG).show();
    }

    private void updateWakeLock(boolean stayAwake) {
        if (stayAwake) {
            acquireWakeLock();
        } else {
            releaseWakeLock();
        }
    }

    /**
     * Does nothing when no lock is held, and clears the field after releasing so that
     * acquireWakeLock can create a fresh lock.
     */
    final void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Creates at most one partial wake lock, which keeps the CPU on while the screen may turn off;
     * further calls while the lock is held do nothing.
     */
    final void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Fleetwise Location Service");
            wakeLock.acquire();
        }
    }

    private void showForegroundNotification() {
        Intent notificationIntent = new Intent(this, StartMainActivity.class);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // notification opens StartMainActivity with these flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder = new Notification.Builder(this);

        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(getString(ResourceIds.app_name));
        builder.setSmallIcon(VtUtils.selectByApiLevel(DrawableIds.ic_logo, DrawableIds.ic_stat_action_logo_white));
        builder.setContentText(getString(ResourceIds.app_name) + " " + getString(ResourceIds.text_service_name));
        builder.setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            startForeground(1, builder.getNotification()); // deprecated
        } else {
            startForeground(1, builder.build());
        }
    }

    /**
     * Starts tracking when it is stopped and either the tracking preference is on or overrideCount
     * is positive; stops it only when both are off. For example, with the preference off, an
     * overrideCount of 1 starts tracking, and a later off override brings the count to 0 and stops
     * it. The service then ends itself unless driver logs are shown.
     */
    final void updateTrackingState() {

        boolean trackingPrefOn = preferences.getBoolean(getString(ResourceIds.preference_tracking_on_key), false);

        if (!trackingService.isRunning() && (trackingPrefOn || overrideCount > 0)) {
            trackingService.start();
        } else if (trackingService.isRunning() && overrideCount <= 0 && !trackingPrefOn) {
            trackingService.stop();

            // if we're in driver log mode, don't stop the service
            if (!userPreferences.showDriverLogs()) {
                stopSelf();
            }
        }
    }

    /**
     * Uses the account's preferences rather than the SharedPreferences key that
     * updateTrackingState reads; the four driver-log components start together, in the same way as
     * in ServicePreferenceListener.
     */
    private void startServices() {

        if (userPreferences.isTrackingOn()) {
            trackingService.start();
        }

        if (userPreferences.showDriverLogs()) {
            driverLogService.start();
            violationService.start();
            eventService.start();
            malfunctionService.start();
        }
    }

    private void stopServices() {
        driverLogService.stop();
        violationService.stop();
        eventService.stop();
        malfunctionService.stop();
        trackingService.stop();
    }

}
