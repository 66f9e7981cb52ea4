/*
 * Two Robolectric tests run the app against the simulated vehicle adapter through VbusHost,
 * advancing simulated time and checking what the driver sees. Each test first sets up a session
 * with TestSession, then starts the host, so the service starts with a logged-in account. The
 * first test follows one trip: the duty events recorded in order, the on-duty prompt, the sample
 * uploads to the stub server, and what happens when the adapter type is switched away and back.
 * The second test logs the driver out, restarts the host, and checks the warning shown while
 * nobody is logged in.
 */
package com.solnonia.vtlib.vbus;

import static com.solnonia.hoslib.model.impl.EventType.Driving;
import static com.solnonia.hoslib.model.impl.EventType.Inter;
import static com.solnonia.hoslib.model.impl.EventType.OnDuty;
import static com.solnonia.hoslib.model.impl.EventType.PowerOff;
import static com.solnonia.hoslib.model.impl.EventType.PowerOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;

import com.solnonia.hvat.main_activity.SplashActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.dialogs.LogoutDialogFragment;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.vbus.manager.OneMinuteConfirmOnDutyActivity;
import com.solnonia.vtlib.vbus.service.VbusAdapterType;
import com.solnonia.vtlib.vbus.service.VbusServiceDebugActivity;
import com.solnonia.vtlib.vbus.util.NotLoggedInDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VbusSimulatorTest {

    @Test
    public void simulatedTripRecordsDutyEventsUploadsSamplesAndAsksToGoOnDuty() {
        StubServer server = TestSession.begin();
        // The lambda adds an account property to the stubbed login answers under the
        // api_account_properties key, with its value set to "true".
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, s -> s.put("api_account_properties",
                "{\"id\":5100,\"name\":\"account_prop_hos_sync_vbus_data_enabled\",\"value\":\"true\"}"));
        // The status is checked at once, so the simulator must report itself connected as soon as
        // it starts.
        VbusHost host = VbusHost.start(VbusAdapterType.SIMULATOR);
        assertEquals("Vehicle adapter: Connected", host.status());

        // The engine idles: power on, shown on the debug screen the notification opens.
        host.run(Duration.ofSeconds(2), Duration.ofSeconds(1));
        Activity debug = host.tapNotification();
        assertTrue(debug instanceof VbusServiceDebugActivity);
        // The debug screen shows the idle engine speed as text, so the expected value is the
        // formatted string, not a number.
        assertEquals("1500.0", VbusHost.shown(debug, "rpm"));
        // Asking for all five event types each time means any extra or out-of-order event fails
        // the equality check, not just a missing one.
        assertEquals(List.of(PowerOn), host.events(PowerOn, Driving, Inter, OnDuty, PowerOff));

        // Ten seconds later the vehicle drives for an hour: driving, then an intermediate record.
        host.runUntil(() -> !host.events(Driving).isEmpty(), Duration.ofSeconds(15));
        // Sixty-one one-minute steps carry the trip past the hour, which is when the intermediate
        // record is expected; by then the speed on the debug screen is back to zero.
        host.run(Duration.ofMinutes(61), Duration.ofMinutes(1));
        assertEquals(List.of(PowerOn, Driving, Inter), host.events(PowerOn, Driving, Inter, OnDuty, PowerOff));
        assertEquals("0.0 (0.0 mph)", VbusHost.shown(debug, "speedKm"));

        // Stopped for the stationary timeout, the driver is asked to go on duty and says yes.
        host.run(Duration.ofMinutes(3), Duration.ofSeconds(30));
        // The prompt may appear at any point in this window, so the test polls for it rather than
        // assuming a fixed step.
        host.runUntil(() -> host.asked(OneMinuteConfirmOnDutyActivity.class) != null, Duration.ofMinutes(3));
        Activity prompt = host.startAsked(OneMinuteConfirmOnDutyActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click only queues work, so settling lets it finish before the prompt and
        // the event list are checked.
        host.settle();
        assertTrue(prompt.isFinishing());
        assertEquals(List.of(PowerOn, Driving, Inter, OnDuty), host.events(PowerOn, Driving, Inter, OnDuty, PowerOff));

        // Later the engine stops.
        host.run(Duration.ofMinutes(40), Duration.ofMinutes(5));
        // Waiting for exactly one power-off event also fails the test if the stop is recorded
        // twice.
        host.runUntil(() -> host.events(PowerOff).size() == 1, Duration.ofMinutes(6));
        assertEquals(List.of(PowerOn, Driving, Inter, OnDuty, PowerOff), host.events(PowerOn, Driving, Inter, OnDuty, PowerOff));

        // Samples went up: each transition's and one a minute besides (one saved while an upload
        // ends goes up with the next minute's).
        host.runUntil(() -> {
            TestSession.idleUntil(() -> true);
            // More than 60 records means at least an hour's worth of one-a-minute samples reached
            // the stub server.
            return server.records("api_vbus").size() > 60;
        }, Duration.ofMinutes(5));

        // Another adapter type with no manager: the simulator is gone, the engine-sync malfunction opens.
        AppPreferences.setVbusDevice(host.app, VbusAdapterType.FOX3);
        host.settle();
        assertTrue(host.engineSyncMalfunction());
        assertEquals("Vehicle adapter: Disconnected", host.status());
        // Switching back and settling shows that the malfunction clears once the simulator
        // returns, so both directions of the change are covered.
        AppPreferences.setVbusDevice(host.app, VbusAdapterType.SIMULATOR);
        host.settle();
        assertFalse(host.engineSyncMalfunction());
        host.stop();
    }

    @Test
    public void vehicleMovingAfterTheDriverLoggedOutWarnsUntilSomeoneLogsIn() {
        TestSession.loginDriver();
        VbusHost driver = VbusHost.start(VbusAdapterType.SIMULATOR);

        // The driver logs out from the home screen; the unidentified driver takes the vehicle.
        Activity home = driver.startAsked(MainActivityDrawer.class);
        // A MenuBuilder lets the test build the options menu without a real action bar; the create
        // and prepare calls must run first so the logout item exists when it is looked up.
        Menu menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(ViewIds.menu_logout));
        driver.settle();
        // get() throws if no logout dialog was shown, which fails the test at this point.
        DialogFragment logout = (DialogFragment) home.getFragmentManager().getFragments().stream()
                .filter(LogoutDialogFragment.class::isInstance).findFirst().get();
        ((AlertDialog) logout.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.idleUntil(home::isFinishing);
        Activity splash = driver.startAsked(SplashActivity.class);
        TestSession.idleUntil(splash::isFinishing);
        // The host is restarted after the logout, so the service sees the unidentified-driver
        // account rather than the earlier driver.
        VbusHost host = driver.restart();
        assertTrue(host.account.isUnidentifiedDriver());

        // The vehicle drives off: the warning shows with its looping sound and notification.
        host.runUntil(() -> host.asked(NotLoggedInDialogActivity.class) != null, Duration.ofSeconds(20));
        NotLoggedInDialogActivity warning = (NotLoggedInDialogActivity) host.startAsked(NotLoggedInDialogActivity.class);
        // The sound player is a private field of the activity, so reflection is used to read it
        // and check its state.
        MediaPlayer sound = ReflectionHelpers.getField(warning, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        assertTrue(sound.isLooping());
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(15415));

        // OK takes the driver to the login.
        View ok = warning.findViewById(ViewIds.positive);
        // The button is checked as visible before it is clicked, because performClick would also
        // work on a hidden view.
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        assertTrue(warning.isFinishing());
        assertNotNull(host.asked(StartMainActivity.class));
        host.stop();
    }
}
