/*
 * Drives the drawer's hours-of-service tile under Robolectric against a server log built for each
 * test. Each test logs driver1 in through openTile, then works the duty-status spinner, the break
 * buttons and the dialogs they open, and checks the tile's labels, the stored driver history and
 * the account's HOS state. Dialogs are found by fragment tag and answered through TestSession, and
 * TestSession.idle or idleUntil drains pending work before each assertion. Time moves only when
 * the Joda clock is fixed past ServerLog.NOW and the main looper is idled, which lets the tile's
 * periodic refresh run.
 */
package com.solnonia.drivertraq.hos_tile;

import static com.solnonia.drivertraq.ServerLog.jun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnonia.drivertraq.ServerLog;
import com.solnonia.drivertraq.viewlog.ViewLogActivity;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import org.joda.time.DateTimeUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HosTileTest {

    /**
     * Set by openTile. The drawer supplies the fragment manager used to find dialogs, and the
     * account supplies the HOS state that idleUntil conditions poll.
     */
    private MainActivityDrawer drawer;
    private IVtAccount account;

    /**
     * The tests treat ServerLog.NOW as the current time and move the clock only through
     * DateTimeUtils.setCurrentMillisFixed.
     */
    @Rule
    public final ServerLog.FrozenClock clock = new ServerLog.FrozenClock();

    /** Logs driver1 in with the log on the server and opens the drawer home; returns the tile. */
    private View openTile(ServerLog log) {
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, log);
        drawer = (MainActivityDrawer) TestSession.start(TestSession.nextIntent());
        account = AccountSessionManager.getInstance(drawer).getActiveAccount();
        // The drawer's home fragment sits in frame_container, and its root view is the tile, so id
        // lookups on it reach the tile's controls.
        return drawer.getFragmentManager().findFragmentById(ViewIds.frame_container).getView();
    }

    /**
     * The id must name a TextView under root; any other view type throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void choosingADutyStatusRecordsItAndTheClockFollows() {
        // Off duty since 13:00 yesterday after 1 h on duty and 4 h driving.
        View tile = openTile(new ServerLog().event(jun(11, 8, 0), EventType.OnDuty)
                .event(jun(11, 9, 0), EventType.Driving).event(jun(11, 13, 0), EventType.OffDuty)
                .certified(jun(11, 0, 0).toLocalDate()));
        // Off duty with no running duty period, the remaining time reads 00:00 and the constraint
        // label is invisible rather than gone.
        assertEquals("00:00", text(tile, ViewIds.timeRemainingTV));
        assertEquals(View.INVISIBLE, tile.findViewById(ViewIds.timeConstraintTV).getVisibility());

        Spinner status = tile.findViewById(ViewIds.dutyHistorySp);
        // The status is selected by its position in the spinner's adapter, so the test does not
        // depend on the order of the statuses.
        status.setSelection(((ArrayAdapter<EventType>) status.getAdapter()).getPosition(EventType.OnDuty));
        TestSession.idle();
        DialogFragment change = (DialogFragment) drawer.getFragmentManager().findFragmentByTag("HistoryChangeDialog");
        assertNotNull(change);
        ((AlertDialog) change.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The change is saved asynchronously. Waiting on the account's last duty lets the
        // following checks see both the stored record and the refreshed tile.
        TestSession.idleUntil(() -> account.getHosAlg().getLastHosDuty().getEventType() == EventType.OnDuty);

        assertTrue(new DriverHistoryProvider(drawer).findAllForUser(ServerLog.DRIVER_ID).stream().anyMatch(
                h -> h.getEventType() == EventType.OnDuty && h.getEventTime().isEqual(ServerLog.NOW)));
        assertEquals("08:00", text(tile, ViewIds.timeRemainingTV));
        assertEquals("Drive Time Until Break", text(tile, ViewIds.timeConstraintTV));

        // An hour later the minute refresh shows the break clock running down.
        DateTimeUtils.setCurrentMillisFixed(ServerLog.NOW.plusHours(1).getMillis());
        // One minute of looper time lets the tile's per-minute refresh run against the moved
        // clock. The test expects the break clock to drop by the elapsed hour, from 08:00 to
        // 07:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("07:00", text(tile, ViewIds.timeRemainingTV));

        // Today's log card in the drawer opens the day's grid.
        tile.findViewById(ViewIds.viewLogsBtn).performClick();
        RecyclerView cards = drawer.findViewById(ViewIds.recyclerView);
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.gridView).performClick();
        ViewLogActivity log = (ViewLogActivity) TestSession.startNext();
        // Row totals off, sleeper, driving, on duty, and the day's total so far.
        assertTrue(ServerLog.drawn(log.findViewById(ViewIds.gridView))
                .containsAll(Arrays.asList(" 14:00", " 00:00", " 01:00", "15:00")));
    }

    /**
     * Returns null when no fragment has the tag, which the assertNull checks rely on.
     */
    private DialogFragment shown(String tag) {
        return (DialogFragment) drawer.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void certifiedDayRefusesNewEventsUntilUncertified() {
        View tile = openTile(new ServerLog().event(jun(12, 6, 0), EventType.OnDuty)
                .event(jun(12, 7, 0), EventType.OffDuty).certified(ServerLog.NOW.toLocalDate()));
        Spinner status = tile.findViewById(ViewIds.dutyHistorySp);
        ArrayAdapter<EventType> types = (ArrayAdapter<EventType>) status.getAdapter();

        status.setSelection(types.getPosition(EventType.OnDuty));
        TestSession.idle();
        // On a certified day the status change is intercepted before the change dialog can open.
        assertNull(shown("HistoryChangeDialog"));
        // Declining leaves the day certified, so the inspection button below meets the same
        // prompt.
        TestSession.press(shown("ConfirmUncertifyDialog"), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shown("ConfirmUncertifyDialog"));
        // An inspection on a certified day asks the same.
        tile.findViewById(ViewIds.vehicleInspectionBtn).performClick();
        TestSession.idle();
        TestSession.press(shown("ConfirmUncertifyDialog"), AlertDialog.BUTTON_POSITIVE);
        TestSession.idleUntil(() -> !account.getHosAlg().getDaily(ServerLog.NOW).isCertified());
        // A status other than On Duty is picked because a Spinner reports a selection only when
        // its position changes, and it may still rest on On Duty.
        status.setSelection(types.getPosition(EventType.Sleeper));
        TestSession.idle();
        assertNotNull(shown("HistoryChangeDialog"));
    }

    @Test
    public void breakIsRecordedAndCountsDown() {
        View tile = openTile(new ServerLog().event(jun(12, 9, 0), EventType.OnDuty)
                .event(jun(12, 10, 0), EventType.Driving));
        tile.findViewById(ViewIds.startBreakBtn).performClick();
        TestSession.idle();
        TestSession.press(shown("DriverHosTileFragment"), AlertDialog.BUTTON_POSITIVE);
        // A started break is stored as a duty whose note is Break Time, and the wait ends once
        // that duty is the account's last one.
        TestSession.idleUntil(() -> "Break Time".equals(account.getHosAlg().getLastHosDuty().getNote()));
        assertEquals(View.VISIBLE, tile.findViewById(ViewIds.endBreakBtn).getVisibility());
        assertEquals(View.GONE, tile.findViewById(ViewIds.startBreakBtn).getVisibility());

        DateTimeUtils.setCurrentMillisFixed(ServerLog.NOW.plusMinutes(10).getMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten minutes in, the label ends with 20m 00s, so the countdown started from 30 minutes.
        // One second of looper time is enough to refresh the label.
        assertTrue(text(tile, ViewIds.endBreakBtn).endsWith("\n20m 00s"));

        // Ending it early asks first, then offers the next duty status.
        tile.findViewById(ViewIds.endBreakBtn).performClick();
        TestSession.idle();
        // Ending the break uses the same tagged confirmation as starting it.
        TestSession.press(shown("DriverHosTileFragment"), AlertDialog.BUTTON_POSITIVE);
        assertNotNull(shown("HistoryChangeDialog"));
    }
}
