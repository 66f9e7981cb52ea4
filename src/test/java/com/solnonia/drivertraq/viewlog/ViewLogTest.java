/*
 * Exercises the daily log screen reached from today's card in the drawer. The tests cover moving
 * between days, editing, annotating and reassigning events, adding HOS exceptions, and the
 * uncertify prompt. Each test seeds a ServerLog, opens the log with openTodaysLog, and reads state
 * two ways: rows and texts flatten the rendered views into strings, and versions gathers stored
 * driver-history records. An edit shows up there as a new record next to the one it supersedes.
 * Dialogs are found by fragment tag, and click and TestSession.idle keep the looper drained
 * between steps.
 */
package com.solnonia.drivertraq.viewlog;

import static com.solnonia.drivertraq.ServerLog.jun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solnonia.drivertraq.ServerLog;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ViewLogTest {

    /**
     * Set by openTodaysLog and read by every helper, so helpers fail if called before it.
     */
    private ViewLogActivity log;
    private IVtAccount account;

    @Rule
    public final ServerLog.FrozenClock clock = new ServerLog.FrozenClock();

    /** Logs driver1 in and opens today's log from its card in the drawer. */
    private void openTodaysLog(ServerLog serverLog) {
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, serverLog);
        MainActivityDrawer drawer = (MainActivityDrawer) TestSession.start(TestSession.nextIntent());
        account = AccountSessionManager.getInstance(drawer).getActiveAccount();
        // The certification reminder may or may not be shown, so it is dismissed only when
        // present.
        DialogFragment reminder = (DialogFragment) drawer.getFragmentManager().findFragmentByTag("LogCertificationReminder");
        if (reminder != null) {
            reminder.dismiss();
        }
        click(drawer.getFragmentManager().findFragmentById(ViewIds.frame_container).getView().findViewById(ViewIds.viewLogsBtn));
        RecyclerView cards = drawer.findViewById(ViewIds.recyclerView);
        // Position 0 is taken as today's card. Clicking its grid opens the log activity that
        // startNext returns.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.gridView).performClick();
        log = (ViewLogActivity) TestSession.startNext();
    }

    private static void click(View view) {
        // Past the double-tap guards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        TestSession.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each event row as "begin time, duration, status". */
    private List<String> rows() {
        ExpandableListView list = log.findViewById(ViewIds.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Group views are inflated fresh with no convertView, so rows can be read without
            // layout; child rows are not read.
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            rows.add(text(row, ViewIds.listViewBeginTimeTV) + ", " + text(row, ViewIds.listViewDurationTV) + ", "
                    + text(row, ViewIds.listViewDutyTV));
        }
        return rows;
    }

    /** The row of the event starting at the time, as shown. */
    private View row(String beginTime) {
        ExpandableListView list = log.findViewById(ViewIds.list);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            if (text(row, ViewIds.listViewBeginTimeTV).equals(beginTime)) return row;
        }
        // The failure message lists every row, so a mismatched time format is easy to see.
        throw new AssertionError(beginTime + " not in " + rows());
    }

    /** The texts shown under the view. */
    private static List<String> texts(View view) {
        // Walks the tree depth-first in child order. A TextView, including subclasses such as
        // Button and EditText, adds its text, a ViewGroup adds its children's texts, and any other
        // view adds nothing.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private DialogFragment shown(String tag) {
        return (DialogFragment) log.getFragmentManager().findFragmentByTag(tag);
    }

    private static int violationCount(View layout) {
        LinearLayout violations = (LinearLayout) layout;
        // The wrapper's first child must be an AdapterView of violations; the count is its
        // adapter's item count.
        return ((AdapterView<?>) violations.getChildAt(0)).getAdapter().getCount();
    }

    @Test
    public void logMovesBetweenDaysWithTheirEventsAndViolations() {
        openTodaysLog(new ServerLog().event(jun(11, 6, 0), EventType.Driving).event(jun(11, 15, 0), EventType.OffDuty)
                .event(jun(12, 6, 0), EventType.OnDuty).event(jun(12, 7, 0), EventType.OffDuty));
        assertEquals(TimeUtil.formatLongDate(ServerLog.NOW.toLocalDate()), text(log.getWindow().getDecorView(), ViewIds.viewLogDateTV));
        // The day splits into 6 h off from midnight, 1 h on duty from 06:00, and 7 h off from
        // 07:00 to the current time of 14:00.
        assertEquals(Arrays.asList("12:00 AM, 6h 00m, OffDuty", "06:00 AM, 1h 00m, OnDuty ND", "07:00 AM, 7h 00m, OffDuty"),
                rows());
        assertEquals(log.getString(ResourceIds.dl_violation_default), text(log.getWindow().getDecorView(), ViewIds.tvViolation));
        // The newest day has no later day to move to.
        assertFalse(log.findViewById(ViewIds.viewLogRightArrowIB).isEnabled());

        // Yesterday: nine hours of driving without a break.
        click(log.findViewById(ViewIds.viewLogLeftArrowIB));
        assertEquals(TimeUtil.formatLongDate(jun(11, 0, 0).toLocalDate()), text(log.getWindow().getDecorView(), ViewIds.viewLogDateTV));
        // June 11 splits into 6 h off, 9 h driving from 06:00 to 15:00, and 9 h off up to
        // midnight.
        assertEquals(Arrays.asList("12:00 AM, 6h 00m, OffDuty", "06:00 AM, 9h 00m, Driving", "03:00 PM, 9h 00m, OffDuty"), rows());
        // The single violation is counted both in the day's summary and on the 06:00 driving row.
        assertEquals(1, violationCount(log.findViewById(ViewIds.llViolationsWrapper)));
        assertEquals(1, violationCount(row("06:00 AM").findViewById(ViewIds.llViolationsWrapper)));
        assertTrue(log.findViewById(ViewIds.viewLogRightArrowIB).isEnabled());
    }

    /** The stored versions of the event that started at the time. */
    private List<IDriverHistory> versions(DateTime eventTime) {
        List<IDriverHistory> versions = new ArrayList<>();
        // Both lookups scan findAll and filter in memory. isEqual compares instants, so a version
        // matches whatever time zone its time carries.
        for (Object stored : new DriverHistoryProvider(log).findAll()) {
            IDriverHistory h = (IDriverHistory) stored;
            if (h.getEventTime().isEqual(eventTime)) versions.add(h);
        }
        return versions;
    }

    /** The stored versions of one event. */
    private List<IDriverHistory> versions(UUID event) {
        List<IDriverHistory> versions = new ArrayList<>();
        for (Object stored : new DriverHistoryProvider(log).findAll()) {
            IDriverHistory h = (IDriverHistory) stored;
            // Calling equals on the given UUID keeps records that have no UUID from throwing.
            if (event.equals(h.getUuid())) versions.add(h);
        }
        return versions;
    }

    @Test
    public void modifiedEventNeedsItsReason() {
        ServerLog serverLog = new ServerLog();
        UUID onDuty = UUID.randomUUID();
        // The UUID is fixed so that the event's versions can still be found after the edit changes
        // its time.
        serverLog.event(jun(12, 6, 0), EventType.OnDuty, onDuty, RecordOrigin.Driver, RecordStatus.Active, "");
        openTodaysLog(serverLog.event(jun(12, 7, 0), EventType.OffDuty));
        click(row("06:00 AM").findViewById(ViewIds.editEventsBtn));
        DialogFragment edit = shown("HistoryChangeDialog");
        // The driver started at 05:45.
        click(edit.getDialog().findViewById(ViewIds.event_timeTV));
        DialogFragment picker = shown("Date Picker");
        ((TimePickerDialog) picker.getDialog()).updateTime(5, 45);
        ((TimePickerDialog) picker.getDialog()).getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        TestSession.idle();
        // The label is read from the dialog window's content, not from the activity.
        assertEquals("05:45 AM", text(edit.getDialog().findViewById(android.R.id.content), ViewIds.event_timeTV));

        TestSession.press(edit, AlertDialog.BUTTON_POSITIVE);
        // Without a reason the save is refused with an error dialog, and nothing new is stored.
        assertNotNull(shown("ErrorDialog"));
        assertEquals(1, versions(onDuty).size());

        ((Spinner) edit.getDialog().findViewById(ViewIds.history_change_reasonSP)).setSelection(1);
        TestSession.press(edit, AlertDialog.BUTTON_POSITIVE);
        TestSession.idleUntil(() -> versions(onDuty).size() == 2);
        // The edit leaves two records of the event: the active one with the new 05:45 time and the
        // reason, and the old one marked InactiveChanged.
        for (IDriverHistory version : versions(onDuty)) {
            if (version.getRecordStatus() == RecordStatus.Active) {
                assertEquals(jun(12, 5, 45), version.getEventTime());
                assertEquals("Wrong status", version.getEditReasonCode());
            } else {
                assertEquals(RecordStatus.InactiveChanged, version.getRecordStatus());
            }
        }
        // The row now holds the earlier version as its edit history.
        TestSession.idleUntil(() -> row("05:45 AM").findViewById(ViewIds.llEditHistory).getVisibility() == View.VISIBLE);
    }

    @Test
    public void annotatedEventTakesANoteOfFourCharactersOrMore() {
        // A Login event opens the annotation dialog rather than the change dialog.
        openTodaysLog(new ServerLog().event(jun(12, 5, 55), EventType.Login).event(jun(12, 6, 0), EventType.OnDuty));
        click(row("05:55 AM").findViewById(ViewIds.editEventsBtn));
        DialogFragment note = shown("AnnotateEvent");
        ((EditText) note.getDialog().findViewById(ViewIds.noteET)).setText("abc");
        // The three-character note is refused with an error, and no new version is stored.
        TestSession.press(note, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(shown("ErrorDialog"));
        assertEquals(1, versions(jun(12, 5, 55)).size());

        // After reopening, the dialog is fetched again by tag instead of reusing the earlier
        // reference.
        click(row("05:55 AM").findViewById(ViewIds.editEventsBtn));
        note = shown("AnnotateEvent");
        ((EditText) note.getDialog().findViewById(ViewIds.noteET)).setText("Yard gate");
        TestSession.press(note, AlertDialog.BUTTON_POSITIVE);
        // The wait ends once an active version at 05:55 carries the new note.
        TestSession.idleUntil(() -> versions(jun(12, 5, 55)).stream()
                .anyMatch(h -> h.getRecordStatus() == RecordStatus.Active && h.getNote().equals("Yard gate")));
    }

    @Test
    public void autoDrivingIsOfferedToTheCoDriver() {
        ServerLog serverLog = new ServerLog();
        // The co-driver fields are added to the returned JSON object, on the premise that it is
        // the seeded event itself.
        JsonObject driving = serverLog.event(jun(12, 6, 0), EventType.Driving, UUID.randomUUID(), RecordOrigin.Auto,
                RecordStatus.Active, "");
        driving.add("coDriverUserIds", new Gson().toJsonTree(Arrays.asList(1005L)));
        driving.add("coDriverUsernames", new Gson().toJsonTree(Arrays.asList("driver2")));
        openTodaysLog(serverLog.event(jun(12, 8, 0), EventType.OffDuty));
        click(row("06:00 AM").findViewById(ViewIds.editEventsBtn));
        DialogFragment reassign = shown("ReassignDrivingTime");
        ((Spinner) reassign.getDialog().findViewById(ViewIds.co_drivers)).setSelection(1);
        click(((AlertDialog) reassign.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The confirmation is found by type, as the first ButtonDialogFragment in the manager, not
        // by tag; get throws if none is showing.
        DialogFragment confirm = (DialogFragment) log.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ButtonDialogFragment).findFirst().get();
        TestSession.press(confirm, AlertDialog.BUTTON_POSITIVE);

        // Reassigning leaves two records at 06:00, so versions are matched by time rather than by
        // UUID.
        TestSession.idleUntil(() -> versions(jun(12, 6, 0)).size() == 2);
        for (IDriverHistory version : versions(jun(12, 6, 0))) {
            // The co-driver's copy waits as InactiveChangeRequested and lists the logged-in driver
            // as its co-driver; the original becomes InactiveChanged.
            if (version.getUserId() == 1005L) {
                assertEquals(RecordStatus.InactiveChangeRequested, version.getRecordStatus());
                assertEquals(Arrays.asList(ServerLog.DRIVER_ID), version.getCoDriverUserIds());
            } else {
                assertEquals(RecordStatus.InactiveChanged, version.getRecordStatus());
            }
        }
    }

    @Test
    public void exceptionNeedsRemarksAndShowsOnTheLog() {
        openTodaysLog(new ServerLog().event(jun(12, 6, 0), EventType.OnDuty));
        click(log.findViewById(ViewIds.elfExceptionsBtn));
        DialogFragment exceptions = shown("AddException");
        ListView list = exceptions.getDialog().findViewById(ViewIds.lvExceptions);
        // The row is located by the exception's index in getUsaExceptions, which takes the dialog
        // to list exceptions in that order.
        int adverse = new ArrayList<>(HosException.getUsaExceptions()).indexOf(HosException.AdverseDrivingConditions);
        list.performItemClick(list.getAdapter().getView(adverse, null, list), adverse, adverse);
        TestSession.press(exceptions, AlertDialog.BUTTON_POSITIVE);
        // Choosing an exception without remarks is refused through a dialog tagged
        // ExceptReasonEmpty.
        assertNotNull(log.getFragmentManager().findFragmentByTag("ExceptReasonEmpty"));

        ((EditText) exceptions.getDialog().findViewById(ViewIds.etExceptionRemarks)).setText("Snow on the pass");
        TestSession.press(exceptions, AlertDialog.BUTTON_POSITIVE);
        TestSession.idleUntil(() -> account.getHosAlg().getDaily(ServerLog.NOW).getExceptions()
                .contains(HosException.AdverseDrivingConditions));
        // Two more hours of driving in the shift, and the day's log names the exception.
        assertEquals(org.joda.time.Duration.standardHours(13),
                account.getHosAlg().calcShiftDriveHours(ServerLog.NOW, account.getHosAlg().getDaily(ServerLog.NOW)).first);
        // The wait passes only when exactly one text sits under llExceptions, the exception's
        // summary.
        TestSession.idleUntil(() -> texts(log.findViewById(ViewIds.llExceptions))
                .equals(Arrays.asList(HosException.AdverseDrivingConditions.getSummary())));
    }

    /** Log days from 18:00: the log of June 10 runs to 18:00 on June 11 and is certified. */
    @Test
    public void eventOfACertifiedDayAsksToUncertifyThatDay() {
        openTodaysLog(new ServerLog().daysStartingAt(new LocalTime(18, 0))
                .event(jun(11, 6, 0), EventType.OnDuty).event(jun(11, 16, 0), EventType.OffDuty)
                .event(jun(12, 6, 0), EventType.OnDuty).certified(jun(10, 0, 0).toLocalDate()));
        // Today's log opens with the off-duty time carried over from June 10.
        click(row("06:00 PM").findViewById(ViewIds.editEventsBtn));
        // The carried-over off-duty event began at 16:00 on June 11, two hours before the
        // certified June 10 log ended. Editing it therefore touches that certified day, and the
        // uncertify prompt is shown instead of the change dialog.
        assertNull(shown("HistoryChangeDialog"));
        assertNotNull(shown("ConfirmUncertifyDialog"));
    }
}
