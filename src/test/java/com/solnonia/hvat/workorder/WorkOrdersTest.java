/*
 * Exercises work orders from both sides under Robolectric, with StubServer recording what the app
 * sends. A fleet manager creates an order on a new job site, filters the list, edits the order and
 * deletes it. A technician checks in and out of a seeded order, signs, attaches a photo and a
 * report, and closes it. Screens are opened from the intents the app queues. open keeps an
 * ActivityController so the test can pause, stop and resume one screen around another, and results
 * are handed back through the activity shadow. Other helpers find rows, dialogs, spinner items,
 * signatures, record fields and the last started service.
 */
package com.solnonia.hvat.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnonia.hvat.main_activity_drawer.DrawerItem;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.MediaStoreHost;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.media.MediaReport;
import com.solnonia.vtlib.signature.SignatureActivity;
import com.solnonia.vtlib.util.VtUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WorkOrdersTest {

    /** Starts an activity the app asked for, as TestSession.start does, keeping its lifecycle at hand. */
    @SuppressWarnings("unchecked")
    private static ActivityController<?> open(Intent intent) {
        // Resolves the class named by the intent's component; setup runs create through resume,
        // and the idle lets queued work finish. An unknown class name is rethrown unchecked.
        try {
            ActivityController<?> controller = TestSession.build(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            TestSession.idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list screen's fragment. */
    private static WorkOrderListFragment list(Activity screen) {
        // The list screen hosts this fragment in the window's content view, while the drawer uses
        // frame_container.
        return (WorkOrderListFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The bound row of the work order with that description, or null. */
    private static View row(ListView list, String description) {
        // Binds each position afresh and compares the description text exactly; the first match
        // wins.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(ViewIds.workOrderDescTv)).getText().toString().equals(description)) {
                return row;
            }
        }
        return null;
    }

    /** The shown dialog of that type. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T dialog(Activity screen, Class<T> type) {
        // Idles first so pending fragment transactions commit; the cast follows the isInstance
        // check.
        TestSession.idle();
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared with equals to the given text; the idle lets the selection
            // listener run.
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
                TestSession.idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the spinner");
    }

    @Test
    public void powerUserCreatesAssignsEditsAndDeletesWorkOrders() {
        // The api_users response gives this user the fleet-manager role; the add button waited for
        // below appears after that.
        TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD, s -> s.put("api_users",
                "{\"id\":1002,\"email\":\"manager1@fleet.example\",\"firstName\":\"Max\",\"lastName\":\"Manager\","
                        + "\"roles\":[{\"name\":\"ROLE_FLEET_MANAGER\"}]}"));
        StubServer server = StubServer.start();
        Activity home = TestSession.startNext();
        home.findViewById(ViewIds.workorder_button).performClick();
        ActivityController<?> listScreen = open(TestSession.nextIntent());
        Activity screen = listScreen.get();
        WorkOrderListFragment fragment = list(screen);
        ListView rows = fragment.getListView();
        TestSession.idleUntil(() -> fragment.addNewButton.getVisibility() == View.VISIBLE);
        // Only the manager's own orders show until all users are asked for.
        assertEquals(0, rows.getCount());
        // Asking for all users' orders brings in the seeded order as the one row.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(ViewIds.menu_workorders_display_all));
        TestSession.idleUntil(() -> rows.getCount() == 1);

        // A new order on a new job site, assigned to the technician.
        fragment.addNewButton.performClick();
        // The list is paused while the form is in front and resumed after the form finishes, as
        // Android would do.
        listScreen.pause();
        ActivityController<?> formScreen = open(TestSession.nextIntent());
        Activity form = formScreen.get();
        Spinner sites = (Spinner) form.findViewById(ViewIds.workOrderJobSiteSp);
        Spinner assignees = (Spinner) form.findViewById(ViewIds.workOrderResourceSp);
        // Each spinner starts with two entries; sites grows to three once the new site comes back.
        TestSession.idleUntil(() -> sites.getCount() == 2 && assignees.getCount() == 2);
        // Submitting an empty form shows an ErrorDialogFragment and leaves the form open.
        form.findViewById(ViewIds.workOrderOkBtn).performClick();
        dialog(form, ErrorDialogFragment.class).dismiss();
        assertFalse(form.isFinishing());
        // This entry starts the job-site screen for a result, and nextIntent takes that request.
        select(sites, "Create New Job Site");
        Intent siteRequest = TestSession.nextIntent();
        // Pause and stop, then later restart, result and resume, in the order Android uses while
        // another screen is in front.
        formScreen.pause().stop();
        Activity siteForm = TestSession.start(siteRequest);
        ((EditText) siteForm.findViewById(ViewIds.add_jobsite_name)).setText("North Yard");
        ((EditText) siteForm.findViewById(ViewIds.add_jobsite_street_address)).setText("9 North Rd, Dallas, TX");
        siteForm.findViewById(ViewIds.add_jobsite_ok).performClick();
        assertTrue(siteForm.isFinishing());
        formScreen.restart();
        // Hands the site form's result code and intent back as the answer to the recorded request.
        shadowOf(form).receiveResult(siteRequest, shadowOf(siteForm).getResultCode(), shadowOf(siteForm).getResultIntent());
        formScreen.resume();
        TestSession.idleUntil(() -> sites.getCount() == 3);
        // The new site is selected and is shown by its street address.
        assertEquals("9 North Rd, Dallas, TX", sites.getSelectedItem());
        select(assignees, "tech1@fleet.example");
        ((EditText) form.findViewById(ViewIds.workOrderTaskDescriptionEt)).setText("Fix the gate");
        form.findViewById(ViewIds.workOrderOkBtn).performClick();
        assertTrue(form.isFinishing());
        listScreen.resume();
        TestSession.idleUntil(() -> row(rows, "Fix the gate") != null
                && server.records("api_workorders").stream().anyMatch(r -> r.contains("Fix the gate")));
        String sent = server.records("api_workorders").stream().filter(r -> r.contains("Fix the gate")).findFirst().get();
        assertTrue(sent, sent.contains("<userId>1003</userId>"));
        // Today's orders only, then every day again.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(ViewIds.menu_workorders_display_today));
        // The today filter leaves one of the two orders; all days brings both back.
        TestSession.idleUntil(() -> rows.getCount() == 1);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(ViewIds.menu_workorders_display_all_days));
        TestSession.idleUntil(() -> rows.getCount() == 2);

        // Editing keeps the assignee and sends the change.
        row(rows, "Fix the gate").findViewById(ViewIds.workorderActionEditBtn).performClick();
        listScreen.pause();
        // The edit button starts the form, and startNext starts it here.
        form = TestSession.startNext();
        Spinner assignedTo = (Spinner) form.findViewById(ViewIds.workOrderResourceSp);
        TestSession.idleUntil(() -> assignedTo.getCount() == 2);
        // The form preselects the saved assignee.
        assertEquals("tech1@fleet.example", assignedTo.getSelectedItem());
        ((EditText) form.findViewById(ViewIds.workOrderTaskDescriptionEt)).setText("Fix the north gate");
        form.findViewById(ViewIds.workOrderOkBtn).performClick();
        assertTrue(form.isFinishing());
        listScreen.resume();
        // The edited record keeps userId 1003 alongside the new text.
        TestSession.idleUntil(() -> server.records("api_workorders").stream()
                .anyMatch(r -> r.contains("Fix the north gate") && r.contains("<userId>1003</userId>")));

        // Deleting asks first, then removes it here and on the server.
        TestSession.idleUntil(() -> row(rows, "Fix the north gate") != null);
        row(rows, "Fix the north gate").findViewById(ViewIds.workorderActionDeleteBtn).performClick();
        // The delete button shows DeleteWorkOrderDialog, and the positive button confirms.
        TestSession.press(dialog(screen, DeleteWorkOrderDialog.class), DialogInterface.BUTTON_POSITIVE);
        // One record and one row remain, and the remaining row is the seeded order.
        TestSession.idleUntil(() -> server.records("api_workorders").size() == 1 && rows.getCount() == 1);
        assertNotNull(row(rows, "Replace brake pads"));
    }

    /** The user signs on the signature screen the order screen opened. */
    private static void sign(Activity screen, int button) {
        // The click starts SignatureActivity for a result. The test answers with a 120×40 blue
        // bitmap, encoded by VtUtils.bitmapToBase64, under the extra key the screen reads.
        screen.findViewById(button).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SignatureActivity.class.getName(), request.getComponent().getClassName());
        Bitmap signature = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.BLUE);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_SIGNATURE_RESULT_KEY", VtUtils.bitmapToBase64(signature)));
        TestSession.idle();
    }

    /** What the stand-in holds of the seed order in that element ("" when it has none). */
    private static String field(StubServer server, String tag) {
        String record = server.record("api_workorders", 7001);
        int start = record.indexOf("<" + tag + ">");
        // For example, tag "id" in "<id>7001</id>" starts at "<id>", skips 2 + 2 characters to
        // "7001" and ends at "</id>". It returns "" only when the opening tag is absent.
        return start < 0 ? "" : record.substring(start + tag.length() + 2, record.indexOf("</" + tag + ">"));
    }

    /** The service the app started last (the ones before it are skipped). */
    private static Intent lastStartedService() {
        Intent last = null;
        // Drains the queue of started services, so earlier ones are discarded. It returns null if
        // nothing was started since the last drain.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void assigneeChecksInAndOutSignsPhotographsAndClosesTheOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds order 7001 for userId 1003 with __signatureRequired set to true; closing is
        // refused below until the customer has signed.
        TestSession.login("tech1", "tech1pass", s -> s.put("api_workorders", "<workOrder><id>7001</id>"
                + "<description>Replace brake pads</description><jobSiteId>6001</jobSiteId><userId>1003</userId>"
                + "<requestedStartTime>2025-01-06T08:00:00.000Z</requestedStartTime><totalTimeWorked>0</totalTimeWorked>"
                + "<fields><entry key=\"__signatureRequired\" type=\"string\">true</entry></fields></workOrder>"));
        StubServer server = StubServer.start();
        // The technician's home is the drawer; work orders are one of its items.
        Activity home = TestSession.startNext();
        ListView nav = (ListView) home.findViewById(ViewIds.navigation_items);
        for (int i = 0; i < nav.getCount(); i++) {
            // Item id 11 is the work-order item. No row view is passed, only the position and id.
            if (((DrawerItem) nav.getItemAtPosition(i)).getItemId() == 11) {
                nav.performItemClick(null, i, i);
            }
        }
        TestSession.idle();
        ListView rows = ((WorkOrderListFragment) home.getFragmentManager().findFragmentById(ViewIds.frame_container)).getListView();
        TestSession.idleUntil(() -> row(rows, "Replace brake pads") != null);
        View row = row(rows, "Replace brake pads");
        // A technician gets no edit button.
        assertEquals(View.GONE, row.findViewById(ViewIds.workorderActionEditBtn).getVisibility());
        // Navigation to the site goes to a navigation app.
        Intent navigate = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=1 Main St, Dallas, TX 75201"));
        ResolveInfo navigator = new ResolveInfo();
        navigator.activityInfo = new ActivityInfo();
        navigator.activityInfo.packageName = "nav.app";
        navigator.activityInfo.name = "nav.app.Navigate";
        // Registering an activity for this intent lets it resolve. The click then starts it, and
        // nextIntent returns it with the same URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(navigate, navigator);
        row.findViewById(ViewIds.workorderActionNavigateBtn).performClick();
        assertEquals(navigate.getData(), TestSession.nextIntent().getData());
        row.findViewById(ViewIds.workorderActionCheckInBtn).performClick();
        TestSession.idle();
        ActivityController<?> orderScreen = open(TestSession.nextIntent());
        Activity order = orderScreen.get();
        View close = order.findViewById(ViewIds.workOrderCloseBtn);
        // Checking in on the row opens the order screen, where Close starts disabled.
        assertFalse(close.isEnabled());

        // Checking in starts the clock and the tracking override; checking out stops both.
        order.findViewById(ViewIds.checkInButton).performClick();
        // Check-in starts a service with overrideTrackingServiceOn set to true; actualStartTime on
        // the server then holds a timestamp starting with "20".
        assertTrue(lastStartedService().getBooleanExtra("overrideTrackingServiceOn", false));
        TestSession.idleUntil(() -> field(server, "actualStartTime").startsWith("20"));
        order.findViewById(ViewIds.checkOutButton).performClick();
        // Check-out asks through CheckOutConfirmationDialog. Confirming starts the service with
        // the flag false, and totalTimeWorked on the server becomes positive.
        TestSession.press(dialog(order, CheckOutConfirmationDialog.class), DialogInterface.BUTTON_POSITIVE);
        assertFalse(lastStartedService().getBooleanExtra("overrideTrackingServiceOn", true));
        TestSession.idleUntil(() -> Long.parseLong(field(server, "totalTimeWorked")) > 0);
        assertTrue(order.findViewById(ViewIds.checkInButton).isEnabled());

        // The driver's signature is kept with the user's settings; then the order may be closed,
        // but only once the customer has signed too.
        sign(order, ViewIds.changeWorkerSignatureBtn);
        // The worker signature is sent as a user preference under key_prefs_driver_signature;
        // after that, Close is enabled.
        TestSession.idleUntil(() -> server.records("api_user_preference").stream()
                .anyMatch(p -> p.contains("key_prefs_driver_signature")));
        assertTrue(close.isEnabled());
        // Closing before the customer signs shows an ErrorDialogFragment.
        close.performClick();
        dialog(order, ErrorDialogFragment.class).dismiss();
        sign(order, ViewIds.changeSignatureBtn);

        // A photo from the camera app (it writes the file the host's media store scanned in) and
        // the closing report.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        order.findViewById(ViewIds.btnCamera).performClick();
        ShadowActivity.PermissionsRequest camera = shadowOf(order).getLastRequestedPermission();
        shadowOf(app).grantPermissions(camera.requestedPermissions);
        // The camera click first asks for a permission; the test grants it and calls
        // onRequestPermissionsResult itself, after which the capture intent is started.
        order.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(order).getNextStartedActivityForResult().intent;
        // The order screen is paused while the camera app would be in front.
        orderScreen.pause();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        try (FileOutputStream out = new FileOutputStream(MediaStoreHost.scanned)) {
            // A 64×48 JPEG at quality 90 is written to the file MediaStoreHost.scanned names,
            // before the result arrives.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data; the image count of 1 checked below follows from the file
        // written above.
        shadowOf(order).receiveResult(capture, Activity.RESULT_OK, null);
        orderScreen.resume();
        assertEquals("1", ((TextView) order.findViewById(ViewIds.txtImageCount)).getText().toString());
        order.findViewById(ViewIds.workOrderAddReportBtn).performClick();
        Intent report = shadowOf(order).getNextStartedActivityForResult().intent;
        // The report request carries a MediaReport. The title set here goes back in the result and
        // shows up as the order's comment.
        MediaReport written = ((MediaReport) report.getSerializableExtra("mediaMessage")).setTitle("Pads replaced");
        shadowOf(order).receiveResult(report, Activity.RESULT_OK, new Intent().putExtra("mediaMessage", written));

        close.performClick();
        // Confirms the close, then the success dialog's negative button finishes the screen.
        TestSession.press(dialog(order, CloseWorkOrderDialog.class), DialogInterface.BUTTON_POSITIVE);
        TestSession.press(dialog(order, CloseSuccessDialog.class), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(order.isFinishing());
        // Once completedTime is set, the record also has viewTimestamp and holds the comment,
        // signature and media elements.
        TestSession.idleUntil(() -> field(server, "completedTime").startsWith("20"));
        String closed = server.record("api_workorders", 7001);
        assertTrue(field(server, "viewTimestamp").startsWith("20"));
        assertTrue(closed, closed.contains("<comment>Pads replaced</comment>") && closed.contains("<signature>")
                && closed.contains("<media>"));
        // Closed orders leave the list.
        TestSession.idleUntil(() -> rows.getCount() == 0);
    }
}
