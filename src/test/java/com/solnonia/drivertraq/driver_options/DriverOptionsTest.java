/*
 * Robolectric tests of the driver options screen and the day cards in the main drawer. They run on
 * a 600dp by 4000dp screen so the card RecyclerView lays out the day cards that the tests read.
 * The first test seeds two days of events and walks through trailer switching, shipping documents,
 * remarks, the exception and gain-time dialogs, the roadside review and its e-mail, and today's
 * card edits. It checks prefs, driver history and the card, then the stub server's daily and
 * history records. The second test enables team driving, logs in a co-driver and checks that
 * switching back needs that driver's password. Each test sets drawer and account before the card
 * and lastRemark helpers use them.
 */
package com.solnonia.drivertraq.driver_options;

import static com.solnonia.drivertraq.ServerLog.jun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnonia.drivertraq.ServerLog;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hvat.main_activity.SplashActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.ServiceSession;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.drivertraq.log_review.RoadsideInspectionActivity;
import com.solnonia.drivertraq.log_review.RoadsideInspectionStartActivity;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import java.util.concurrent.TimeUnit;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h4000dp")
public class DriverOptionsTest {
    /**
     * Today by the frozen clock; card positions are counted back from this day.
     */
    private static final LocalDate TODAY = ServerLog.NOW.toLocalDate();

    private MainActivityDrawer drawer;
    private IVtAccount account;

    @Rule
    public final ServerLog.FrozenClock clock = new ServerLog.FrozenClock();

