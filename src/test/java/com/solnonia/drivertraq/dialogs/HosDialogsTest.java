/*
 * Opens the HOS dialogs of MainActivityDrawer the way its home screen does, after a login that
 * seeds driver1's log from a ServerLog. The first test builds a week of certified 8-hour days and
 * checks the recap, shift and cycle figures, clock arcs and gain-time answers, plus the locked
 * form of the clocks dialog. The second test feeds office edit requests that share UUIDs with the
 * driver's own records, then accepts one and rejects the other, each with a note. The third turns
 * on the exempt-driver preference and checks that the prompt adds the short-haul exception. click,
 * shown and text are shared lookup helpers.
 */
package com.solnonia.drivertraq.dialogs;

import static com.solnonia.drivertraq.ServerLog.jun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.drivertraq.ServerLog;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.util.HosHistory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

/** The HOS dialogs, opened as the drawer home opens them, against driver1's log on the server. */
@RunWith(RobolectricTestRunner.class)
public class HosDialogsTest {

    /**
     * Runs around each test; the figures below are computed against ServerLog.NOW.
     */
    @Rule
    public final ServerLog.FrozenClock clock = new ServerLog.FrozenClock();

    /** 06:00-14:30, certified: 1 h on duty, 3.5 h driving, 30 min off, 3.5 h driving (8 h). */
    private static void workDay(ServerLog log, int day) {
        // On duty 06:00–07:00 (1 h), driving 07:00–10:30 (3.5 h), off until 11:00, then driving
        // until 14:30 (3.5 h). That gives 8 h on duty in total, and the day is marked certified.
        log.event(jun(day, 6, 0), EventType.OnDuty).event(jun(day, 7, 0), EventType.Driving)
                .event(jun(day, 10, 30), EventType.OffDuty).event(jun(day, 11, 0), EventType.Driving)
                .event(jun(day, 14, 30), EventType.OffDuty).certified(jun(day, 0, 0).toLocalDate());
    }

    private static void click(View view) {
        // Past the double-tap guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        TestSession.idle();
    }

