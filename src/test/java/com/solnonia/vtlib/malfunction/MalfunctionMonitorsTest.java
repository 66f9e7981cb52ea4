/*
 * Drives the background service's monitors through simulated conditions and checks the
 * EldMalfunctionProvider entries for the vehicle's asset. Each test starts a new ServiceSession
 * with the simulator on and changes one input: free storage, battery state, adapter link,
 * unidentified records or elapsed days. It then moves time forward with session.pass and asserts
 * that an entry opens and, where the test covers it, closes again through the monitor or the list
 * screen. The list screen is opened from a notification's saved intent, and listOf and confirm
 * operate its dialog fragments.
 */
package com.solnonia.vtlib.malfunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.drivertraq.elddatatransfer.TransferDataActivity;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.testsupport.ServiceSession;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.event.DriverHistoryEditor;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.vbus.manager.DeviceOutOfServiceActivity;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.UUID;

/**
 * Each monitor of the background service, with the simulator adapter enabled: it raises its
 * malfunction or diagnostic while its condition holds and clears what it tracks when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class MalfunctionMonitorsTest {

    /**
     * Created in login before each test and stopped in logout after it.
     */
    private ServiceSession session;
    private EldMalfunctionProvider malfunctions;
    /**
     * Asset id of the session's vehicle; every malfunction lookup and the unidentified records are
     * keyed by it.
     */
    private long assetId;

    @Before
    public void login() {
        session = ServiceSession.start(true);
        malfunctions = new EldMalfunctionProvider(session.app);
        assetId = AppPreferences.getVehicleAssetId(session.app);
    }

    @After
    public void logout() {
        session.stop();
    }

    @Test
    public void lowStorageRaisesMalRecordThatTheDriverClears() {
        // Registers the data directory with 1,000 free and available blocks out of 100,000, that
        // is 1% free, which the storage monitor turns into MalRecord within an hour of simulated
        // time.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 1_000, 1_000);
        session.pass(Duration.standardHours(1));

        assertTrue(malfunctions.hasOpenOfType(assetId, EventType.MalRecord));
        // Raising the malfunction starts both the out-of-service screen and the popup; the popup
        // is built from its recorded intent because Robolectric does not launch it.
        List<Intent> started = ServiceSession.startedActivities();
        assertNotNull(ServiceSession.find(started, DeviceOutOfServiceActivity.class));
        Activity popup = TestSession.start(ServiceSession.find(started, MalfunctionPopupDialogActivity.class));
        assertEquals(EventType.MalRecord.getDescription(),
                ((TextView) popup.findViewById(ViewIds.message)).getText().toString());
        // Acknowledging the popup only closes it; the entry stays open and is still listed below.
        popup.findViewById(ViewIds.positive).performClick();
        assertTrue(popup.isFinishing());

        // The malfunction notification opens the list, where the driver clears it.
        NotificationManager nm = (NotificationManager) session.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 13387 carries the intent that opens the list screen.
        Notification notification = shadowOf(nm).getNotification(13387);
        Activity list = TestSession.start(shadowOf(notification.contentIntent).getSavedIntent());
        ListView rows = listOf(list);
        // Only the storage malfunction is listed, so row 0 is the MalRecord entry.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(EventType.MalRecord.getDescription(),
                ((TextView) row.findViewById(ViewIds.mf_description)).getText().toString());
        // The row's action asks for confirmation, which confirm answers.
        row.findViewById(ViewIds.mf_action).performClick();
        confirm(list);

        // The list screen finishes after the clearing work; only then are the entry closed and the
        // notification cancelled.
        TestSession.idleUntil(list::isFinishing);
        assertFalse(malfunctions.hasOpenOfType(assetId, EventType.MalRecord));
        assertNull(shadowOf(nm).getNotification(13387));
    }

    @Test
    public void unpluggedTabletRaisesMalPower() {
        // The truck is powered on (the adapter's power-on record); the tablet comes off its charger.
        session.battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        TestSession.idle();
        // findLatestByType gives the newest record of the type; an open record has a null end
        // time.
        assertNull(malfunctions.findLatestByType(assetId, EventType.TabletNotCharging).getEndTimestamp());

        // Thirty-five minutes unplugged raises MalPower.
        session.pass(Duration.standardMinutes(35));
        assertTrue(malfunctions.hasOpenOfType(assetId, EventType.MalPower));

        // Charging again closes the TabletNotCharging record by stamping its end time.
        session.battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
        TestSession.idle();
        assertNotNull(malfunctions.findLatestByType(assetId, EventType.TabletNotCharging).getEndTimestamp());
    }

    @Test
    public void lostEngineConnectionRaisesMalSync() {
        // Dropping the adapter link opens SyncWithEngineFail at once; 35 minutes later MalSync is
        // open, and restarting the vehicle closes the first record.
        session.stopVehicle();
        assertNull(malfunctions.findLatestByType(assetId, EventType.SyncWithEngineFail).getEndTimestamp());

        session.pass(Duration.standardMinutes(35));
        assertTrue(malfunctions.hasOpenOfType(assetId, EventType.MalSync));

        session.startVehicle();
        assertNotNull(malfunctions.findLatestByType(assetId, EventType.SyncWithEngineFail).getEndTimestamp());
    }

    @Test
    public void unidentifiedDrivingRaisesDiagnosticUntilTheDriverClaimsIt() {
        // Before the login the adapter recorded 40 minutes of driving for nobody.
        IDriverHistory driving = unidentified(EventType.Driving, DateTime.now().minusMinutes(45));
        unidentified(EventType.OnDuty, DateTime.now().minusMinutes(5));

        // One minute of simulated time gives the monitor a pass to find the records.
        session.pass(Duration.standardMinutes(1));
        assertTrue(malfunctions.hasOpenOfType(assetId, EventType.DiagUnidentified));

        // The driver accepts the driving as his own, as the log's annotation does.
        new DriverHistoryEditor(session.account).saveHistoryEdit(driving);
        // After the editor saves the driving record, the next monitor pass finds no unidentified
        // driving left.
        session.pass(Duration.standardMinutes(1));
        assertFalse(malfunctions.hasOpenOfType(assetId, EventType.DiagUnidentified));
    }

    @Test
    public void missedTransferTestsRaiseDiagnosticThenMalfunction() {
        // Unplugged, so the truck is not driving through the days that pass.
        session.stopVehicle();
        session.pass(Duration.standardMinutes(5));
        // A short pass and then seven days; by then the service has started TransferDataActivity
        // flagged as a compliance test.
        session.pass(Duration.standardDays(7));
        Intent transfer = ServiceSession.find(ServiceSession.startedActivities(), TransferDataActivity.class);
        assertTrue(transfer.getBooleanExtra("ARG_IS_COMPLIANCE_TEST", false));

        // The compliance transfer fails, as the transfer screen reports it.
        LocalBroadcastManager.getInstance(session.app)
                .sendBroadcast(new Intent("ACTION_DATA_TRANSFER_RESPONSE").putExtra("result", 2));
        // idleService lets the service handle the broadcast failed result and open DiagTransfer.
        session.idleService();
        assertTrue(malfunctions.hasOpenOfType(assetId, EventType.DiagTransfer));

        // Two more days pass without a good transfer: the third daily window makes it a malfunction.
        for (int day = 0; day < 2; day++) {
            // Each iteration passes one day plus a minute, then five more minutes, so each crosses
            // into the next daily window and leaves the monitor time to run; two iterations reach
            // the third window.
            session.pass(Duration.standardDays(1).plus(Duration.standardMinutes(1)));
            session.pass(Duration.standardMinutes(5));
        }
        assertTrue(malfunctions.hasOpenOfType(assetId, EventType.MalTransfer));

        // Opening the diagnostics list reads the alert; the list offers Clear All.
        MalfunctionNotifier notifier = new MalfunctionNotifier();
        // The unread flag lives in the driver's preferences; it is set now, and opening the list
        // clears it.
        assertTrue(notifier.hasUnreadAlert(session.account.getUserPrefs()));
        NotificationManager nm = (NotificationManager) session.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification under id 13381 carries the intent for the diagnostics list.
        Activity list = TestSession.start(shadowOf(shadowOf(nm).getNotification(13381).contentIntent).getSavedIntent());
        assertFalse(notifier.hasUnreadAlert(session.account.getUserPrefs()));
        // Two open entries are listed.
        assertEquals(2, listOf(list).getAdapter().getCount());
        ((AlertDialog) ((DialogFragment) list.getFragmentManager().findFragmentByTag("MalfunctionListDialog")).getDialog())
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Clear All, the dialog's neutral button, asks for confirmation before closing the listed
        // entries.
        confirm(list);
        TestSession.idleUntil(list::isFinishing);
        assertFalse(malfunctions.hasOpenOfType(assetId, EventType.DiagTransfer));
        // DiagMissing, open since the session started, is cleared together with the transfer
        // entry.
        assertFalse(malfunctions.hasOpenOfType(assetId, EventType.DiagMissing));
    }

    /** A duty record of the unidentified driver on this truck, as the adapter stores it. */
    private IDriverHistory unidentified(EventType type, DateTime time) {
        // The session's background account holds the unidentified driver, so its user id marks the
        // record as nobody's.
        IVtAccount nobody = AccountSessionManager.getInstance(session.app).getBackgroundAccount();
        // Latitude and longitude of 1000 lie outside any real range; the other fields follow an
        // automatic, active record with a fresh UUID, an unknown VIN and zero engine hours.
        IDriverHistory history = new DriverHistory.Builder().userId(nobody.getUserPrefs().getUserId())
                .username(nobody.getUserPrefs().getUsername()).assetId(assetId).eventType(type).eventTime(time)
                .recordOrigin(RecordOrigin.Auto).recordStatus(RecordStatus.Active).uuid(UUID.randomUUID())
                .latitude(1000d).longitude(1000d).location("").vin("unknown_vin").engineHours(Duration.ZERO)
                .build();
        // Stored straight through the provider; the returned object keeps the UUID for the later
        // edit.
        new DriverHistoryProvider(session.app).insert2(history);
        return history;
    }

    /** The rows of the list screen's dialog. */
    static ListView listOf(Activity list) {
        // The rows sit in a DialogFragment tagged MalfunctionListDialog; the cast fails if the
        // screen has not added it yet.
        DialogFragment dialog = (DialogFragment) list.getFragmentManager().findFragmentByTag("MalfunctionListDialog");
        return (ListView) dialog.getDialog().findViewById(ViewIds.list);
    }

    /** Answers yes to the confirmation the list screen asks. */
    static void confirm(Activity list) {
        // The first idle lets the confirmation fragment be added; each ButtonDialogFragment found
        // gets its positive button pressed, and the last idle runs the work that follows.
        TestSession.idle();
        for (Fragment f : list.getFragmentManager().getFragments()) {
            if (f instanceof ButtonDialogFragment) {
                ((AlertDialog) ((ButtonDialogFragment) f).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        TestSession.idle();
    }
}