    /**
     * A tap, a moment after the last one (the app drops a second tap within half a second) and
     * after the syncs the last one asked for.
     */
    private static void tap(View view) {
        TestSession.idleUntil(() -> true);
        // Moving the main looper 600 ms ahead clears the half-second window in which the app would
        // drop this tap as a repeat.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        // Runs what the click posted, so the dialogs and started activities it creates can be
        // looked up right after tap returns.
        TestSession.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static DialogFragment dialog(Activity screen, String tag) {
        // Returns null when no fragment has that tag; press and type then fail on it, which marks
        // a dialog that never opened.
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
    }

    private static void press(Activity screen, String tag, int button) {
        TestSession.press(dialog(screen, tag), button);
    }

    private static void type(DialogFragment dialog, int field, String text) {
        ((EditText) dialog.getDialog().findViewById(field)).setText(text);
    }

    /** The next activity of that class the app asked for. */
    private static Activity open(Class<?> activity) {
        // Fails with the class in the message when the app started no such activity; otherwise
        // that intent is launched as a real activity.
        Intent started = ServiceSession.find(ServiceSession.startedActivities(), activity);
        assertNotNull("not started: " + activity, started);
        return TestSession.start(started);
    }

    private View card(LocalDate day) {
        // Lets the card list finish a layout pass after edits before its view holders are read.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        RecyclerView cards = drawer.getFragmentManager().findFragmentById(ViewIds.slider_menu_right).getView().findViewById(ViewIds.recyclerView);
        // Cards run newest first, with the position equal to the days before TODAY: today is 0 and
        // the day before is 1. findViewHolderForAdapterPosition returns null for a card not laid
        // out, which would throw here.
        return cards.findViewHolderForAdapterPosition(Days.daysBetween(day, TODAY).getDays()).itemView;
    }

    private IDriverHistory lastRemark() {
        IDriverHistory remark = null;
        for (IDriverHistory h : new DriverHistoryProvider(drawer).findAllForUser(ServerLog.DRIVER_ID)) {
            // Keeps the Remark event with the largest id among this user's history; the result is
            // null if the user has no remark.
            if (h.getEventType() == EventType.Remark && (remark == null || h.getId() > remark.getId())) {
                remark = h;
            }
        }
        return remark;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyDriverOptionAndCardDialogStoresWhatItEditsAndTheLogShowsIt() {
        // The day before today is on duty at 8, driving at 9, off duty at 13 and certified; today
        // is on duty at 8 and driving at 9. The driver is therefore driving when the test starts,
        // which the first block depends on.
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, new ServerLog()
                .event(jun(11, 8, 0), EventType.OnDuty).event(jun(11, 9, 0), EventType.Driving)
                .event(jun(11, 13, 0), EventType.OffDuty).certified(new LocalDate(2025, 6, 11))
                .event(jun(12, 8, 0), EventType.OnDuty).event(jun(12, 9, 0), EventType.Driving));
        drawer = (MainActivityDrawer) TestSession.start(TestSession.nextIntent());
        account = AccountSessionManager.getInstance(drawer).getActiveAccount();
        StubServer server = StubServer.start();
        View tile = drawer.getFragmentManager().findFragmentById(ViewIds.frame_container).getView();

        // While driving, the truck cannot be switched.
        tap(tile.findViewById(ViewIds.driverOptionsBtn));
        Activity options = open(DriverOptionActivity.class);
        tap(options.findViewById(ViewIds.btnSwitchTruck));
        DialogFragment switchTruck = dialog(options, "switchTruckDialogFragment");
        // Waits until the trailer spinner holds more than one entry, i.e. until the trailers have
        // loaded into it.
        TestSession.idleUntil(() -> ((Spinner) switchTruck.getDialog().findViewById(ViewIds.trailerNameSpinner)).getCount() > 1);
        // A driver who manages no assets gets no Manage button.
        assertEquals(View.GONE, ((AlertDialog) switchTruck.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        // While the driver is driving, saving brings up a MessageDialog instead of switching.
        // After it is acknowledged, the switch dialog is still open and is cancelled.
        press(options, "switchTruckDialogFragment", AlertDialog.BUTTON_POSITIVE);
        assertNotNull(dialog(options, "MessageDialog"));
        press(options, "MessageDialog", AlertDialog.BUTTON_POSITIVE);
        press(options, "switchTruckDialogFragment", AlertDialog.BUTTON_NEGATIVE);
        tap(options.findViewById(ViewIds.returnToMainHOSBtn));
        assertTrue(options.isFinishing());

        // On duty, the trailer is switched for today.
        Spinner status = tile.findViewById(ViewIds.dutyHistorySp);
        // Going on duty lifts the driving block, so the second switch attempt below goes through.
        status.setSelection(((ArrayAdapter<EventType>) status.getAdapter()).getPosition(EventType.OnDuty));
        TestSession.idle();
        press(drawer, "HistoryChangeDialog", AlertDialog.BUTTON_POSITIVE);
        TestSession.idleUntil(() -> account.getHosAlg().getLastHosDuty().getEventType() == EventType.OnDuty);
        tap(tile.findViewById(ViewIds.driverOptionsBtn));
        options = open(DriverOptionActivity.class);
        tap(options.findViewById(ViewIds.btnSwitchTruck));
        DialogFragment again = dialog(options, "switchTruckDialogFragment");
        Spinner trailers = again.getDialog().findViewById(ViewIds.trailerNameSpinner);
        TestSession.idleUntil(() -> trailers.getCount() > 1);
        // The trailer is picked by name, so the test does not depend on the spinner's order.
        for (int i = 0; i < trailers.getCount(); i++) {
            if (((Asset) trailers.getItemAtPosition(i)).getName().equals("Trailer 201")) {
                trailers.setSelection(i);
            }
        }
        // Lets the spinner's selection settle before the save is pressed.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        press(options, "switchTruckDialogFragment", AlertDialog.BUTTON_POSITIVE);
        // Declining the vehicle inspection prompt that follows the switch ends the flow without an
        // inspection.
        press(options, "ConfirmInspectVehicle", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Trailer 201", account.getUserPrefs().getTrailerId());
        // One switch updates three places: the user prefs, today's list of trailers used, and a
        // remark that names the previous trailer as "None".
        assertEquals("Trailer 201", account.getHosAlg().getDaily(TODAY).getListOfTrailersUsed().get(0));
        assertEquals("Switched trailer None to trailer Trailer 201", lastRemark().getNote());

        // Shipping documents for today's log.
        tap(options.findViewById(ViewIds.enterShippingDocsBtn));
        type(dialog(options, "EnterShipmentID"), ViewIds.manifestNumberET, "M-77");
        type(dialog(options, "EnterShipmentID"), ViewIds.shipperCommodityET, "Acme / steel coils");
        press(options, "EnterShipmentID", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Shipping Docs saved!", ShadowToast.getTextOfLatestToast());
        // The manifest saved here shows up later on the roadside display and on today's card.
        assertEquals("M-77", account.getUserPrefs().getShipmentDocsManifest());

        // A remark, at the last known place.
        tap(options.findViewById(ViewIds.addRemarkBtn));
        type(dialog(options, "AddRemarks"), ViewIds.driverOptionRemarkTextEt, "Scale house closed");
        press(options, "AddRemarks", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Remark added!", ShadowToast.getTextOfLatestToast());
        // The remark is stored as a Remark event in the driver history, where lastRemark finds it.
        assertEquals("Scale house closed", lastRemark().getNote());

        // Exceptions and gain time open their dialogs.
        tap(options.findViewById(ViewIds.addExceptionBtn));
        // These dialogs are only checked to open. They are dismissed and the looper is idled, so
        // no dialog covers the options screen for the next tap.
        assertTrue(dialog(options, "AddException").isAdded());
        dialog(options, "AddException").dismiss();
        tap(options.findViewById(ViewIds.gainTimeAtBtn));
        assertTrue(dialog(options, "GainTime").isAdded());
        dialog(options, "GainTime").dismiss();
        TestSession.idle();

        // The roadside review shows the ELD data of today and, a day back, yesterday.
        tap(options.findViewById(ViewIds.roadSideInspBtn));
        Activity review = open(RoadsideInspectionStartActivity.class);
        assertEquals("Review the logs of the last 7 days", text(review.findViewById(android.R.id.content), ViewIds.reviewLogsLabel));
        tap(review.findViewById(ViewIds.startInspectionBtn));
        Activity display = open(RoadsideInspectionActivity.class);
        View eld = display.findViewById(android.R.id.content);
        // The display opens on today, with its identity fields filled from the seeded account and
        // device data and the trailer and manifest set above.
        assertEquals("06/12/2025", text(eld, ViewIds.recordDate));
        assertEquals("000000", text(eld, ViewIds.periodStartingTime));
        assertEquals("1001", text(eld, ViewIds.driverId));
        assertEquals("Stand-in Freight", text(eld, ViewIds.carrier));
        assertEquals("1234567", text(eld, ViewIds.usDot));
        assertEquals("Truck 101", text(eld, ViewIds.truckTractorId));
        assertEquals("Trailer 201", text(eld, ViewIds.trailerId));
        assertEquals("M-77", text(eld, ViewIds.shippingId));
        assertEquals("DLOG01", text(eld, ViewIds.eldId));
        assertEquals("No", text(eld, ViewIds.unidentifiedDriverRecords));
        assertEquals("[12:00 AM OffDuty 08h 00m, 08:00 AM OnDuty ND 01h 00m, 09:00 AM Driving 05h 00m]", rows(eld));
        // Today has no later day, so the right arrow is disabled.
        assertFalse(eld.findViewById(ViewIds.viewLogRightArrowIB).isEnabled());
        tap(eld.findViewById(ViewIds.viewLogLeftArrowIB));
        assertEquals("06/11/2025", text(eld, ViewIds.recordDate));
        // The day before adds up to 24 hours: off 8h until 8, on duty 1h, driving 4h from 9 to 13,
        // and off 11h until midnight.
        assertEquals("[12:00 AM OffDuty 08h 00m, 08:00 AM OnDuty ND 01h 00m, 09:00 AM Driving 04h 00m, "
                + "01:00 PM OffDuty 11h 00m]", rows(eld));
        display.finish();
        // The review window's certified logs can be e-mailed; yesterday's was certified elsewhere, without a PDF.
        tap(review.findViewById(ViewIds.emailLogsBtn));
        // The send confirmation is found by its type rather than a tag. Only the day before is
        // certified, so it counts 1 log.
        DialogFragment send = (DialogFragment) review.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ButtonDialogFragment).findFirst().get();
        assertEquals("You are about to send 1 certified log(s).", send.getArguments().getString("message"));
        TestSession.press(send, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("re-certify"));
        review.finish();
        options.finish();

        // The log form, miles and shipments of today's card.
        View today = card(TODAY);
        // Each card button opens its dialog on the drawer, and the dialog is saved with the
        // positive button.
        tap(today.findViewById(ViewIds.editDriverLogFormBtn));
        type(dialog(drawer, "LogFormDialog"), ViewIds.etCarrier, "Other Freight");
        press(drawer, "LogFormDialog", AlertDialog.BUTTON_POSITIVE);
        tap(today.findViewById(ViewIds.editMilesDrivenBtn));
        type(dialog(drawer, "MdtbsChangeDialog"), ViewIds.etLoaded1, "120");
        type(dialog(drawer, "MdtbsChangeDialog"), ViewIds.etLoaded2, "80");
        type(dialog(drawer, "MdtbsChangeDialog"), ViewIds.etEmpty1, "30");
        type(dialog(drawer, "MdtbsChangeDialog"), ViewIds.etState1, "TX");
        // The loaded total sums the loaded fields, 120 + 80 = 200, and updates as the fields are
        // typed, before any save.
        assertEquals("200", text(dialog(drawer, "MdtbsChangeDialog").getDialog().getWindow().getDecorView(), ViewIds.etLoadedTotal));
        press(drawer, "MdtbsChangeDialog", AlertDialog.BUTTON_POSITIVE);
        tap(today.findViewById(ViewIds.editShipmentsBtn));
        type(dialog(drawer, "ShipmentChangeDialog"), ViewIds.etOrder1, "SO-1");
        type(dialog(drawer, "ShipmentChangeDialog"), ViewIds.etWeight1, "18000");
        press(drawer, "ShipmentChangeDialog", AlertDialog.BUTTON_POSITIVE);

        // The card is fetched again after the edits, because the earlier view may have been
        // rebound.
        today = card(TODAY);
        assertEquals("Other Freight", text(today, ViewIds.editLogCarrierIdTV));
        assertEquals("Trailer 201", text(today, ViewIds.editLogTrailerIdTV));
        assertEquals("M-77", text(today, ViewIds.editLogShippingDocsManifestTV));
        assertEquals("Acme / steel coils", text(today, ViewIds.editLogShippingDocsShipperCommodityTV));
        // Reopening the miles dialog shows what was stored: the state, the loaded total 200 and
        // the empty total 30 from its single field. It is then cancelled.
        tap(today.findViewById(ViewIds.editMilesDrivenBtn));
        View miles = dialog(drawer, "MdtbsChangeDialog").getDialog().getWindow().getDecorView();
        assertEquals("TX", text(miles, ViewIds.etState1));
        assertEquals("200", text(miles, ViewIds.etLoadedTotal));
        assertEquals("30", text(miles, ViewIds.etEmptyTotal));
        press(drawer, "MdtbsChangeDialog", AlertDialog.BUTTON_NEGATIVE);

        // All of it reaches the fleet server.
        TestSession.idleUntil(() -> server.records("api_driver_daily").stream().anyMatch(d -> d.contains("\"date\":\"2025-06-12\"")
                && d.contains("Other Freight") && d.contains("\"etLoaded1\":\"120\"") && d.contains("\"etOrder1\":\"SO-1\"")
                && d.contains("M-77") && d.contains("Trailer 201")));
        // The remark reaches the server separately, through the driver history records.
        TestSession.idleUntil(() -> server.records("api_driver_history").stream().anyMatch(h -> h.contains("Scale house closed")));
    }

    @Test
    public void aCoDriverLogsInAndDriversSwitchOnlyWithThePassword() {
        // Before login, the server gets an account property that enables team driving and a
        // boolean user preference, besides the on-duty event.
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, new ServerLog()
                .event(jun(12, 8, 0), EventType.OnDuty).andThen(s -> {
                    s.put("api_account_properties", "{\"id\":5010,\"name\":\"account_prop_hos_teamdriving_enable\",\"value\":\"true\"}");
                    s.put("api_user_preference", "{\"id\":9041,\"userId\":1005,\"key\":\"preference_show_driverlogs_key\","
                            + "\"prefType\":\"BOOL_PREF\",\"stringVal\":\"true\"}");
                }));
        drawer = (MainActivityDrawer) TestSession.start(TestSession.nextIntent());
        AccountSessionManager session = AccountSessionManager.getInstance(drawer);
        tap(drawer.getFragmentManager().findFragmentById(ViewIds.frame_container).getView().findViewById(ViewIds.driverOptionsBtn));
        Activity options = open(DriverOptionActivity.class);

        // The co-driver logs in on the app's login screen and becomes the active driver.
        tap(options.findViewById(ViewIds.LoginCoDriverBtn));
        open(StartMainActivity.class);
        // Signing in on the splash finishes it; driver2 becomes the active account, while
        // driver1's account stays in the session.
        assertTrue(TestSession.signInToSplash("driver2", "driver2pass").isFinishing());
        assertEquals("driver2", session.getActiveAccount().getAccountName());
        assertNotNull(session.findAccountByName(TestSession.DRIVER));
        // After the sign-in the app starts a fresh drawer, which is opened and used for driver2.
        drawer = (MainActivityDrawer) open(MainActivityDrawer.class);
        tap(drawer.getFragmentManager().findFragmentById(ViewIds.frame_container).getView().findViewById(ViewIds.driverOptionsBtn));
        options = open(DriverOptionActivity.class);

        // Back to driver1: only with driver1's password.
        tap(options.findViewById(ViewIds.switchDriverBtn));
        ListView drivers = ((AlertDialog) dialog(options, "SwitchDriver").getDialog()).getListView();
        assertEquals(2, drivers.getCount());
        // The list order is not assumed; the row index of driver1 is found first.
        int driver1 = drivers.getItemAtPosition(0).equals(TestSession.DRIVER) ? 0 : 1;
        assertEquals(TestSession.DRIVER, drivers.getItemAtPosition(driver1));
        // Clicking with the adapter's own view for that row stands for the driver choosing it,
        // which opens the password dialog.
        drivers.performItemClick(drivers.getAdapter().getView(driver1, null, drivers), driver1, driver1);
        TestSession.idle();
        DialogFragment password = dialog(options, "SwitchDriverAuthenticationDialog");
        type(password, ViewIds.passwordField, "driver2pass");
        press(options, "SwitchDriverAuthenticationDialog", AlertDialog.BUTTON_POSITIVE);
        // driver2's password is rejected with a field error, and the active account stays driver2.
        assertEquals("Incorrect password", ((EditText) password.getDialog().findViewById(ViewIds.passwordField)).getError().toString());
        assertEquals("driver2", session.getActiveAccount().getAccountName());
        type(password, ViewIds.passwordField, TestSession.DRIVER_PASSWORD);
        press(options, "SwitchDriverAuthenticationDialog", AlertDialog.BUTTON_POSITIVE);
        // The correct password goes through the splash, and the switch is complete only once it
        // finishes.
        Activity splash = open(SplashActivity.class);
        TestSession.idleUntil(splash::isFinishing);
        assertEquals(TestSession.DRIVER, session.getActiveAccount().getAccountName());
    }

    /** The event rows of the roadside display: time, status and duration. */
    private static String rows(View display) {
        // Each child row gives its time, event type and duration joined by spaces; the List's
        // toString brackets and comma-separates them, as the assertions expect.
        ViewGroup list = display.findViewById(ViewIds.linear_statusListView);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, ViewIds.lrLogTime) + " " + text(row, ViewIds.lrLogEventType) + " " + text(row, ViewIds.lrDuration));
        }
        return rows.toString();
    }
}
