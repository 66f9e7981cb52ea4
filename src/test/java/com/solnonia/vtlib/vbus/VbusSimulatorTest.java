package com.solnonia.vtlib.vbus;

import static com.solnonia.hoslib.model.impl.EventType.Driving;
import static com.solnonia.hoslib.model.impl.EventType.Inter;
import static com.solnonia.hoslib.model.impl.EventType.OnDuty;
import static com.solnonia.hoslib.model.impl.EventType.PowerOff;
import static com.solnonia.hoslib.model.impl.EventType.PowerOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.vbus.manager.OneMinuteConfirmOnDutyActivity;
import com.solnonia.vtlib.vbus.service.VbusAdapterType;
import com.solnonia.vtlib.vbus.service.VbusServiceDebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VbusSimulatorTest {

    @Test
    public void simulatedTripRecordsDutyEventsUploadsSamplesAndAsksToGoOnDuty() {
        StubServer server = TestSession.begin();
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, s -> s.put("api_account_properties",
                "{\"id\":5100,\"name\":\"account_prop_hos_sync_vbus_data_enabled\",\"value\":\"true\"}"));
        VbusHost host = VbusHost.start(VbusAdapterType.SIMULATOR);
        assertEquals("Vehicle adapter: Connected", host.status());

        // The engine idles: power on, shown on the debug screen the notification opens.
        System.out.println("T " + System.currentTimeMillis() + " The engine idles: power on,");
        host.run(Duration.ofSeconds(2), Duration.ofSeconds(1));
        Activity debug = host.tapNotification();
        assertTrue(debug instanceof VbusServiceDebugActivity);
        assertEquals("1500.0", VbusHost.shown(debug, "rpm"));
        assertEquals(List.of(PowerOn), host.events(PowerOn, Driving, Inter, OnDuty, PowerOff));

        // Ten seconds later the vehicle drives for an hour: driving, then an intermediate record.
        System.out.println("T " + System.currentTimeMillis() + " Ten seconds later the vehic");
        host.runUntil(() -> !host.events(Driving).isEmpty(), Duration.ofSeconds(15));
        host.run(Duration.ofMinutes(61), Duration.ofMinutes(1));
        assertEquals(List.of(PowerOn, Driving, Inter), host.events(PowerOn, Driving, Inter, OnDuty, PowerOff));
        assertEquals("0.0 (0.0 mph)", VbusHost.shown(debug, "speedKm"));

        // Stopped for the stationary timeout, the driver is asked to go on duty and says yes.
        System.out.println("T " + System.currentTimeMillis() + " Stopped for the stationary ");
        host.runUntil(() -> host.asked(OneMinuteConfirmOnDutyActivity.class), Duration.ofMinutes(6));
        Activity prompt = host.startAsked(OneMinuteConfirmOnDutyActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(prompt.isFinishing());
        assertEquals(List.of(PowerOn, Driving, Inter, OnDuty), host.events(PowerOn, Driving, Inter, OnDuty, PowerOff));

        // Later the engine stops.
        System.out.println("T " + System.currentTimeMillis() + " Later the engine stops.");
        host.run(Duration.ofMinutes(40), Duration.ofMinutes(5));
        host.runUntil(() -> host.events(PowerOff).size() == 1, Duration.ofMinutes(6));
        assertEquals(List.of(PowerOn, Driving, Inter, OnDuty, PowerOff), host.events(PowerOn, Driving, Inter, OnDuty, PowerOff));

        // Samples went up: each transition's and one a minute besides.
        System.out.println("T " + System.currentTimeMillis() + " Samples went up: each trans");
        TestSession.idleUntil(() -> server.records("api_vbus").size() > 60);
        System.out.println("VBUS " + server.records("api_vbus").size() + " " + server.records("api_vbus").get(0));

        // Another adapter type with no manager: the simulator is gone, the engine-sync malfunction opens.
        System.out.println("T " + System.currentTimeMillis() + " Another adapter type with n");
        AppPreferences.setVbusDevice(host.app, VbusAdapterType.FOX3);
        host.settle();
        assertTrue(host.engineSyncMalfunction());
        assertEquals("Vehicle adapter: Disconnected", host.status());
        AppPreferences.setVbusDevice(host.app, VbusAdapterType.SIMULATOR);
        host.settle();
        assertFalse(host.engineSyncMalfunction());
        host.stop();
    }
}
