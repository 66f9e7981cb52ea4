/*
 * Drives one Robolectric scenario through the truck-status screen. A logged-in manager opens it
 * from home and steps through the state buttons, receives a work order and a dispatch message by
 * push, and sends water, custom-message and left-over-concrete reports until logout is allowed.
 * Each step acts, lets the main looper run through TestSession.idle or idleUntil, then checks the
 * UI, the preferences or the facts the StubServer recorded. The steps must keep their order,
 * because each button is enabled only by the state reached before it, and the prefs, server and
 * screen carry over from one step to the next.
 */
package com.solnonia.hvat.commandalkon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hvat.commandalkon.dialogs.CustomMessageDialog;
import com.solnonia.hvat.commandalkon.dialogs.LeftOverConcreteDialog;
import com.solnonia.hvat.commandalkon.dialogs.WaterAddedDialog;
import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPreferences;
import com.solnonia.hvat.commandalkon.state.CommandAlkonState;
import com.solnonia.hvat.commandalkon.state.CommandAlkonStateService;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.LogoutDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.gcm.FcmService;
import com.solnonia.vtlib.util.VtUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CommandAlkonTest {

    /**
     * Work order body the stub server serves from api_workorders once the test puts it there; the
     * later address assertion reads its job site on the truck screen.
     */
    private static final String ORDER = "<workOrder><id>7002</id><description>Pour slab</description>"
            + "<jobSiteId>6001</jobSiteId><userId>1002</userId><requestedStartTime>2025-01-06T08:00:00.000Z"
            + "</requestedStartTime><totalTimeWorked>0</totalTimeWorked><fields></fields></workOrder>";

    /**
     * Idles first so pending fragment transactions are committed, then returns the first fragment
     * of the given type whose dialog exists and is showing. A dismissed dialog is skipped, and if
     * nothing matches the test fails with the type's simple name.
     */
    private static DialogFragment dialog(Activity screen, Class<?> type) {
        TestSession.idle();
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Messages from the dispatcher arrive as Firebase delivers them to the app's messaging service. */
    private static void push(String... data) {
        // Packs the varargs as alternating key/value string extras, so ("type", "change", "to",
        // "manager1") gives two extras; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        Intent message = new Intent(RuntimeEnvironment.getApplication(), FcmService.class);
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // Creates the service and delivers the intent with startId 1, then idles so work posted to
        // the main thread runs before the caller checks the result.
        Robolectric.buildService(FcmService.class, message).create().startCommand(0, 1);
        TestSession.idle();
    }

    private static void sent(StubServer server, String... fields) {
        // Waits until some body posted to api_facts contains every field with a comma in front of
        // it, so "cfStatus=LDS" matches ",cfStatus=LDS" but not a body that starts with it; with
        // no fields, any posted fact satisfies the wait.
        TestSession.idleUntil(() -> server.posted("api_facts").stream().anyMatch(f -> {
            for (String field : fields) {
                if (!f.contains("," + field)) {
                    return false;
                }
            }
            return true;
        }));
    }

    /** The next state's button is the only one enabled; pressing it reports the new state. */
    private static void advance(StubServer server, View states, int button, String state) {
        // Checks enabled before and disabled after the click, so the same state cannot be pressed
        // twice, then waits for the fact carrying the new state code.
        assertTrue(states.findViewById(button).isEnabled());
        states.findViewById(button).performClick();
        TestSession.idle();
        assertFalse(states.findViewById(button).isEnabled());
        sent(server, "cfStatus=" + state);
    }

    @Test
    public void stateButtonsFollowTheRuleSendFactsShowMessagesAndGateLogout() {
        Application app = RuntimeEnvironment.getApplication();
        TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD);
        StubServer server = StubServer.start();
        IUserPreferences prefs = AccountSessionManager.getInstance(app).getActiveAccount().getUserPrefs();
        // The home tile for this screen is shown only with this preference, and it is set before
        // home starts so the button below is there to click.
        prefs.setShowCommandAlkonActivity(true);
        Activity home = TestSession.startNext();
        home.findViewById(ViewIds.command_alkon_button).performClick();
        // The home click only records an intent; TestSession.build starts the activity from it,
        // and setup runs it through create, start and resume.
        ActivityController<CmdMainActivity> truckScreen = TestSession.build(CmdMainActivity.class, TestSession.nextIntent()).setup();
        Activity truck = truckScreen.get();
        TestSession.idle();
        // The state buttons live in the fragment tagged CmdMainFragment, so all later button
        // lookups go through its view.
        View states = ((Fragment) truck.getFragmentManager().findFragmentByTag("CmdMainFragment")).getView();

        // Out of service at first: only "Logged In" can be pressed.
        assertFalse(states.findViewById(ViewIds.btnOSV).isEnabled());
        assertFalse(states.findViewById(ViewIds.btnISV).isEnabled());
        advance(server, states, ViewIds.btnDLI, "DLI");
        advance(server, states, ViewIds.btnISV, "ISV");
        // Water added stays disabled in ISV; it becomes usable after LDS.
        assertFalse(truck.findViewById(ViewIds.waterAddedBtn).isEnabled());

        // Loading needs a work order; the dispatcher assigns one and the push brings it.
        states.findViewById(ViewIds.btnLDS).performClick();
        // With no open work order, LDS shows a message and the state stays ISV, as the next assert
        // confirms.
        dialog(truck, MessageDialogFragment.class).dismiss();
        assertEquals(CommandAlkonState.ISV, CommandAlkonPreferences.getInstance(app).getState());
        server.put("api_workorders", ORDER);
        push("type", "change", "objectType", "workorder", "to", "manager1");
        // The push names the changed object type and the user; the wait ends once the preferences
        // report an open order fetched from api_workorders.
        TestSession.idleUntil(() -> VtUtils.getOpenWorkOrder(prefs) != null);
        advance(server, states, ViewIds.btnLDS, "LDS");
        // Back on the screen, it shows where the order goes.
        truckScreen.pause().resume();
        // Checked after the pause/resume cycle, so the value is the one the screen shows on its
        // next resume.
        assertEquals("1 Main St, Dallas, TX 75201", ((TextView) truck.findViewById(ViewIds.addressTv)).getText().toString());

        // Water added while loading, a custom message, left-over concrete while pouring.
        assertFalse(truck.findViewById(ViewIds.leftOverConcreteBtn).isEnabled());
        truck.findViewById(ViewIds.waterAddedBtn).performClick();
        DialogFragment water = dialog(truck, WaterAddedDialog.class);
        ((EditText) water.getDialog().findViewById(ViewIds.valueEt)).setText("20");
        TestSession.press(water, DialogInterface.BUTTON_POSITIVE);
        // The fact carries the current state as well, which is why cfStatus=LDS appears next to
        // type, unit and value.
        sent(server, "cfType=WAT", "cfUnit=Gallon", "cfValue=20", "cfStatus=LDS");
        truck.findViewById(ViewIds.customMessageBtn).performClick();
        DialogFragment custom = dialog(truck, CustomMessageDialog.class);
        ((EditText) custom.getDialog().findViewById(ViewIds.customMessageEt)).setText("Running late");
        // After the 12 characters of "Running late" the counter shows 188, so it counts down from
        // 200.
        assertEquals("188", ((TextView) custom.getDialog().findViewById(ViewIds.charsLeftTv)).getText().toString());
        TestSession.press(custom, DialogInterface.BUTTON_POSITIVE);
        sent(server, "MSG=Running late");
        advance(server, states, ViewIds.btnTJB, "TJB");
        advance(server, states, ViewIds.btnAJB, "AJB");
        advance(server, states, ViewIds.btnPOU, "POU");
        assertFalse(truck.findViewById(ViewIds.waterAddedBtn).isEnabled());
        truck.findViewById(ViewIds.leftOverConcreteBtn).performClick();
        DialogFragment concrete = dialog(truck, LeftOverConcreteDialog.class);
        ((EditText) concrete.getDialog().findViewById(ViewIds.valueEt)).setText("1.5");
        ((Spinner) concrete.getDialog().findViewById(ViewIds.unitSpinner)).setSelection(1);
        // Spinner position 1 is what makes the fact below carry cfUnit=CM.
        TestSession.press(concrete, DialogInterface.BUTTON_POSITIVE);
        sent(server, "cfType=LEF", "cfUnit=CM", "cfValue=1.5", "cfStatus=POU");

        // A dispatch message shows; OK acknowledges it and clears its notification.
        push("type", "message", "json", "\"Return to plant 2\"", "payload", "55", "to", "manager1");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message also posts a notification with tag cmdMsg and id 1; pressing OK removes it.
        assertNotNull(shadowOf(notifications).getNotification("cmdMsg", 1));
        DialogFragment message = dialog(truck, MessageDialogFragment.class);
        assertEquals("Return to plant 2", ((TextView) message.getDialog().findViewById(android.R.id.message)).getText().toString());
        TestSession.press(message, DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(notifications).getNotification("cmdMsg", 1));
        sent(server, "driverAck=55", "cfStatus=POU");

        // No logout while pouring.
        truck.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(ViewIds.menu_logout));
        // While a work order is assigned, the logout menu item shows this refusal instead of the
        // logout dialog.
        assertEquals("You cannot logout while assigned a work order.", ((TextView) dialog(truck, MessageDialogFragment.class)
                .getDialog().findViewById(android.R.id.message)).getText().toString());
        dialog(truck, MessageDialogFragment.class).dismiss();

        // The debug screen sets a state directly (here: in the yard) through the state service.
        prefs.setDebugCommandAlkon(true);
        truck.findViewById(ViewIds.debugCmdAlkonStateChangeBtn).performClick();
        // The debug button starts the debug screen; the truck screen is paused as it would be when
        // another activity covers it.
        truckScreen.pause();
        Activity debug = TestSession.startNext();
        debug.findViewById(ViewIds.btnIYD).performClick();
        TestSession.idle();
        // Clicking IYD only queues a start of CommandAlkonStateService, and Robolectric does not
        // run started services. The loop drains every queued start, keeps the last one aimed at
        // that service, and the test runs it by hand.
        Intent change = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            change = CommandAlkonStateService.class.getName().equals(next.getComponent().getClassName()) ? next : change;
        }
        Robolectric.buildService(CommandAlkonStateService.class, change).create().startCommand(0, 1);
        // Waits until the service has stored IYD in the preferences; resuming the screen
        // afterwards makes OSV enabled.
        TestSession.idleUntil(() -> CommandAlkonPreferences.getInstance(app).getState() == CommandAlkonState.IYD);
        truckScreen.resume();
        assertTrue(states.findViewById(ViewIds.btnOSV).isEnabled());

        // Going out of service with the order still open asks first; then logout is allowed.
        states.findViewById(ViewIds.btnOSV).performClick();
        // A confirmation appears because the order is still open; only after the positive button
        // is pressed is OSV sent.
        TestSession.press(dialog(truck, ButtonDialogFragment.class), DialogInterface.BUTTON_POSITIVE);
        sent(server, "cfStatus=OSV");
        truck.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(ViewIds.menu_logout));
        // Finding a showing LogoutDialogFragment proves logout is now allowed.
        dialog(truck, LogoutDialogFragment.class).dismiss();
    }
}
