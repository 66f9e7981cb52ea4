package com.solnonia.vtlib.tracking;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.solnonia.hoslib.calc.DurationPair;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.api.DriverStatusSync;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.model.impl.DriverStatus;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.positioning.PositionData;
import com.solnonia.vtlib.positioning.PositioningService;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.service_violation.ViolationReset;
import com.solnonia.vtlib.services.TrackingComponent;
import com.solnonia.vtlib.util.VersionUtils;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Reports the driver's status to the fleet server while driver logs are shown: current duty, the
 * drive, shift and cycle time left, when time is gained back, position and speed. One report at
 * start and one every report interval after it.
 */
public class DriverStatusService extends TrackingComponent {

    private static final String TAG = DriverStatusService.class.getSimpleName();
    private static final Duration reportInterval = Duration.standardMinutes(5);

    public DriverStatusService(Service service, HandlerThread thread, IVtAccount account) {
        super(service, thread, account);
    }

    @Override
    protected void onStart() {
        getHandler().removeMessages(0);
        getHandler().sendEmptyMessage(0);
        Toast.makeText(getService(), "Driver Status Service Started", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop() {
        Toast.makeText(getService(), "Driver Status Service Stopped", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        sendStatus();
        // The next report is queued after this one finished, so a slow server delays it.
        getHandler().sendEmptyMessageDelayed(0, reportInterval.getMillis());
        return true;
    }

    private void sendStatus() {
        Context context = getService();
        Account account = AccountUtils.findAccount(context, getAccount().getAccountName());

        // An account removed meanwhile has nobody to report for.
        if (account == null) {
            return;
        }

        try {
            new DriverStatusSync(context).pushAll(account, Collections.singletonList(buildStatus(context, account)));
        } catch (RuntimeException e) {
            // The next report tries again; the failure must not end the shared handler thread.
            Log.e(TAG, "Unable to send the driver status", e);
        }
    }

    private DriverStatus buildStatus(Context context, Account account) {
        DateTime now = DateTime.now();
        IHosAlgorithm hosAlg = getAccount().getHosAlg();
        IDriverDaily today = hosAlg.getDaily(now);

        // Cycle time caps the shift, and both cap the drive time, as on the time-remaining clocks.
        DurationPair cycle = hosAlg.calcCycleDutyHours(now, today);
        DurationPair shift = hosAlg.calcShiftElapsedHours(now, today);
        DurationPair drive = hosAlg.calcShiftDriveHours(now, today);

        PositionData position = PositioningService.buildPosition(getUserPrefs());
        VbusData vbusData = VbusMonitor.getLatestData();
        IDriverHos lastDuty = hosAlg.getLastHosDuty();
        EventType eventType = lastDuty == null ? null : lastDuty.getEventType();

        DriverStatus status = new DriverStatus()
                .setAccountId(AccountUtils.getServerAccountId(context, account))
                .setUserId(AccountUtils.getUserId(context, account))
                .setAssetId(AppPreferences.getVehicleAssetId(context))
                .setEventTime(now)
                .setEventType(eventType)
                .setLatitude(position.getLatitude())
                .setLongitude(position.getLongitude())
                .setLocation(position.getLocation())
                .setSpeedKm(vbusData.getVehicleSpeedKph() == null ? 0d : vbusData.getVehicleSpeedKph())
                .setAvailableCycle(cycle.difference)
                .setAvailableShift(TimeUtil.shorterOf(cycle.difference, shift.difference))
                .setAvailableDrive(TimeUtil.shortestOf(cycle.difference, shift.difference, drive.difference))
                .setAndroidVersion(Build.VERSION.RELEASE)
                .setSoftwareVersion(VersionUtils.getSoftwareVersion(context));

        // As in the gain-time dialog, time is gained back only while the driver is neither on
        // duty nor driving.
        if (eventType != EventType.OnDuty && eventType != EventType.Driving) {
            ViolationReset reset = new ViolationReset(getAccount(), now);
            status.setGainTimeWhich(reset.getResetType().getLabel())
                    .setGainTimeWhen(reset.getResetTime())
                    .setGainTimeHowMuch(reset.getResetDuration());
        }

        return status;
    }
}
