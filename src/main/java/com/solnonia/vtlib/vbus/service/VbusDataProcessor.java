/*
 * Turns samples from a VbusManager into engine power and driving events. A poll runnable on the
 * handler thread feeds queued samples, then the newest one, through processData. That method
 * debounces rpm and speed with two ThresholdTrackers, records PowerOn, PowerOff and Driving
 * histories on transitions, stores the samples that caused them, and posts each sample and the
 * driving flag to the main looper. A timed save stores lastData every saveInterval, and while
 * driving an intermediate timer records periodic events; the constructor starts the poll and save
 * chains, and stop cancels them and disconnects the source.
 */
package com.solnonia.vtlib.vbus.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.OdometerUnits;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.event.DrivingEvent;
import com.solnonia.vtlib.event.PowerOffEvent;
import com.solnonia.vtlib.event.PowerOnEvent;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.ConnectionStatusDao;
import com.solnonia.vtlib.provider.dao.VbusDataAdapter;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.VersionUtils;
import com.solnonia.vtlib.vbus.manager.VbusManager;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class VbusDataProcessor {

    static final String TAG = VbusDataProcessor.class.getSimpleName();
    private final Duration pollInterval;
    volatile boolean driving;
    Context context;
    IUserPreferences userPrefs;
    IVtAccount account;
    VbusManager dataSource;
    Duration saveInterval;
    Set<VbusDataListener> listeners;
    OdometerUnits odometerUnits;
    ThresholdTracker speedCounter;
    ThresholdTracker rpmCounter;
    VbusData lastData = new VbusData();
    /**
     * The no-argument Handler binds to the constructing thread's looper; VbusHandler builds
     * processors inside handleMessage on the monitor's HandlerThread, so intermediate timer runs
     * happen on that thread.
     */
    Handler timerHandler = new Handler();
    private boolean engineOn;
    private volatile boolean moving;
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new PreferenceChangeListener(this);
    private Handler handler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pollRunnable = new VbusDataPollRunnable(this);
    private Runnable saveRunnable = new DataSaveRunnable(this);
    private Runnable intermediateRunnable = new IntermediateEventRunnable(this);
    private VbusDataAdapter dataStore;
    private ConnectionStatusDao dataAccess;
    private StationaryTimerSequence stationaryTimer;
    private AudibleWarningController driverTimer;

    public VbusDataProcessor(
            IVtAccount account,
            HandlerThread handlerThread,
            Set<VbusDataListener> listeners,
            Duration pollInterval,
            int sampleCount,
            VbusManager dataSource) {

        this.account = account;
        context = VtApplication.getInstance();
        userPrefs = account.getUserPrefs();
        this.pollInterval = pollInterval;
        this.dataSource = dataSource;

        saveInterval = Duration.standardSeconds(userPrefs.getVbusUpdateInterval());
        this.listeners = listeners;
        odometerUnits = userPrefs.getOdometerUnits();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);

        dataStore = new VbusDataAdapter(context);

        // Scaling by the km factor of the user's odometer units lets the threshold be compared
        // with getVehicleSpeedKph readings.
        double speedThreshold = userPrefs.getVbusSpeedThreshold() * VersionUtils.getKmFactor(odometerUnits);
        double rpmThreshold = AppPreferences.getDebugEngineRpmThreshold(context);

        // sampleCount is how many consecutive agreeing readings engineOn and moving need before
        // they flip; VbusHandler passes 1, or 2 for DigiWVA.
        speedCounter = new ThresholdTracker(speedThreshold, sampleCount);
        rpmCounter = new ThresholdTracker(rpmThreshold, sampleCount);

        handler = new Handler(handlerThread.getLooper());

        stationaryTimer = new StationaryTimerSequence(this);
        driverTimer = new AudibleWarningController(this);
        dataAccess = new ConnectionStatusDao(context);

        // The first poll runs after one pollInterval, not right away, and the first timed save
        // after one saveInterval.
        schedulePoll();
        scheduleSave();
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        dataAccess.closeOpenStatus();
        driverTimer.stop();
        dataSource.disconnect();

    }

    /**
     * Removing before posting keeps at most one poll queued; the poll runnable calls this when it
     * finishes, so pollInterval is the gap between the end of one poll and the start of the next.
     */
    final void schedulePoll() {
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, pollInterval.getMillis());
    }

    final void scheduleSave() {
        handler.removeCallbacks(saveRunnable);
        handler.postDelayed(saveRunnable, saveInterval.getMillis());
    }


    /**
     * Queued samples run in list order through the same transition logic as live ones, so counters
     * and events advance as if each had been polled.
     */
    void processQueued(List<VbusData> queued) {
        for (VbusData data : queued) {
            Log.d(TAG, "Process Transitions for Queued Values at:" + data.getTimestamp());
            processData(data);
        }
    }

    /**
     * Rpm is evaluated before speed, so one sample can record PowerOn and then Driving; the sample
     * is stored only when this call records an event.
     */
    void processData(VbusData vbusData) {

        boolean powerTransition = false;
        boolean wasEngineOn = engineOn;

        updateRpm(vbusData.getEngineRpm());

        IDriverHistory history = null;
        // Engine on Transitions
        if (wasEngineOn != engineOn) {

            if (engineOn) {
                Log.i(TAG, "PowerOn: " + DateTime.now().toString("hh:mm:ss"));

                history = new PowerOnEvent(account, vbusData).createHistory();

            } else {
                Log.i(TAG, "PowerOff: " + DateTime.now().toString("hh:mm:ss"));

                history = new PowerOffEvent(account, vbusData).createHistory();
            }
            powerTransition = true;
        }

        boolean wasMoving = moving;
        updateSpeed(vbusData.getVehicleSpeedKph());

        //DRIVING TRANSITIONS
        if (moving) {
            checkUnidentifiedDriver();
            stationaryTimer.cancel();

            driving = true;

            // isDriving reads the last duty history, not the driving field just set, so a Driving
            // event is created only when the last duty is not already Driving; its history
            // replaces any power history above, linking the stored sample to the Driving record.
            if (!isDriving()) {
                history = new DrivingEvent(account, vbusData).createHistory();

                startIntermediateTimer();

                powerTransition = true;
            }
        } else if (wasMoving) {
            // Only the sample on which moving turns false gets here; it stops the warning and
            // starts the stationary countdown.
            driverTimer.stop();

            Log.i(TAG, "Stationary Timer: " + DateTime.now().toString("hh:mm:ss"));
            stationaryTimer.start();
        }

        // Save it
        if (powerTransition) {
            // The stored sample carries the id of the last event this call recorded.
            saveData(vbusData, history.getId());
        }

        postData(vbusData);
        postPowerState(driving);
    }

    private void checkUnidentifiedDriver() {
        // The warning starts on each moving sample unless the app closes on logout, and only when
        // there is no account or the account is an unidentified driver.
        if (!AppPreferences.isCloseAppOnLogout(context) && (account == null || account.isUnidentifiedDriver())) {
            driverTimer.start();
        }
    }

    final void saveData(VbusData vbusData, Long id) {

        // Stores a sample not stored yet (id 0), and skips a null one, as timed saves pass after a
        // timeout; a null id, as from timed saves, leaves driverHistoryId as it was.
        if (vbusData != null && vbusData.getId() == 0l) {

            if (id != null) {
                vbusData.setDriverHistoryId(id);
            }

            vbusData.setAssetId(AppPreferences.getVehicleAssetId(context));
            vbusData.setUerId(userPrefs.getUserId());
            vbusData.setRestState(RestState.DIRTY);

            dataStore.insert2(vbusData);

            SyncRequester.getInstance(context).requestVbusDataSync(SyncRequestType.INCREMENTAL_SYNC, account);
        }
    }

    /**
     * With a threshold of 400 and sampleCount 2, readings 800 then 800 turn engineOn true; one
     * following 0 only sets belowCount to 1, so engineOn stays true; a null rpm changes nothing.
     */
    private void updateRpm(Double rpm) {

        if (rpm != null) {
            rpmCounter.update(rpm);
            if (rpmCounter.isAboveThreshold()) {
                engineOn = true;
            } else if (rpmCounter.isBelowThreshold()) {
                engineOn = false;
            }
        }
    }

    /**
     * Null speeds and speeds over 160 kph are not counted at all. moving turns false only after a
     * run of exact zeros, so a speed between zero and the threshold keeps the previous state.
     */
    private void updateSpeed(Double speed) {

        if (speed != null && speed <= 160) {
            speedCounter.update(speed);
            if (speedCounter.isAboveThreshold()) {
                moving = true;
            } else if (speedCounter.isStationary()) {
                moving = false;
            }
        }
    }

    /**
     * Removing first restarts the countdown; IntermediateEventRunnable calls this again after each
     * event while isDriving holds, so events repeat at the configured frequency.
     */
    final void startIntermediateTimer() {
        Log.i(TAG, "launchIntermediateEventTimer: " + DateTime.now().toString("hh:mm:ss"));

        timerHandler.removeCallbacks(intermediateRunnable);
        Duration duration = AppPreferences.getIntermediateEventFrequency(context);
        timerHandler.postDelayed(intermediateRunnable, duration.getMillis());
    }

    final boolean isDriving() {

        IDriverHistory history = account.getHosEngine().getLastHistoryDuty();
        return history != null && history.getEventType() == EventType.Driving;
    }

    private void postData(VbusData data) {
        // Listeners get each sample on the main thread through a new runnable per sample.
        mainHandler.post(new DataDispatchRunnable(this, data));
    }

    void postPowerState(boolean driving) {
        mainHandler.post(new ListenerNotifier(this, driving));
    }

}
