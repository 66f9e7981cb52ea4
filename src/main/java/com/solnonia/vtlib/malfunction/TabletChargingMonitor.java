/*
 * Watches tablet power and the driver's power events to keep TabletNotCharging records open or
 * closed, and reports a MalPower trigger once their time in a window exceeds 30 minutes. The
 * constructor reads the current battery broadcast once and syncs the records. startMonitoring
 * registers a driver-history observer and a battery receiver and starts a five-minute handler
 * loop, and stopMonitoring undoes all three. The constructor and ChargeObserver both call
 * updateCharging, which writes the isCharging and isPluggedIn fields that ChargeObserver reads
 * back.
 */
package com.solnonia.vtlib.malfunction;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Handler;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.DriverHistoryTable;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class TabletChargingMonitor extends MalfunctionCheck {

    /**
     * Accumulated not-charging time must exceed this for isTriggered to report true.
     */
    private Duration threshold = Duration.standardMinutes(30);

    /**
     * Package-visible so ChargeCheckRunnable can repost checkRunnable on it.
     */
    Handler handler;
    private Service service;
    private ContentResolver resolver;
    Runnable checkRunnable = new ChargeCheckRunnable(this);
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so observer callbacks run
     * on that thread.
     */
    private ContentObserver chargeObserver = new ChargeObserver(this, new Handler());
    private BroadcastReceiver batteryReceiver = new CheckResultReceiver(this);
    private EldMalfunctionProvider dao;

    /**
     * Delay between periodic checks; ChargeCheckRunnable also reads it to reschedule.
     */
    final static Duration checkInterval = Duration.standardMinutes(5);
    /**
     * Holds the last notCharging argument of updateCharging: true means the battery is neither
     * charging nor full.
     */
    boolean isCharging;
    /**
     * Holds the last murHappening argument, true when the newest power event was a power-on.
     */
    boolean isPluggedIn;

    public TabletChargingMonitor(IVtAccount account, Handler handler, Service service) {
        super(account, EventType.MalPower);
        this.handler = handler;
        this.service = service;
        resolver = service.getContentResolver();
        dao = new EldMalfunctionProvider(getContext());

        // Registering with a null receiver returns the current sticky ACTION_BATTERY_CHANGED
        // intent without subscribing, which gives a reading before monitoring starts.
        IntentFilter batFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryIntent = service.registerReceiver(null, batFilter);
        updateCharging(isPowerOnLastEvent(), isChargingIntent(batteryIntent));
    }

    public void startMonitoring() {

        // Any change under driver history, including descendant URIs, re-runs updateCharging
        // through ChargeObserver.
        resolver.registerContentObserver(DriverHistoryTable.driverHistoryUri, true, chargeObserver);
        IntentFilter batFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        service.registerReceiver(batteryReceiver, batFilter);

        // The first check runs one interval after start; ChargeCheckRunnable keeps reposting after
        // that.
        handler.postDelayed(checkRunnable, checkInterval.getMillis());
    }

    /**
     * Must follow startMonitoring, because unregisterReceiver throws IllegalArgumentException for
     * a receiver that is not registered.
     */
    public void stopMonitoring() {

        resolver.unregisterContentObserver(chargeObserver);
        service.unregisterReceiver(batteryReceiver);
        // Removing the callback ends the self-rescheduling loop, since no further run is left to
        // repost it.
        handler.removeCallbacks(checkRunnable);
    }


    @Override
    protected boolean isTriggered() {
        // Example: 35 minutes not charging exceeds the 30-minute threshold and gives true; exactly
        // 30 minutes is not longer and gives false.
        final Duration noChargeDur = computeNotChargingDuration();
        return noChargeDur.isLongerThan(threshold);
    }


    /**
     * Computes the TabletNotCharging duration since the end of the last MalPower malfunction,
     * limited to the last 24 hours. Zero if no vehicle is set or a MalPower malfunction is still open.
     *
     * @return not charging duration.
     */
    private Duration computeNotChargingDuration() {

        final DateTime now = DateTime.now();
        Duration result;

        Long assetId = AppPreferences.getVehicleAssetId(getContext());
        if (assetId != null && !dao.hasOpenOfType(assetId, EventType.MalPower)) {

            EldMalfunction lastMal = dao.findLatestByType(assetId, EventType.MalPower);
            DateTime limitTime = now.minus(Duration.standardDays(1));

            DateTime startTime;
            // Example: at 12:00 with the last MalPower ended at 08:00, the window starts at 08:00;
            // had it ended two days earlier, the 24-hour cap starts it at 12:00 yesterday.
            if (lastMal != null && lastMal.getEndTimestamp() != null) {
                // Some portion of what we are interested will be included in the last MalPower
                startTime = TimeUtil.laterOf(limitTime, lastMal.getEndTimestamp());
            } else {
                // Everything back to limitTime must be included in this calc
                startTime = limitTime;
            }

            List<EldMalfunction> mals = dao.findByTypeInRange(EventType.TabletNotCharging, startTime, now, assetId);
            result = new Duration(0);
            // Each record counts from its own begin timestamp, and an open one runs to now;
            // records 09:00–09:20 and 11:45–open give 20 + 15 = 35 minutes at 12:00.
            for (EldMalfunction m : mals) {
                DateTime endT = (m.getEndTimestamp() != null ? m.getEndTimestamp() : now);
                Duration fixDur = new Duration(m.getBeginTimestamp(), endT);
                result = result.plus(fixDur);
            }
        } else {
            result = Duration.ZERO;
        }

        return result;
    }

    /**
     * Finds the newest active, still-valid power event whose rest state is not DELETING and
     * reports whether it is PowerOn or PowerOnRP; gives false when the query returns no cursor or
     * no row.
     */
    final boolean isPowerOnLastEvent() {
        boolean powerOnLast = false;

        // Event-type names are concatenated into the selection, while rest state and record status
        // go through bind arguments; the sort string limits the result to one row.
        Cursor c = resolver.query(DriverHistoryTable.driverHistoryUri, new String[]{"event_type"},
                "rest_state!=? and event_type in ('" +
                        EventType.PowerOff.name() + "','" + EventType.PowerOffRP.name() + "','" +
                        EventType.PowerOn.name() + "','" + EventType.PowerOnRP.name() + "') and " +
                        "record_status==? and valid_end_time is null",
                new String[]{RestState.DELETING.name(), RecordStatus.Active.name()},
                "event_time desc limit 1");

        if (c != null) {
            EventType t = null;
            if (c.moveToFirst()) {
                // EventType.valueOf throws IllegalArgumentException if the stored name matches no
                // constant.
                t = EventType.valueOf(c.getString(0));
            }
            // The cursor is closed before the result is derived; t stays null for an empty result,
            // which gives false.
            c.close();
            powerOnLast = (t == EventType.PowerOn || t == EventType.PowerOnRP);
        }

        return powerOnLast;
    }

    /**
     * @return true if the battery is neither charging nor full
     */
    boolean isChargingIntent(Intent intent) {
        // A missing status extra defaults to -1, which is neither charging nor full, so the method
        // returns true.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
        return !isCharging;
    }

    /**
     * Updates open TabletNotCharging malfunction based on given criteria. Also update class members isPluggedIn and isCharging
     *
     * @param murHappening  true if the last power event is a power on
     * @param notCharging  true if the battery is neither charging nor full
     */
    final void updateCharging(boolean murHappening,  boolean notCharging) {
        // Without a vehicle nothing is written and both fields keep their previous values.
        Long assetId = AppPreferences.getVehicleAssetId(getContext());
        if (assetId != null) {
            // The latest TabletNotCharging record counts as open only while its end timestamp is
            // null.
            EldMalfunction openMal = dao.findLatestByType(assetId, EventType.TabletNotCharging);
            // Example: a power-on with an unplugged battery opens a record unless one is already
            // open, and a power-off or a charging battery closes the open one by stamping now;
            // repeated calls with the same inputs add no duplicates.
            if (murHappening && notCharging) {
                // Make sure a not charging mal is open
                if (openMal == null || openMal.getEndTimestamp() != null) {
                    startNotCharging();
                }
            } else {
                // Make sure notCharging isn't open
                if (openMal != null && openMal.getEndTimestamp() == null) {
                    endMalfunction(openMal);
                }
            }

            isCharging = notCharging;
            isPluggedIn = murHappening;
        }

    }

    /**
     * Starts a new not charging malfunction.
     */
    private void startNotCharging() {

        EldMalfunction.Builder malfunctionBuilder = new EldMalfunction.Builder();

        Long assetId = AppPreferences.getVehicleAssetId(getContext());
        // The -1 fallback is not reached from updateCharging, which only calls here when a vehicle
        // is set.
        malfunctionBuilder.assetId(assetId != null ? assetId : -1);
        // No end timestamp is set, so the record stays open until endMalfunction stamps it.
        malfunctionBuilder.beginTimestamp(DateTime.now());
        malfunctionBuilder.eventType(EventType.TabletNotCharging);
        malfunctionBuilder.userId(getUserPrefs().getUserId());

        dao.insert2(malfunctionBuilder.build());
    }

    /**
     * Updates given malfunction so that the end timestamp now.
     *
     * @param eldMalfunction malfunction to be updated
     */
    private void endMalfunction(EldMalfunction eldMalfunction) {

        // Starts from the given record and replaces the end timestamp before update2 writes it
        // back.
        EldMalfunction.Builder malfunctionBuilder = new EldMalfunction.Builder(eldMalfunction);
        malfunctionBuilder.endTimestamp(DateTime.now());

        dao.update2(malfunctionBuilder.build());
    }

}
