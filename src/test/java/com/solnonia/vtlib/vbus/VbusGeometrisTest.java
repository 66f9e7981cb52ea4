/*
 * Drives the app's vehicle-bus service against a simulated Bluetooth LE adapter. Each test
 * installs a GATT connection interceptor on a shadowed device that supplies the OBD service, then
 * starts the service through VbusHost. Connections are completed with link(), which accepts the
 * newest GATT the app opened and settles the host. Readings are pushed by snapshot(), which calls
 * the app's GATT callback directly. Device time moves only through host.run and host.runUntil, so
 * timed banners, gaps and reconnects happen deterministically. Assertions read duty records, the
 * status notification, the malfunction table and the screens.
 */
package com.solnonia.vtlib.vbus;

import static com.solnonia.hoslib.model.impl.EventType.Driving;
import static com.solnonia.hoslib.model.impl.EventType.Inter;
import static com.solnonia.hoslib.model.impl.EventType.PowerOff;
import static com.solnonia.hoslib.model.impl.EventType.PowerOn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.preference.PreferenceActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;

import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.preferences.VbusPreferenceFragment;
import com.solnonia.vtlib.vbus.service.VbusAdapterType;
import com.solnonia.vtlib.vbus.service.VbusServiceDebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** The Geometris OBD adapter over Bluetooth LE, its GATT peripheral played through Robolectric's BLE shadows. */
@RunWith(RobolectricTestRunner.class)
public class VbusGeometrisTest {