    private static View shown(Activity activity, String tag) {
        // Reads from the dialog's content view, so the ids are looked up inside that dialog only.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog()
                .findViewById(android.R.id.content);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tileDialogsShowTheEngineFigures() {
        ServerLog log = new ServerLog();
        workDay(log, 3);
        // off from June 3 14:30 to June 5 06:00: the cycle restarts at June 5 00:30
        for (int day = 5; day <= 11; day++) workDay(log, day);
        // Today: on duty 06:00–07:00, then driving 07:00–13:00 (6 h), off from 13:00, so 7 h
        // worked today.
        log.event(jun(12, 6, 0), EventType.OnDuty).event(jun(12, 7, 0), EventType.Driving)
                .event(jun(12, 13, 0), EventType.OffDuty);
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, log);
        MainActivityDrawer drawer = (MainActivityDrawer) TestSession.start(TestSession.nextIntent());
        View tile = drawer.getFragmentManager().findFragmentById(ViewIds.frame_container).getView();

        // 7 days of 8 h and 7 h today: 63 of 70 h; June 5 leaves the 8 days tomorrow.
        click(tile.findViewById(ViewIds.recapBtn));
        View recap = shown(drawer, "HosRecapDialog");
        // 70 minus (7 days of 8 h plus 7 h today) gives 7:00 available today. Tomorrow the first
        // day of that week leaves the window, which frees 8 h, so 15:00 is available.
        assertEquals("07:00", text(recap, ViewIds.tvTotalHoursWorkedToday));
        assertEquals("07:00", text(recap, ViewIds.tvTotalHoursAvailableToday));
        assertEquals("15:00", text(recap, ViewIds.tvTotalHoursAvailableTomorrow));
        assertEquals("48:00", text(recap, ViewIds.tvTotalHoursWorkPreviousDays));
        ListAdapter days = ((ListView) recap.findViewById(ViewIds.previousDaysRecap)).getAdapter();
        // Index 1 is the reset day, which shows the cycle reset mark.
        View june5 = days.getView(1, null, null);
        assertEquals("08:00", text(june5, ViewIds.tvRecapHoursWorked));
        assertEquals(View.VISIBLE, june5.findViewById(ViewIds.llRecapCycleReset).getVisibility());

        // 6 h driving and 8 h of the 14-hour window since 06:00; off duty for an hour.
        click(tile.findViewById(ViewIds.shiftCycleBtn));
        View shiftCycle = shown(drawer, "ShiftCycleRemainingDialog");
        // 11 h of driving minus the 6 h driven leaves 5:00, and the 14-hour window since 06:00
        // minus the 8 h elapsed leaves 6:00. The hour off since 13:00 counts as a break, so the
        // full 8:00 to the next break is back.
        assertEquals("05:00", text(shiftCycle, ViewIds.shiftDriveTimeLeftInShiftTv));
        assertEquals("08:00", text(shiftCycle, ViewIds.shiftDriveTimeTillBreakTv));
        assertEquals("06:00", text(shiftCycle, ViewIds.shiftDutyTimeLeftInShift));
        assertEquals("07:00", text(shiftCycle, ViewIds.cycleDutyTimeLeftInCycle));

        click(tile.findViewById(ViewIds.timeRemainingELL));
        View clocks = shown(drawer, "TimeRemainingClocks");
        // The arc widgets draw their text rather than hold it in a TextView, so ServerLog.drawn
        // returns the drawn strings and index 0 is the time.
        assertEquals("05:00", ServerLog.drawn(clocks.findViewById(ViewIds.drive_arcprogress)).get(0));
        assertEquals("08:00", ServerLog.drawn(clocks.findViewById(ViewIds.break_arcprogress)).get(0));
        assertEquals("06:00", ServerLog.drawn(clocks.findViewById(ViewIds.shift_arcprogress)).get(0));
        assertEquals("07:00", ServerLog.drawn(clocks.findViewById(ViewIds.cycle_arcprogress)).get(0));

        // Ten hours off from 13:00 restart the shift, with the 7 h the cycle leaves.
        click(tile.findViewById(ViewIds.driverOptionsBtn));
        // The options screen is a separate activity, so its gain-time dialog is found in its own
        // FragmentManager by type.
        Activity options = TestSession.startNext();
        click(options.findViewById(ViewIds.gainTimeAtBtn));
        DialogFragment gainTime = (DialogFragment) options.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GainTimeDialog).findFirst().get();
        View gain = gainTime.getDialog().findViewById(android.R.id.content);
        // 13:00 plus ten hours off is 23:00 today. The shift then gains back only the 7 h that the
        // cycle still allows.
        assertEquals(Arrays.asList("Shift Reset", "Today at 11:00 PM", "07:00"),
                Arrays.asList(text(gain, ViewIds.gainTimeWhichTv), text(gain, ViewIds.gainTimeWhenTv),
                        text(gain, ViewIds.gainTimeHowMuchTv)));

