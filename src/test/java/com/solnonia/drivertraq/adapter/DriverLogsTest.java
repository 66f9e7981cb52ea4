/*
 * Drives the driver-logs panel of MainActivityDrawer end to end under Robolectric, after a login
 * that seeds the server with a ServerLog of duty events and inspections. openLogs logs in, starts
 * the drawer and keeps its RecyclerView of day cards; card, inspections, text, dialog, press,
 * titled and answer then find views and dialogs inside that panel. The first test checks the card
 * contents, the recap, and e-mailing or removing inspections. The second walks through
 * certification: no network, order of days, signing, locking, sending the PDF links, and logging
 * out to the unidentified driver. Both tests rely on openLogs being called first, since it sets
 * drawer and cards.
 */
package com.solnonia.drivertraq.adapter;

import static com.solnonia.drivertraq.ServerLog.jun;
import static com.solnonia.testsupport.ServiceSession.find;
import static com.solnonia.testsupport.ServiceSession.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solnonia.drivertraq.ServerLog;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hvat.main_activity.SplashActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.provider.forms.InspectionProvider;
import com.solnonia.vtlib.signature.SignatureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The driver's logs in the drawer's right side: one card per day of the look-back, opened from
 * the drawer home after login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h4000dp")
public class DriverLogsTest {
    private static final LocalDate JUN_11 = new LocalDate(2025, 6, 11);
    /**
     * XML body of one inspection, filled by String.format with four values in order: begin time,
     * end time, status and trip type.
     */
    private static final String INSPECTION = "<assetInspection><userId>1001</userId><tag>DVIR</tag>"
            + "<inspectionResourceId>2001</inspectionResourceId><beginTime>%s</beginTime><endTime>%s</endTime>"
            + "<status>%s</status><inspectorType>DRIVER</inspectorType><tripType>%s</tripType>"
            + "<truckId>Truck 101</truckId><trailerId>None</trailerId><items></items></assetInspection>";

    /**
     * Set by openLogs and replaced after the logout in the certification test, because a new
     * drawer is started there and the old views no longer apply.
     */
    private MainActivityDrawer drawer;
    private RecyclerView cards;

    /**
     * Runs around each test. Assertions such as getCertifyTimestamp or the OffDuty event time
     * being equal to ServerLog.NOW depend on it.
     */
    @Rule
    public final ServerLog.FrozenClock clock = new ServerLog.FrozenClock();

