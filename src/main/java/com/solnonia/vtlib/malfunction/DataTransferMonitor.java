/*
 * Polls on a handler every five minutes and records this check's malfunction event, built for
 * MalTransfer, when isTriggered fires. While no data-transfer diagnostic is open it keeps a
 * seven-day monitoring record; while one is open it keeps a 24-hour record. Whenever a record
 * outlives its window it is closed, and the transfer screen is launched if no transfer test was
 * logged since the record began. Results from that screen arrive as local broadcasts through
 * TransferResponseReceiver into handleTransferResult, which logs tests, opens the diagnostic or
 * reruns the poll. startMonitoring registers the receiver and queues the poll, and stopMonitoring
 * removes both.
 */
package com.solnonia.vtlib.malfunction;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.solnonia.drivertraq.elddatatransfer.TransferDataActivity;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.event.MalfunctionEvent;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DataTransferMonitor extends MalfunctionCheck {
	/**
	 * Package-visible so MonitorTask can use the same interval when it reschedules itself.
	 */
	final static Duration pollInterval = Duration.standardMinutes(5);
	private static final Duration twentyFourHourWindow = Duration.standardHours(24);
	private static final Duration sevenDayWindow = Duration.standardDays(7);

	private BroadcastReceiver receiver;
	Runnable pollTask;
    Handler handler;
    private EldMalfunctionProvider malfunctionDao;

	/**
	 * Nothing starts here. Polls run on the given handler's thread once startMonitoring queues the
	 * first one.
	 */
	public DataTransferMonitor(IVtAccount account, Handler handler) {
		super(account, EventType.MalTransfer);

        receiver = new TransferResponseReceiver(this);
		pollTask = new MonitorTask(this);

		this.handler = handler;
		this.malfunctionDao = new EldMalfunctionProvider(getContext());
	}

	public void startMonitoring() {
		IntentFilter filter = new IntentFilter("ACTION_DATA_TRANSFER_RESPONSE");
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);

		// The first poll runs five minutes after start, not immediately. Later polls are queued by
		// MonitorTask itself.
		handler.postDelayed(pollTask, pollInterval.getMillis());
	}

	public void stopMonitoring() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
		// Drops the pending poll. Without this, MonitorTask would keep rescheduling itself after
		// monitoring stops.
		handler.removeCallbacks(pollTask);
	}

	@Override
	protected boolean isTriggered() {
		DateTime now = DateTime.now();

		boolean trigger = false;

		Long assetId = AppPreferences.getVehicleAssetId(getContext());

        if (isTransferCheckNeeded(assetId)) {
            EldMalfunction transferMalfunction = malfunctionDao.findLatestByType(assetId, EventType.DiagTransfer);
            // With no diagnostic record at all, the diagnostic counts as closed. With a record, it
            // is open only while the end timestamp is null.
            boolean isDataTransferDiagOpen = transferMalfunction != null && transferMalfunction.getEndTimestamp() == null;

            if (!isDataTransferDiagOpen) {
                checkSevenDayMonitoring(assetId, now);
            } else {
                checkTwentyFourHourMonitoring(assetId, now);

                // Counts the 24-hour monitoring records the DAO returns from the diagnostic's
                // begin until now. For example, if records were started on three successive days
                // after the diagnostic opened, the size is 3 and the poll returns true.
                List<EldMalfunction> occurrences = malfunctionDao.findByTypeInRange(EventType.TwentyFourHrsDtMonitoring, transferMalfunction.getBeginTimestamp(), now, assetId);
                trigger = occurrences.size() >= 3;
            }
        }

		return trigger;
	}

	@Override
	public boolean runCheck() {
		boolean status = false;
		if (isTriggered()) {
			new MalfunctionEvent(getAccount(), VbusMonitor.getLatestData(), getEventType(), getExtraInfo()).createHistory();
			status = true;
		}
		return status;
	}

    private void launchTransferActivity() {
        Intent intent = new Intent(getContext(), TransferDataActivity.class);
        intent.putExtra("ARG_IS_COMPLIANCE_TEST", true);
        // NEW_TASK lets the activity start from a context that is not an activity, and the extra
        // marks the run as a compliance test.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    // Only check if a diagnostic is NOT open
	private void checkSevenDayMonitoring(Long assetId, DateTime now) {
        EldMalfunction sevenDay = malfunctionDao.findLatestByType(assetId, EventType.SevenDaysDtMonitoring);

        // No record, or a closed one, starts a new seven-day period beginning now. Only an open
        // record is checked against the window.
        if (sevenDay == null || sevenDay.getEndTimestamp() != null) {
            insertMalfunction(assetId, now, EventType.SevenDaysDtMonitoring);
        } else {
            Duration sevenDayDuration = new Duration(sevenDay.getBeginTimestamp(), now);
            // isLongerThan is strict. A period begun at 08:00 on day 1 fires on the first
            // five-minute poll after 08:00 on day 8, not at exactly seven days.
            boolean trigger = sevenDayDuration.isLongerThan(sevenDayWindow);

            if (trigger) {
                // Closing the record first makes the next poll open a fresh period, so each period
                // can launch the transfer screen at most once.
                endMalfunction(sevenDay, now);
                launchTransferIfNoTest(assetId, sevenDay, now);
            }
        }
	}

    private void checkTwentyFourHourMonitoring(Long assetId, DateTime now) {
        EldMalfunction twentyFourHour = malfunctionDao.findLatestByType(assetId, EventType.TwentyFourHrsDtMonitoring);

        if (twentyFourHour == null || twentyFourHour.getEndTimestamp() != null) {
            insertMalfunction(assetId, now, EventType.TwentyFourHrsDtMonitoring);
        } else {
            Duration twentyFourHourDuration = new Duration(twentyFourHour.getBeginTimestamp(), now);
            // Same strict comparison. A record begun at 10:00 fires on the first poll after 10:00
            // the next day.
            boolean trigger = twentyFourHourDuration.isLongerThan(twentyFourHourWindow);

            if (trigger) {
                endMalfunction(twentyFourHour, now);
                launchTransferIfNoTest(assetId, twentyFourHour, now);
            }
        }
    }

    private void launchTransferIfNoTest(Long assetId, EldMalfunction twentyFourHr, DateTime now) {
        // Receives whichever monitoring record just closed, seven-day or 24-hour. Any
        // DataTransferTest dated from its begin until now suppresses the launch.
        List<EldMalfunction> diagTests = malfunctionDao.findByTypeInRange(EventType.DataTransferTest,
                twentyFourHr.getBeginTimestamp(), now, assetId);

        // If no test was run since the monitoring period began
        if (diagTests == null || diagTests.size() <= 0) {
            launchTransferActivity();
        }
    }

	private void insertMalfunction(Long assetId, DateTime serverTime, EventType type) {
		// Creates an open monitoring record, with no end timestamp, for the current user and
		// asset.
		EldMalfunction.Builder builder = new EldMalfunction.Builder();
		builder.assetId(assetId)
			.beginTimestamp(serverTime)
			.eventType(type)
			.userId(getUserPrefs().getUserId());

		malfunctionDao.insert2(builder.build());
	}

    private void endMalfunction(EldMalfunction twentyFourHour, DateTime currentTime) {
        // Rebuilds the given record with an end timestamp and writes it back. A non-null end
        // timestamp is what the open checks in this class treat as closed.
        EldMalfunction.Builder builder = new EldMalfunction.Builder(twentyFourHour);
        builder.endTimestamp(currentTime);

        malfunctionDao.update2(builder.build());
    }

	// If not an exempt driver, asset known, not unidentified, not driving, no open Data Transfer malfunction
	boolean isTransferCheckNeeded(Long assetId) {
		// TransferResponseReceiver uses the same gate, so these conditions also decide whether
		// broadcast transfer results are handled at all.
		return !getUserPrefs().isExemptDriver()
				&& (assetId != null)
				&& !getAccount().isUnidentifiedDriver()
				&& !isLastDutyDriving()
				&& !malfunctionDao.hasOpenOfType(assetId, EventType.MalTransfer);
	}

	private boolean isLastDutyDriving() {
		IDriverHistory lastDuty = getAccount().getHosEngine().getLastHistoryDuty();
		// With no duty history, the driver is treated as not driving.
		return lastDuty != null && lastDuty.getEventType() == EventType.Driving;
	}

    void handleTransferResult(Long assetId, Intent intent) {
        DateTime now;
        // A missing extra yields -1. It matches no case and is ignored, like any other unknown
        // code.
        int resultCode = intent.getIntExtra("result", -1);
        switch (resultCode) {
            // Result 1 logs a DataTransferTest with equal begin and end times, so it never counts
            // as open. launchTransferIfNoTest looks for these records.
            case 1:
                now = DateTime.now();

                EldMalfunction.Builder mfBuilder = new EldMalfunction.Builder();
                mfBuilder.assetId(assetId)
                        .beginTimestamp(now)
                        .endTimestamp(now)
                        .eventType(EventType.DataTransferTest)
                        .userId(getUserPrefs().getUserId());

                malfunctionDao.insert2(mfBuilder.build());
                break;
            case 2:
                // Result 2 opens the data-transfer diagnostic only when none is open, so repeated
                // results don't stack diagnostics.
                boolean isDatatransferDiagnosticOpen = malfunctionDao.hasOpenOfType(assetId, EventType.DiagTransfer);

                if (!isDatatransferDiagnosticOpen) {
                    // Record the data transfer diagnostic
                    MalfunctionEvent event = new MalfunctionEvent(getAccount(), VbusMonitor.getLatestData(), EventType.DiagTransfer, getExtraInfo());
                    event.createHistory();

                    // Run the check again right away
                    handler.removeCallbacks(pollTask);
                    handler.post(pollTask);

                    now = DateTime.now();

                    // Any open seven-day or 24-hour period is closed at this same moment, so
                    // periods begun before the diagnostic don't run on past it.
                    EldMalfunction sevenDayMalfunction = malfunctionDao.findLatestByType(assetId, EventType.SevenDaysDtMonitoring);
                    if (sevenDayMalfunction != null && sevenDayMalfunction.getEndTimestamp() == null) {
                        endMalfunction(sevenDayMalfunction, now);
                    }

                    EldMalfunction twentyFourHourMalfunction = malfunctionDao.findLatestByType(assetId, EventType.TwentyFourHrsDtMonitoring);
                    if (twentyFourHourMalfunction != null && twentyFourHourMalfunction.getEndTimestamp() == null) {
                        endMalfunction(twentyFourHourMalfunction, now);
                    }
                }
                break;
            case 3:
                // Result 3 only reruns the poll now. Removing the pending copy first keeps a
                // single poll queued.
                handler.removeCallbacks(pollTask);
                handler.post(pollTask);
                break;
        }
    }
}
