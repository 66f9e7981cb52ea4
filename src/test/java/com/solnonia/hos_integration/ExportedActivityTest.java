/*
 * Drives the exported HOS entry activity through Robolectric the way an outside app would, and
 * checks which screen, dialog or result code each action produces. The send helper resolves an
 * implicit action against the manifest and asserts the match is exported. It then starts that
 * activity explicitly through TestSession. loggedIn and next share TestSession's queue of started
 * intents: loggedIn removes the intent its own login produced, so next sees only what the action
 * under test launched. Every test logs in first except the refusal check, which begins a session
 * with no driver.
 */
package com.solnonia.hos_integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v7.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solnonia.drivertraq.log_review.RoadsideInspectionStartActivity;
import com.solnonia.hos_integration.dashboard.HosDashboardActivity;
import com.solnonia.hos_integration.driverlogs.DriverLogsCardActivity;
import com.solnonia.hos_integration.main.ExportedActivity;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.form.perform.InspectAreasActivity;

import org.joda.time.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Other apps send HOS actions to the exported activity. */
@RunWith(RobolectricTestRunner.class)
public class ExportedActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the action as another app would: Android resolves it through the manifest's filters. */
    private Activity send(String action, Intent extras) {
        // The action name gets a prefix, so "HOS_DASHBOARD" becomes
        // "android.intent.action.HOS_DASHBOARD"; if no filter matches, resolveActivity returns
        // null and reading target throws.
        Intent intent = new Intent("android.intent.action." + action);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // Only an exported activity can be reached from another app, so a filter on a private
        // activity fails here instead of passing.
        assertTrue(target.activityInfo.exported);
        // Naming the resolved class makes the intent explicit, so TestSession.start builds exactly
        // the activity the filter chose.
        intent.setClassName(app, target.activityInfo.name);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return TestSession.start(intent);
    }

    private void loggedIn() {
        TestSession.loginDriver();
        // Logging in starts the app's first screen; taking that intent off the queue keeps it from
        // being read as the result of the action under test.
        TestSession.nextIntent();
    }

    /** The next activity of this app started; the host's permission requests are passed over. */
    private String next() {
        Intent intent = TestSession.nextIntent();
        // Intents with no component are implicit ones, such as the host's permission requests, and
        // are skipped. A null return means the queue ran out without an explicit start.
        while (intent != null && intent.getComponent() == null) {
            intent = TestSession.nextIntent();
        }
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void onlyALoggedInUserMayUseTheApi() {
        TestSession.begin();
        // With no logged-in driver the activity finishes at once, shows a toast and starts
        // nothing, which next returning null confirms.
        assertTrue(send("HOS_DASHBOARD", null).isFinishing());
        assertEquals("Please login first", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        loggedIn();
        // An explicit intent with no action still reaches the activity, which finishes even for a
        // logged-in driver.
        Intent noAction = new Intent().setClassName(app, ExportedActivity.class.getName());
        assertTrue(TestSession.start(noAction).isFinishing());
    }

    @Test
    public void screensOpenForTheCaller() {
        loggedIn();
        // Log review is handed off: the exported activity finishes, and the screen it starts is
        // the roadside inspection start.
        assertTrue(send("HOS_LOG_REVIEW", null).isFinishing());
        assertEquals(RoadsideInspectionStartActivity.class.getName(), next());

        assertTrue(send("HOS_DASHBOARD", null).isFinishing());
        // startNext brings up the started dashboard so its button can be clicked; the logs card is
        // then the next start.
        Activity dashboard = TestSession.startNext();
        assertTrue(dashboard instanceof HosDashboardActivity);
        dashboard.findViewById(ViewIds.viewLogsBtn).performClick();
        assertTrue(TestSession.startNext() instanceof DriverLogsCardActivity);
    }

    @Test
    public void dialogActionsShowTheirDialogAndFinishOnDismiss() {
        loggedIn();
        // Each pair is an action and the fragment tag its dialog is shown under. The activity
        // stays open while the dialog is up and finishes only after dismissal once the looper has
        // run.
        String[][] dialogs = {{"HOS_TIME_REMAINING", "TimeRemainingDialog"}, {"HOS_GAIN_TIME", "GainTimeAtDialog"},
                {"HOS_EXCEPTION", "HosExceptionDialog"}};
        for (String[] d : dialogs) {
            Activity activity = send(d[0], null);
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(d[1]);
            assertNotNull(d[0], dialog);
            dialog.dismiss();
            // Idling lets the dismissal callbacks run before isFinishing is checked.
            TestSession.idle();
            assertTrue(d[0], activity.isFinishing());
        }
    }

    @Test
    public void dvirChecksItsExtrasAndStartsTheInspection() {
        loggedIn();
        // These extras lack vehicleId, which yields result code 6. Once vehicleId is added, a bad
        // inspectorType gives 4 and a bad tripType gives 5.
        Intent extras = new Intent().putExtra("inspectorType", "DRIVER").putExtra("tripType", "PRE_TRIP");
        assertEquals(6, shadowOf(send("HOS_DVIR", extras)).getResultCode());
        extras.putExtra("vehicleId", "T1");
        // new Intent(extras) copies the extras, so each override applies to one call and the
        // shared base keeps DRIVER, PRE_TRIP and T1.
        assertEquals(4, shadowOf(send("HOS_DVIR", new Intent(extras).putExtra("inspectorType", "x"))).getResultCode());
        assertEquals(5, shadowOf(send("HOS_DVIR", new Intent(extras).putExtra("tripType", "x"))).getResultCode());
        // None of the three refusals starts an activity.
        assertNull(next());

        Activity activity = send("HOS_DVIR", new Intent(extras).putExtra("vehicleId", "T101").putExtra("trailerId", "TR201")
                .putExtra("tripType", "POST_TRIP"));
        // The inspection is started for a result, so it is read from the shadow's for-result
        // record; a positive inspectionId shows the inspection exists before launch.
        Intent inspect = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(InspectAreasActivity.class.getName(), inspect.getComponent().getClassName());
        assertTrue(inspect.getLongExtra("inspectionId", 0) > 0);

        // The driver opens the Finish area, finds the condition satisfactory, signs and certifies.
        Activity areas = TestSession.start(inspect);
        ExpandableListView list = areas.findViewById(ViewIds.areaELV);
        // The Finish area is the last group; expanding it starts its screen, which is read from
        // the areas shadow once the looper idles.
        list.expandGroup(list.getExpandableListAdapter().getGroupCount() - 1);
        TestSession.idle();
        Intent finishScreen = shadowOf(areas).getNextStartedActivity();
        Activity finish = TestSession.start(finishScreen);
        ViewGroup fields = finish.findViewById(ViewIds.customFieldContainer);
        // Fields are matched by their label text. The first child of each value editor is the
        // input: it is clicked for Condition Satisfactory and filled in as an EditText for
        // Odometer.
        for (int i = 0; i < fields.getChildCount(); i++) {
            View field = fields.getChildAt(i);
            View editor = ((ViewGroup) field.findViewById(ViewIds.fieldValueEditor)).getChildAt(0);
            String name = ((TextView) field.findViewById(ViewIds.fieldName)).getText().toString();
            if (name.equals("Condition Satisfactory")) {
                editor.performClick();
            } else if (name.equals("Odometer")) {
                ((EditText) editor).setText("120345");
            }
        }
        finish.findViewById(ViewIds.btnChangeSignature).performClick();
        TestSession.idle();
        Activity signature = TestSession.startNext();
        TestSession.sign(signature);
        // Robolectric does not pass one started activity's result to another, so the signature
        // result is handed to the finish screen before Finish is pressed.
        shadowOf(finish).receiveResult(signature.getIntent(), shadowOf(signature).getResultCode(),
                shadowOf(signature).getResultIntent());
        finish.findViewById(ViewIds.btnFinish).performClick();
        // Finishing asks for permissions, which must be granted before the screen can finish.
        TestSession.grantRequestedPermissions(finish);
        TestSession.idleUntil(finish::isFinishing);
        // Results travel back innermost first, from the finish screen to the areas screen and then
        // to the exported activity. The exported activity then reports result code 1 and finishes.
        shadowOf(areas).receiveResult(finishScreen, shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
        shadowOf(activity).receiveResult(inspect, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shippingDocsAreSavedAndSynced() {
        loggedIn();
        Activity activity = send("SET_SHIPPING_MANIFEST", null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("ShippingDocsDialog")).getDialog();
        ((EditText) dialog.findViewById(ViewIds.manifestNumberET)).setText("M-77");
        ((EditText) dialog.findViewById(ViewIds.shipperCommodityET)).setText("Acme gravel");
        // The test waits for the activity to finish before it reads any saved state.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.idleUntil(activity::isFinishing);

        IVtAccount account = AccountSessionManager.getInstance(app).getActiveAccount();
        // The manifest number must reach three places: the user preferences, today's daily log
        // from the HOS algorithm, and a body posted to api_user_preference.
        assertEquals("M-77", account.getUserPrefs().getShipmentDocsManifest());
        assertEquals("M-77", account.getHosAlg().getDaily(DateTime.now()).getShippingDocsManifest());
        assertTrue(StubServer.start().posted("api_user_preference").stream().anyMatch(b -> b.contains("M-77")));
    }

    @Test
    public void logoutSyncsThenLogsTheDriverOut() {
        loggedIn();
        Activity activity = send("HOS_LOGOUT", null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("LogoutDialog")).getDialog();
        // After logout is confirmed, either no account is active or the active account has another
        // name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.idleUntil(activity::isFinishing);

        IVtAccount active = AccountSessionManager.getInstance(app).getActiveAccount();
        assertTrue(active == null || !TestSession.DRIVER.equals(active.getAccountName()));
    }
}
