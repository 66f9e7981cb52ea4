/*
 * Foreground service that stays running during a mileage trip and records its start and stop as
 * facts. onCreate resolves the background account and its preferences, then posts a persistent
 * notification that reopens MileageActivity. MileageFragment starts the service, binds through
 * RecordingBinder, and calls logStart and logStop directly. Each log builds a Fact from the last
 * known fine-accuracy location, or without one, and saves it with FactSaver under the account.
 */
package com.solnonia.hvat.mileage;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.model.impl.Fact;
import com.solnonia.vtlib.model.impl.Mileage;
import com.solnonia.vtlib.util.FactSaver;
import com.solnonia.vtlib.util.VtUtils;

import org.joda.time.DateTime;

/**
 * Service for recording mileage.
 */
public class MileageRecordingService extends Service {

    private final IBinder binder = new RecordingBinder(this);

    /**
     * Set in onCreate, which runs before any client can bind and call logStart or logStop.
     */
    private IVtAccount account;
    private IUserPreferences userPrefs;

    @Override
    public void onCreate() {

        account = AccountSessionManager.getInstance(this).getBackgroundServiceAccount();
        userPrefs = account.getUserPrefs();

        startForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MileageService", "Received start id " + startId + ": " + intent);
        // If the process is killed, the system recreates the service and passes a null intent,
        // which then appears in the log line above.
        return START_STICKY; // run until explicitly stopped.
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification posted in onCreate.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void startForegroundNotification() {

        Intent notificationIntent = new Intent(this, MileageActivity.class);
        // Clear-top together with single-top brings an existing MileageActivity forward instead of
        // stacking a new one.
        notificationIntent
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, 0);

        Notification.Builder b = new Notification.Builder(this);

        b.setWhen(System.currentTimeMillis())
                .setContentTitle(getText(ResourceIds.mileage_service_started))
                .setSmallIcon(
                        VtUtils.selectByApiLevel(DrawableIds.ic_mileage, DrawableIds.ic_stat_action_mileage_white))
                .setContentText(getText(ResourceIds.mileage_service_label))
                .setContentIntent(pendingIntent);

        // Notification.Builder.build() exists only from Jelly Bean on; older versions use
        // getNotification().
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Notification id 2 identifies this foreground notification.
            startForeground(2, b.getNotification());
        } else {
            startForeground(2, b.build());
        }
    }

    public void logStart(Mileage m) {
        Fact f = createFact(m.getStartTime());
        f.putField("MileageRecordingStart", m.getStartTime().toString());
        // The start fact and the stop fact carry the same tag from startRecording, which pairs a
        // stop with its start.
        f.putField("MileageTag", m.getTag());
        FactSaver.saveFact(this, f, account);
    }

    public void logStop(Mileage m) {
        Fact f = createFact(m.getStopTime());
        f.putField("MileageRecordingStop", m.getStopTime().toString());
        f.putField("MileageTag", m.getTag());
        FactSaver.saveFact(this, f, account);
    }

    private Fact createFact(DateTime t) {

        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        String bestProv = null;

        Criteria crit = new Criteria();
        crit.setAccuracy(Criteria.ACCURACY_FINE);

        // Passing true limits the choice to enabled providers; the result is null when none
        // matches.
        bestProv = lm.getBestProvider(crit, true);
        // Uses the cached last fix, which may be old or missing; no new fix is requested.
        Location fix = bestProv != null ? lm.getLastKnownLocation(bestProv) : null;

        return fix == null ? createFactWithoutLocation(t) : createFactFromLocation(fix, t);
    }

    private Fact createFactFromLocation(Location l, DateTime t) {
        // Arguments go longitude first, then latitude, altitude, speed and bearing.
        return new Fact(userPrefs.getUsername(), userPrefs.getDeviceType(), l.getLongitude(),
                l.getLatitude(), l.getAltitude(), l.getSpeed(), l.getBearing(), t);
    }

    private Fact createFactWithoutLocation(DateTime t) {
        // No location fix available: use placeholder coordinates of 1.
        return new Fact(userPrefs.getUsername(), userPrefs.getDeviceType(), 1, 1, 0, 0, 0, t);
    }
}