        // Locked while the truck moves: no way to close the clocks.
        TimeRemainingDialog.newInstance(true).show(drawer.getFragmentManager(), "LockedTimeRemainingClocks");
        TestSession.idle();
        DialogFragment locked = (DialogFragment) drawer.getFragmentManager().findFragmentByTag("LockedTimeRemainingClocks");
        assertFalse(locked.isCancelable());
        // The locked dialog hides its positive button and cannot be cancelled, so the driver has
        // no way to close it.
        assertEquals(View.GONE, ((AlertDialog) locked.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void editSuggestionsAreAcceptedAndRejectedWithAnAnnotation() {
        ServerLog log = new ServerLog();
        UUID start = UUID.randomUUID();
        UUID stop = UUID.randomUUID();
        // The driver's own active records, each with a UUID that the edit requests below reuse.
        log.event(jun(12, 6, 0), EventType.OnDuty, start, RecordOrigin.Driver, RecordStatus.Active, "");
        log.event(jun(12, 11, 0), EventType.OffDuty, stop, RecordOrigin.Driver, RecordStatus.Active, "");
        // The office asks to start the day at 05:30 and to call the stop a break.
        log.event(jun(12, 5, 30), EventType.OnDuty, start, RecordOrigin.EditRequest, RecordStatus.InactiveChangeRequested, "");
        log.event(jun(12, 11, 0), EventType.OffDuty, stop, RecordOrigin.EditRequest, RecordStatus.InactiveChangeRequested,
                "Break Time");
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, log);
        MainActivityDrawer drawer = (MainActivityDrawer) TestSession.start(TestSession.nextIntent());
        IVtAccount account = AccountSessionManager.getInstance(drawer).getActiveAccount();
        DialogFragment suggestions = (DialogFragment) drawer.getFragmentManager().findFragmentByTag("EditSuggestionsDialog");
        ListView list = suggestions.getDialog().findViewById(android.R.id.list);
        // One suggestion row per requested change.
        assertEquals(2, list.getAdapter().getCount());

        click(list.getAdapter().getView(0, null, list).findViewById(ViewIds.listViewAcceptBtn));
        DialogFragment accept = (DialogFragment) drawer.getFragmentManager().findFragmentByTag("EditSuggestionAccept");
        // Accepting with an empty note shows ActionAnnotationEmpty and leaves the accept dialog
        // open, so the note is filled in and the button pressed again.
        TestSession.press(accept, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(drawer.getFragmentManager().findFragmentByTag("ActionAnnotationEmpty"));
        ((EditText) accept.getDialog().findViewById(ViewIds.noteET)).setText("Agreed with the office");
        TestSession.press(accept, AlertDialog.BUTTON_POSITIVE);
        // The accepted row leaves the list, and the active version of the start record moves to
        // 05:30.
        TestSession.idleUntil(() -> list.getAdapter().getCount() == 1);
        TestSession.idleUntil(() -> HosHistory.getActiveVersion(account.getHosAlg(),
                account.getHosAlg().getHistoryByUuid(start).get(0)).getEventTime().isEqual(jun(12, 5, 30)));

        click(list.getAdapter().getView(0, null, list).findViewById(ViewIds.listViewRejectBtn));
        DialogFragment reject = (DialogFragment) drawer.getFragmentManager().findFragmentByTag("EditSuggestionReject");
        ((EditText) reject.getDialog().findViewById(ViewIds.noteET)).setText("Was not a break");
        TestSession.press(reject, AlertDialog.BUTTON_POSITIVE);
        TestSession.idleUntil(() -> drawer.getFragmentManager().findFragmentByTag("EditSuggestionsDialog") == null);
        // After the rejection the requested note is not applied: the stop's active version keeps
        // its empty note, and the suggestions dialog closes once no rows remain.
        assertEquals("", HosHistory.getActiveVersion(account.getHosAlg(),
                account.getHosAlg().getHistoryByUuid(stop).get(0)).getNote());
    }

    @Test
    public void exemptDriverPromptAddsTheShortHaulException() {
        ServerLog log = new ServerLog().event(jun(12, 6, 0), EventType.OnDuty);
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, server -> {
            // The log is written first, then the exempt-driver preference is added as a boolean
            // stored as the string "true".
            log.accept(server);
            server.put("api_user_preference", "{\"userId\": 1001, \"key\": \"key_prefs_exempt_driver\","
                    + " \"prefType\": \"BOOL_PREF\", \"stringVal\": \"true\"}");
        });
        MainActivityDrawer drawer = (MainActivityDrawer) TestSession.start(TestSession.nextIntent());
        IVtAccount account = AccountSessionManager.getInstance(drawer).getActiveAccount();
        // The prompt is shown on start because of that preference. Its positive button adds
        // ShortHaulNoLog to the daily of NOW, which is applied asynchronously, so the test polls
        // for it.
        TestSession.press((DialogFragment) drawer.getFragmentManager().findFragmentByTag("ExemptDriverPrompt"), AlertDialog.BUTTON_POSITIVE);
        TestSession.idleUntil(() -> account.getHosAlg().getDaily(ServerLog.NOW).getExceptions().contains(HosException.ShortHaulNoLog));
    }
}