    /** Logs driver1 in with that log on the stand-in and opens the drawer home's logs. */
    private void openLogs(Consumer<StubServer> data) {
        // The consumer fills the server before login, so the app loads that log and those
        // inspections during the login sync.
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, data);
        // The login leaves the drawer's start intent queued, and nextIntent takes it so the drawer
        // can be started by hand.
        drawer = (MainActivityDrawer) TestSession.start(TestSession.nextIntent());
        cards = drawer.getFragmentManager().findFragmentById(ViewIds.slider_menu_right).getView().findViewById(ViewIds.recyclerView);
    }

    private View card(LocalDate day) {
        // The next frame lays out the cards the adapter changed.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // The adapter position is the number of days back from the day of NOW, so today is 0 and
        // JUN_11 is 1 in these tests. findViewHolderForAdapterPosition only finds cards that are
        // laid out, so the very tall qualifier in @Config keeps all nine on screen; otherwise this
        // line fails on a null holder.
        return cards.findViewHolderForAdapterPosition(Days.daysBetween(day, ServerLog.NOW.toLocalDate()).getDays()).itemView;
    }

    private ViewGroup inspections(LocalDate day) {
        // Rows are added to this layout one per inspection, and the tests read them by child
        // index.
        return card(day).findViewById(ViewIds.linear_inspectionListView);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Dialog dialog(String tag) {
        // Dialogs are looked up by their fragment tag in the drawer's FragmentManager. An unknown
        // tag makes the cast and getDialog call fail.
        return ((DialogFragment) drawer.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void press(String tag, int button) {
        TestSession.press((DialogFragment) drawer.getFragmentManager().findFragmentByTag(tag), button);
    }

    /** The dialog on screen with that title (the app's message and button dialogs), or null. */
    private DialogFragment titled(String title) {
        // Used for the app's generic message dialogs, which have no fixed tag, so the dialog is
        // matched on its "title" argument. Only fragments that are still added count, so a dialog
        // that was already dismissed but is still listed is skipped.
        for (Fragment f : drawer.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && f.getArguments() != null
                    && title.equals(f.getArguments().getString("title"))) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private void answer(String title, int button) {
        // If no dialog has that title, press is handed null.
        TestSession.press(titled(title), button);
    }

    /** The driver signs on the signature screen the app opened; its result goes back to the app. */
    private void sign(Intent request) {
        // The signature request was only recorded as a started activity, so the test starts it
        // itself. The drawer then gets the result through the shadow, because Robolectric does not
        // deliver onActivityResult between activities that were started separately.
        Activity screen = TestSession.start(request);
        TestSession.sign(screen);
        shadowOf(drawer).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestSession.idle();
    }

    /** Waits for the e-mail the app hands to the chooser; returns the message. */
    private static Intent mailSent() {
        // One-element array so the lambda below can set the result.
        Intent[] mail = new Intent[1];
        TestSession.idleUntil(() -> {
            // Drains queued intents on each poll until a chooser turns up. Intents that are not
            // choosers are dropped, and the loop stops as soon as the mail is found, so later
            // intents stay queued.
            for (Intent i = TestSession.nextIntent(); i != null && mail[0] == null; i = TestSession.nextIntent()) {
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
                    // The chooser wraps the real message. The assertions read the action, the
                    // streams and the text from this inner intent.
                    mail[0] = i.getParcelableExtra(Intent.EXTRA_INTENT);
                }
            }
            return mail[0] != null;
        });
        return mail[0];
    }

    /** Opens the overflow menu of the card's inspection row and picks the item. */
    private Menu pick(View row, int item) {
        // Each call opens a new popup, and getLatestPopupMenu returns the one this click opened.
        row.findViewById(ViewIds.inspectionOverflowMenuBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // A disabled item is not clicked, but the menu is still returned so the test can assert
        // whether the item was enabled.
        if (popup.getMenu().findItem(item).isEnabled()) {
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
            TestSession.idle();
        }
        return popup.getMenu();
    }

    @Test
    public void cardsShowTheDaysWithTheEnginesFiguresAndTheirInspections() {
        openLogs(new ServerLog().event(jun(11, 8, 0), EventType.OnDuty)
                .event(jun(11, 9, 0), EventType.Driving).event(jun(11, 21, 0), EventType.OffDuty)
                .event(jun(12, 8, 0), EventType.OnDuty).andThen(s -> {
                    s.put("api_inspections", String.format(INSPECTION, jun(11, 7, 30), jun(11, 7, 50), "CERTIFIED", "PRE_TRIP"));
                    s.put("api_inspections", String.format(INSPECTION, jun(11, 21, 10), jun(11, 21, 30), "IN_PROGRESS", "POST_TRIP"));
                }));
        // Login shows the certification reminder over the panel. Closing it with the positive
        // button clears the way for the card clicks.
        press("LogCertificationReminder", AlertDialog.BUTTON_POSITIVE);

        // The US 8-day cycle: today and the eight days before it, newest first; today opened.
        assertEquals(9, cards.getAdapter().getItemCount());
        // Only today's card starts expanded, and the other cards are collapsed until their header
        // is clicked.
        assertEquals("Thursday Jun 12 ", text(card(ServerLog.NOW.toLocalDate()), ViewIds.logDateTV));
        assertEquals(View.VISIBLE, card(ServerLog.NOW.toLocalDate()).findViewById(ViewIds.expandableContent).getVisibility());
        View day = card(JUN_11);
        assertEquals(View.GONE, day.findViewById(ViewIds.expandableContent).getVisibility());
        // Expands the JUN_11 card; the idle lets its content be laid out before the text is read.
        day.findViewById(ViewIds.cardHeader).performClick();
        TestSession.idle();
        assertEquals("Wednesday Jun 11 ", text(day, ViewIds.logDateTV));
        assertEquals("Log start: 00:00", text(day, ViewIds.startHourTV));
        assertEquals("US70hr8days", text(day, ViewIds.cycleTV));
        assertEquals("Stand-in Freight", text(day, ViewIds.editLogCarrierIdTV));
        assertEquals("Dana Driver", text(day, ViewIds.editLogDriverTV));

        // The recap: 1 h on duty and 12 h driving that day, 57 h left of the 70.
        day.findViewById(ViewIds.recapBT).performClick();
        TestSession.idle();
        View recap = dialog("RecapDialog").findViewById(ViewIds.etOnDutyHoursToday).getRootView();
        assertEquals("70 hour / 8 day recap", text(recap, ViewIds.tvRecapHeader));
        // JUN_11 holds on duty from 08:00 to 09:00 (1 h) and driving from 09:00 to 21:00 (12 h),
        // so 13:00 on duty. The same 13:00 is the total within the cycle, and 70 minus 13 gives
        // the 57:00 available.
        assertEquals("13:00", text(recap, ViewIds.etOnDutyHoursToday));
        assertEquals("13:00", text(recap, ViewIds.etTotalHoursWithin));
        assertEquals("57:00", text(recap, ViewIds.etHoursAvailableTomorrow));
        press("RecapDialog", AlertDialog.BUTTON_POSITIVE);

        // The day's inspections, newest first.
        ViewGroup rows = inspections(JUN_11);
        assertEquals(2, rows.getChildCount());
        // Newest first, so index 0 is the post-trip row (begins 21:10) and index 1 is the pre-trip
        // row (begins 07:30).
        View open = rows.getChildAt(0);
        View certified = rows.getChildAt(1);
        assertEquals("Post-trip", text(open, ViewIds.inspectionListType));
        assertEquals("In progress", text(open, ViewIds.inspectionListStatus));
        assertEquals("Pre-trip", text(certified, ViewIds.inspectionListType));
        assertEquals("Certified", text(certified, ViewIds.inspectionListStatus));

        // A certified inspection is e-mailed as a PDF from the PDF service, kept in the storage folder.
        StubServer server = StubServer.start();
        pick(certified, ViewIds.email);
        Intent mail = mailSent();
        // The inspection XML is posted to the PDF service, and the trip type shows that it was the
        // certified pre-trip row.
        assertTrue(server.posted(StubServer.PDF).get(0).contains("<tripType>PRE_TRIP</tripType>"));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        List<Uri> pdfs = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File pdf = new File(pdfs.get(0).getPath());
        // The attached file name is built from the user name, the inspection's begin day and its
        // begin hour-minute 07-30.
        assertTrue(pdf.getName(), pdf.getName().startsWith("driver1_Inspection_2025-06-11_07-30"));
        assertTrue(pdf.length() > 0);

        // Only the uncertified one can be removed, after a confirmation.
        assertFalse(pick(certified, ViewIds.remove).findItem(ViewIds.remove).isEnabled());
        assertFalse(pick(open, ViewIds.email).findItem(ViewIds.email).isEnabled());
        pick(open, ViewIds.remove);
        // The row is removed only after the positive button of this confirmation.
        press("ConfirmDeleteInspectionDialog", AlertDialog.BUTTON_POSITIVE);
        // Removal is asynchronous, and the card is re-read each poll because its views may be
        // rebuilt.
        TestSession.idleUntil(() -> inspections(JUN_11).getChildCount() == 1);
        assertEquals("Pre-trip", text(inspections(JUN_11).getChildAt(0), ViewIds.inspectionListType));
        // The local store keeps only the certified inspection, so removal reaches the data and not
        // just the view.
        assertEquals(1, new InspectionProvider(drawer).findAll().size());
    }

    @Test
    public void certifyingPostsTheLogKeepsItsTokenAndLocksTheDayOnlyWhenItsChecksPass() {
        LocalDate jun10 = new LocalDate(2025, 6, 10);
        LocalDate today = ServerLog.NOW.toLocalDate();
        // JUN_11: on duty 08:00–09:00 and driving 09:00–13:00, so 1 h on duty and 4 h driving.
        // jun10 comes in already certified.
        openLogs(new ServerLog().event(jun(11, 8, 0), EventType.OnDuty)
                .event(jun(11, 9, 0), EventType.Driving).event(jun(11, 13, 0), EventType.OffDuty)
                .event(jun(12, 8, 0), EventType.OnDuty).certified(jun10));
        IVtAccount account = AccountSessionManager.getInstance(drawer).getActiveAccount();
        // Captured before certifying so the later assertions on PDF posts count only what this
        // test sends.
        StubServer server = StubServer.start();
        // As on a device, bytes that are no image decode to no bitmap (the driver has no signature yet).
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        // The reminder lists the uncertified day with duty activity.
        ListView reminder = dialog("LogCertificationReminder").findViewById(android.R.id.list);
        // Only JUN_11 is listed: jun10 is certified, and today is not offered here.
        assertEquals(1, reminder.getCount());
        // Same row view that is clicked later to certify from the reminder.
        View row = reminder.getAdapter().getView(0, null, reminder);
        assertEquals("Wednesday Jun 11 ", text(row, ViewIds.tvUncertifiedLogDate));

        // No network: nothing is certified.
        ConnectivityManager connectivity = drawer.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the certify button stops at the "No connection" message, and the
        // original NetworkInfo is restored afterwards so later posts go through.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        card(JUN_11).findViewById(ViewIds.certifyBT).performClick();
        TestSession.idle();
        answer("No connection", AlertDialog.BUTTON_POSITIVE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Today waits for the day before it.
        card(today).findViewById(ViewIds.certifyBT).performClick();
        TestSession.idle();
        answer("Cannot certify log", AlertDialog.BUTTON_POSITIVE);
        assertTrue(server.posted(StubServer.PDF).isEmpty());

        // Certified from the reminder: statement agreed, signature drawn, log posted to the PDF service.
        row.findViewById(ViewIds.btCertify).performClick();
        TestSession.idle();
        answer("Certify Log", AlertDialog.BUTTON_POSITIVE);
        // The driver has no stored signature, since invalid image data decodes to no bitmap, so
        // certifying opens the signature screen and waits for its result.
        sign(find(startedActivities(), SignatureActivity.class));
        // Certification ends after an asynchronous post, so the test polls until the daily is
        // marked certified.
        TestSession.idleUntil(() -> account.getHosAlg().getDaily(JUN_11).isCertified());
        IDriverDaily daily = account.getHosAlg().getDaily(JUN_11);
        String posted = server.posted(StubServer.PDF).get(0);
        assertTrue(posted.contains("<dateTime>2025-06-11</dateTime>"));
        // The posted log lists each event with its status and 12-hour time, such as the driving
        // that starts at 09:00.
        assertTrue(posted.contains("<status>Driving</status><time>09:00 AM</time>"));
        // The token returned by the PDF service is kept on the daily, and the links e-mailed later
        // are built from it.
        assertTrue(daily.getPdfToken().startsWith("pdf-"));
        assertEquals(Duration.standardHours(4), daily.getTotalDrivingHours());
        assertEquals(Duration.standardHours(1), daily.getTotalOnDutyHours());
        assertEquals(ServerLog.NOW, daily.getCertifyTimestamp());
        // The reminder closes once its only uncertified day is certified.
        assertNull(drawer.getFragmentManager().findFragmentByTag("LogCertificationReminder"));
        answer("You have successfully certified log!", AlertDialog.BUTTON_POSITIVE);
        answer("Log Report", AlertDialog.BUTTON_NEGATIVE);
        // The certified day is locked: its log form offers to uncertify instead.
        assertEquals("Continue certifying", text(card(JUN_11), ViewIds.certifyBT));
        card(JUN_11).findViewById(ViewIds.cardHeader).performClick();
        card(JUN_11).findViewById(ViewIds.editDriverLogFormBtn).performClick();
        TestSession.idle();
        // On a certified day the log form is not opened; an uncertify confirmation is shown
        // instead, and the negative button keeps the day certified.
        assertNull(drawer.getFragmentManager().findFragmentByTag("LogFormDialog"));
        press("ConfirmUncertifyDialog", AlertDialog.BUTTON_NEGATIVE);

        // Today, on duty: first off duty, then the stored signature goes with the log.
        card(today).findViewById(ViewIds.certifyBT).performClick();
        TestSession.idle();
        // Today ends on duty, so certifying first asks to go off duty; the positive button adds an
        // OffDuty event at NOW before the certify statement.
        press("ConfirmOffDuty", AlertDialog.BUTTON_POSITIVE);
        assertEquals(EventType.OffDuty, account.getHosAlg().getLastHosDuty().getEventType());
        assertEquals(ServerLog.NOW, account.getHosAlg().getLastHosDuty().getEventTime());
        answer("Certify Log", AlertDialog.BUTTON_POSITIVE);
        TestSession.idleUntil(() -> account.getHosAlg().getDaily(today).isCertified());
        // No signature screen this time, because the signature stored by the first certification
        // is reused. There are two PDF posts, one per certified day.
        assertNull(find(startedActivities(), SignatureActivity.class));
        assertEquals(2, server.posted(StubServer.PDF).size());
        answer("You have successfully certified log!", AlertDialog.BUTTON_POSITIVE);
        answer("Log Report", AlertDialog.BUTTON_NEGATIVE);

        // E-mailing selected logs: each needs its PDF token.
        card(jun10).findViewById(ViewIds.selectLogCB).performClick();
        card(JUN_11).findViewById(ViewIds.selectLogCB).performClick();
        View logs = drawer.getFragmentManager().findFragmentById(ViewIds.slider_menu_right).getView();
        assertEquals("2", text(logs, ViewIds.selectedLogTV));
        logs.findViewById(ViewIds.multipleLogEmailBTN).performClick();
        TestSession.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("re-certify"));
        // Clears the selection; then JUN_11 and today, which both have tokens, are selected.
        logs.findViewById(ViewIds.selectedLogClearBT).performClick();
        card(JUN_11).findViewById(ViewIds.selectLogCB).performClick();
        card(today).findViewById(ViewIds.selectLogCB).performClick();
        logs.findViewById(ViewIds.multipleLogEmailBTN).performClick();
        Spanned body = (Spanned) mailSent().getCharSequenceExtra(Intent.EXTRA_TEXT);
        URLSpan[] links = body.getSpans(0, body.length(), URLSpan.class);
        // One link per selected day, in the order JUN_11 then today, each carrying that day's PDF
        // token.
        assertEquals(2, links.length);
        assertEquals("https://127.0.0.1:18443//api/v1/pdf/?pdfToken=" + daily.getPdfToken(), links[0].getURL());
        assertEquals("https://127.0.0.1:18443//api/v1/pdf/?pdfToken=" + account.getHosAlg().getDaily(today).getPdfToken(),
                links[1].getURL());

        // After the driver logs out, the unidentified driver's logs cannot be certified.
        AccountSessionManager.getInstance(drawer).logoutAccounts(
                new ArrayList<>(Collections.singletonList(AccountUtils.findAccount(drawer, TestSession.DRIVER))));
        // Logging out starts the splash screen, which ends with the unidentified driver as the
        // active account.
        Activity splash = TestSession.start(find(startedActivities(), SplashActivity.class));
        TestSession.idleUntil(splash::isFinishing);
        assertTrue(AccountSessionManager.getInstance(drawer).getActiveAccount().isUnidentifiedDriver());
        // The old drawer belonged to the logged-out driver, so a new one is started and cards is
        // looked up again.
        drawer = (MainActivityDrawer) TestSession.start(new Intent(drawer, MainActivityDrawer.class));
        cards = drawer.getFragmentManager().findFragmentById(ViewIds.slider_menu_right).getView().findViewById(ViewIds.recyclerView);
        card(today).findViewById(ViewIds.certifyBT).performClick();
        TestSession.idle();
        // The unidentified driver is stopped with an error dialog, and the PDF post count stays at
        // 2.
        assertTrue(drawer.getFragmentManager().findFragmentByTag("UnidentifiedDriverError").isAdded());
        assertEquals(2, server.posted(StubServer.PDF).size());
    }
}