    private static final UUID OBD_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID OBD_MEASUREMENT = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * The Bluetooth Client Characteristic Configuration descriptor; the app turns notifications on
     * by writing ENABLE_NOTIFICATION_VALUE to it, which the tests read back with
     * getLatestWrittenBytes.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @Test
    public void notifiedFramesDriveDutyEventsAndTheLinkComesBack() {
        // The stub server is kept so the end of the test can wait for the vehicle-bus uploads it
        // receives.
        StubServer server = TestSession.begin();
        TestSession.loginDriver();
        BluetoothDevice adapter = adapter("00:1A:7D:DA:71:13", "WQ-7113");
        // The adapter offers the OBD service whose measurement characteristic notifies.
        shadowOf(adapter).setGattConnectionInterceptor(gatt -> {
            // The interceptor runs when the app connects, so each GATT, including the one after a
            // reconnect, gets its own service and characteristic objects.
            BluetoothGattService service = new BluetoothGattService(OBD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            addMeasurement(gatt, service);
            shadowOf(gatt).addDiscoverableService(service);
        });
        // Stored before start(), which creates the service, so the service has an address to
        // connect to from the outset.
        AppPreferences.setGeometrisMacAddress(RuntimeEnvironment.getApplication(), adapter.getAddress());
        VbusHost host = VbusHost.start(VbusAdapterType.Geometris);

        // The home screen opens before the adapter answers: its indicator shows it disconnected
        // and, after 3 s, a banner offers to connect (on the vehicle-bus settings page).
        Activity home = host.startAsked(MainActivityDrawer.class);
        // The loop runs while done < span, so it takes steps at 0, 1 and 2 s: three one-second
        // advances, 3 s in all, enough for the banner's delay.
        host.run(Duration.ofSeconds(3), Duration.ofSeconds(1));
        assertEquals(DrawableIds.ic_vbus_disconnected_white_36dp, indicator(home));
        home.findViewById(ViewIds.connectBtn).performClick();
        // The click only asks Android for the settings screen; asked() picks up that pending
        // intent, whose extra names the fragment to show.
        assertEquals(VbusPreferenceFragment.class.getName(), host.asked(AppPreferencesActivity.class).getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));

        // The link comes up: services discovered, notifications switched on; the banner goes.
        BluetoothGatt gatt = link(host, adapter);
        assertEquals("Vehicle adapter: Connected", host.status());
        // Proves the app wrote the enable value itself, since the descriptor starts out holding
        // the disable value.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertNull(home.findViewById(ViewIds.connectBtn));
        assertEquals(DrawableIds.ic_vbus_connected_white_36dp, indicator(home));

        // A full set of frames with the engine idling: power on, shown on the debug screen.
        snapshot(gatt, 1500, 0, 123456, 10005);
        // Advances one second at a time and fails once more than 5 s of device time pass without a
        // PowerOn record.
        host.runUntil(() -> host.events(PowerOn).size() == 1, Duration.ofSeconds(5));
        Activity debug = host.open(VbusServiceDebugActivity.class);
        // The VIN arrives in two text frames, "1GEOM000" and "00000001", joined into these 16
        // characters.
        assertEquals("1GEOM00000000001", VbusHost.shown(debug, "vin"));
        // The frame-6 value 10005 is in tenths, so the screen shows 1000.5.
        assertEquals("1000.5", VbusHost.shown(debug, "eng hours"));

        // The same frames with rpm 1800 and speed 90 make the second reading a moving one.
        snapshot(gatt, 1800, 90, 123457, 10006);
        host.runUntil(() -> host.events(Driving).size() == 1, Duration.ofSeconds(5));

        // The link drops while driving: the engine-sync malfunction opens; the hour-long gap
        // still gets its intermediate record.
        shadowOf(gatt).notifyDisconnection(adapter.getAddress());
        // The adapter's thread records the malfunction, then posts the status.
        host.runUntil(() -> host.engineSyncMalfunction() && host.status().endsWith("Disconnected"), Duration.ofSeconds(5));
        assertEquals("Vehicle adapter: Disconnected", host.status());
        // Steps are taken while done < 61 min, at 0, 5, …, 60 min: thirteen steps, 65 minutes of
        // device time with the link down.
        host.run(Duration.ofMinutes(61), Duration.ofMinutes(5));
        // No PowerOff yet, because the link is still down and no reading came.
        assertEquals(List.of(PowerOn, Driving, Inter), host.events(PowerOn, Driving, Inter, PowerOff));

        // The manager reconnected by itself; the adapter answers, the malfunction ends.
        gatt = link(host, adapter);
        // link() settled the host, so the reconnection has already closed the malfunction.
        assertFalse(host.engineSyncMalfunction());

        // Both rpm and speed are zero, and the odometer and hours have moved on.
        snapshot(gatt, 0, 0, 123500, 10100);
        host.runUntil(() -> host.events(PowerOff).size() == 1, Duration.ofSeconds(5));
        assertEquals(List.of(PowerOn, Driving, Inter, PowerOff), host.events(PowerOn, Driving, Inter, PowerOff));
        // Uploads happen off the simulated clock, so this idles until at least three api_vbus
        // records reach the stub server.
        TestSession.idleUntil(() -> server.records("api_vbus").size() >= 3);
        // Resets the app clock to system time and disables the vehicle-bus device so neither
        // carries into another test.
        host.stop();
    }

    @Test
    public void aLinkWithoutTheMeasurementDoesNotStallTheNextLink() {
        TestSession.begin();
        TestSession.loginDriver();
        BluetoothDevice adapter = adapter("00:1A:7D:DA:71:14", "WQ-7114");
        // The first link offers the OBD service without its measurement; the next one offers it.
        boolean[] measured = {false};
        shadowOf(adapter).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(OBD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            if (measured[0]) {
                addMeasurement(gatt, service);
            }
            shadowOf(gatt).addDiscoverableService(service);
        });
        AppPreferences.setGeometrisMacAddress(RuntimeEnvironment.getApplication(), adapter.getAddress());
        VbusHost host = VbusHost.start(VbusAdapterType.Geometris);

