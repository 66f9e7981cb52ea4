/*
 * Runs the vbus pipeline for a Service. start creates a background HandlerThread, watches
 * preferences, holds a partial wake lock when stay-awake is set, posts the ongoing notification
 * and sends the configured adapter type to a VbusHandler, which builds the processor on that
 * thread. As a VbusDataListener the monitor copies each sample into the static latestData that
 * other classes read. stop undoes these steps and needs start to have run, since it uses the
 * thread, handler, prefs and wake lock that start creates.
 */
package com.solnonia.vtlib.vbus.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.VtUtils;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Holds the handler thread, the main handler, the current data processor,
 * the wake lock and a list of listeners for data.
 */
public class VbusMonitor implements VbusDataListener {

    static final String TAG = VbusMonitor.class.getSimpleName();

    final static Duration POLL_INTERVAL = Duration.standardSeconds(1);

    HandlerThread thread;
    VbusHandler handler;
    Service service;
    IVtAccount account;
    VbusDataProcessor processor;

    /**
     * Copy-on-write lets DataDispatchRunnable iterate on the main thread while listeners are added
     * or removed from other threads, and duplicate adds are ignored.
     */
    final CopyOnWriteArraySet<VbusDataListener> listeners = new CopyOnWriteArraySet<VbusDataListener>();

    private PowerManager.WakeLock wakeLock;
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SettingsChangeListener(this);
    /**
     * Static and volatile because it is written on the main thread and read from other threads and
     * instances; a device change replaces it with an empty VbusData.
     */
    static volatile VbusData latestData = new VbusData();

    public VbusMonitor(Service service, IVtAccount account) {

        this.service = service;
        this.account = account;
    }

    public void start() {

        thread = new HandlerThread(VbusMonitor.class.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        prefs = PreferenceManager.getDefaultSharedPreferences(service);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);

        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VbusData Monitoring Service");
        // Later stay-awake changes arrive through SettingsChangeListener.
        updateWakeLock(account.getUserPrefs().isStayAwake());

        showNotification(service, "Not Connected", null, DrawableIds.ic_vbus_disconnected_white_36dp);

        VbusAdapterType type = AppPreferences.getVbusDevice(service);
        handler = new VbusHandler(this, thread.getLooper());
        // The processor is built when this message is handled on the thread, so processor stays
        // null until then.
        handler.sendEmptyMessage(type.ordinal());
    }

    public void stop() {

        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        releaseWakeLock();
        // handler.stop runs on the calling thread and stops the processor before quit discards any
        // messages still queued.
        handler.stop();
        thread.quit();

        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // 17 is the id that showNotification posts under.
        notificationManager.cancel(17);

    }

    /**
     * Posts or replaces the ongoing service notification, which opens the debug activity, and
     * plays soundUri once unless yard moves or sleeping apply; the player releases itself on
     * completion, or is released here when preparing fails.
     */
    public static void showNotification(Context context, String message, Uri soundUri, int iconId) {

        Context app = context.getApplicationContext();

        Intent intent = new Intent(app, VbusServiceDebugActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // The request code changes with the time of day, and FLAG_CANCEL_CURRENT drops any earlier
        // pending intent with the same code before creating this one.
        PendingIntent pendingIntent = PendingIntent.getActivity(app, DateTime.now().getMillisOfDay(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        message = context.getString(ResourceIds.text_service_vbus_name) + message;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app).
                setWhen(System.currentTimeMillis()).
                setContentTitle(context.getString(ResourceIds.app_name)).
                setSmallIcon(iconId).
                setContentText(message).
                setContentIntent(pendingIntent).
                setStyle(new NotificationCompat.BigTextStyle().bigText(message)).
                setOngoing(true);

        MediaPlayer player = null;
        try {

            if (!VtUtils.isYardMovesOrSleeping(app) && soundUri != null) {
                player = new MediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                player.setDataSource(app, soundUri);
                player.prepare();
                player.start();
            }
        } catch (IOException e) {
            if (player != null) {
                player.release();
            }
            Log.e(TAG, e.getLocalizedMessage());
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(17, mBuilder.build());
    }

    /**
     * The isHeld checks keep at most one acquire outstanding on the reference-counted lock, so one
     * release frees it and an unheld lock is never released.
     */
    void updateWakeLock(boolean stayAwake) {
        if (stayAwake) {
            acquireWakeLock();
        } else {
            releaseWakeLock();
        }
    }

    private void acquireWakeLock() {

        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onVbusData(VbusData vbusData) {
        latestData = vbusData;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    public static VbusData getLatestData() {
        return latestData;
    }

    public void addListener(VbusDataListener listener){
        listeners.add(listener);
    }

    public void removeListener(VbusDataListener listener){
        listeners.remove(listener);
    }
}