        BluetoothGatt gatt = link(host, adapter);
        // With no measurement characteristic offered, the app has no descriptor to write.
        assertNull(shadowOf(gatt).getLatestWrittenBytes());
        // Set before the drop so that the interceptor gives the next connection the measurement.
        measured[0] = true;
        shadowOf(gatt).notifyDisconnection(adapter.getAddress());
        // Gives the service three one-second steps to open its next connection, which link() then
        // takes as the newest GATT.
        host.run(Duration.ofSeconds(3), Duration.ofSeconds(1));
        gatt = link(host, adapter);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        host.stop();
    }

    /** The vehicle adapter as a Bluetooth device this device's enabled Bluetooth sees. */
    private static BluetoothDevice adapter(String address, String name) {
        // Declares the Bluetooth feature and turns the adapter on, so the app finds usable
        // Bluetooth.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice adapter = bluetooth.getRemoteDevice(address);
        shadowOf(adapter).setName(name);
        return adapter;
    }

    /** Adds the OBD measurement characteristic, which notifies through its client configuration, to the service. */
    private static void addMeasurement(BluetoothGatt gatt, BluetoothGattService service) {
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(OBD_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        // Starts disabled, so any enable value seen later can only come from the app's write.
        config.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        measurement.addDescriptor(config);
        service.addCharacteristic(measurement);
        // Lets the shadow GATT accept the app's request to enable notifications on this
        // characteristic.
        shadowOf(gatt).allowCharacteristicNotification(measurement);
    }

    /** The icon of the vehicle-bus indicator in the screen's action bar. */
    private static int indicator(Activity screen) {
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        MenuItem indicator = menu.findItem(ViewIds.vbus_connection_indicator);
        assertTrue(indicator.isVisible());
        // Compares the resource the icon was created from, so connected and disconnected states
        // are told apart by drawable id.
        return shadowOf(indicator.getIcon()).getCreatedFromResId();
    }

    /** The adapter accepts the app's latest connection. */
    private static BluetoothGatt link(VbusHost host, BluetoothDevice adapter) {
        List<BluetoothGatt> gatts = shadowOf(adapter).getBluetoothGatts();
        // The list holds every GATT the app opened for this device; the last one is the live
        // connection, and earlier ones belong to dropped links.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).notifyConnection(adapter.getAddress());
        // Lets the service's thread and the main looper handle connection, service discovery and
        // the descriptor write before the caller asserts.
        host.settle();
        return gatt;
    }

    /** The adapter notifies the seven frame types of one reading. */
    private static void snapshot(BluetoothGatt gatt, int rpm, int kph, int odometerKm, int hoursTenths) {
        notify(gatt, text(0, "1GEOM000"));
        notify(gatt, text(1, "00000001"));
        notify(gatt, frame(2, odometerKm, rpm, 90, kph));
        notify(gatt, frame(3, 75, 13, 20, 25));
        notify(gatt, frame(4, 7, -1, -1, -1));
        notify(gatt, frame(5, 0, -1, -1, -1));
        notify(gatt, frame(6, -1, hoursTenths, -1, -1));
    }

    private static void notify(BluetoothGatt gatt, byte[] value) {
        BluetoothGattCharacteristic measurement = gatt.getService(OBD_SERVICE).getCharacteristic(OBD_MEASUREMENT);
        measurement.setValue(value);
        // Both sets the value and passes it, so the app sees the bytes whether it reads the
        // characteristic or the argument.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement, value);
    }

    private static byte[] frame(int type, int a, int b, int c, int d) {
        // 17 bytes: a type byte followed by four little-endian ints. For example, frame(6, -1,
        // 10005, -1, -1) gives 06, FF FF FF FF, then 15 27 00 00 for 10005.
        return ByteBuffer.allocate(17).order(ByteOrder.LITTLE_ENDIAN).put((byte) type).putInt(a).putInt(b).putInt(c).putInt(d).array();
    }

    private static byte[] text(int type, String s) {
        byte[] chars = s.getBytes(StandardCharsets.US_ASCII);
        // A type byte followed by the ASCII characters, with no length or terminator; "1GEOM000"
        // becomes 9 bytes.
        return ByteBuffer.allocate(chars.length + 1).put((byte) type).put(chars).array();
    }
}
