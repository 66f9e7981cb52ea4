package com.solnonia.vtlib.vbus;

import static com.solnonia.hoslib.model.impl.EventType.Driving;
import static com.solnonia.hoslib.model.impl.EventType.PowerOff;
import static com.solnonia.hoslib.model.impl.EventType.PowerOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.b.a.a.m;
import com.b.a.a.v;
import com.b.a.a.w;
import com.b.a.a.z;
import com.b.a.a_2;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.vbus.digiwva.WvaQrCodeConfigurationActivity;
import com.solnonia.vtlib.vbus.service.VbusAdapterType;
import com.solnonia.vtlib.vbus.service.VbusServiceDebugActivity;
import com.solnonia.vtlib.vbus.wifidirect.WifiDirectConfigurationActivity;
import com.solnonia.vtlib.vbus.wifidirect.PinDialogFragment;
import com.solnonia.vtlib.vbus.wifidirect.WifiDirectManager;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * The Digi WVA over Wi-Fi Direct: set up from its QR code, found and joined as a P2P group, and
 * read through the device-library stand-in, whose vehicle data reaches the listeners the app
 * registers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWifiP2pManager.class)
public class VbusDigiWvaTest {

    private static final String SSID = "wva-00:40:9D:FF:00:01";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Double> parked = new HashMap<>(vehicle());
    private VbusHost host;

    @After
    public void parkStandIn() {
        vehicle().putAll(parked);
        HostWifiP2pManager.peers.clear();
    }

    @Test
    public void wvaSetUpFromItsQrCodeJoinsOverWifiDirectAndItsDataDrivesDutyEvents() throws Exception {
        StubServer server = TestSession.begin();
        TestSession.loginDriver();
        host = VbusHost.start(VbusAdapterType.DigiWVA);
        assertEquals("Vehicle adapter: Not Connected", host.status());

        // Setup by QR code, with the Barcode Scanner app installed: the scanned Wi-Fi code, a name
        // and a PIN; the phone joins the WVA's network as the app asks.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, scan);
        Activity setup = host.open(WifiDirectConfigurationActivity.class);
        setup.findViewById(ViewIds.wifi_direct_scan_bt).performClick();
        WvaQrCodeConfigurationActivity qr = (WvaQrCodeConfigurationActivity) host.startAsked(WvaQrCodeConfigurationActivity.class);
        shadowOf(qr).receiveResult(host.takeAsked("com.google.zxing.client.android.SCAN"), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "WIFI:T:WPA;S:" + SSID + ";P:wvapass;;").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(SSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ((EditText) qr.findViewById(ViewIds.qr_config_device_name)).setText("Truck 7");
        ((Spinner) qr.findViewById(ViewIds.qr_config_pairing_mode)).setSelection(0);
        ((EditText) qr.findViewById(ViewIds.qr_config_enter_pin)).setText("12345670");
        qr.findViewById(ViewIds.qr_config_button_bt).performClick();
        TestSession.idleUntil(qr::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        assertEquals("00:40:9D:FF:00:01", AppPreferences.getWifiDirectMacAddress(app));
        assertEquals("12345670", AppPreferences.getWifiDirectPinDigits(app));

        // Back on the Wi-Fi Direct page the peers are searched; the WVA is in range and the app
        // invites it, the saved device.
        shadowOf(setup).receiveResult(qr.getIntent(), Activity.RESULT_OK, null);
        host.settle();
        WifiP2pDevice wva = new WifiP2pDevice();
        wva.deviceAddress = "00:40:9d:ff:00:01";
        wva.deviceName = "Truck 7";
        wva.status = WifiP2pDevice.AVAILABLE;
        wva.wpsConfigMethodsSupported = 0x0108;
        HostWifiP2pManager.peers.add(wva);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        host.settle();
        ListView peers = (ListView) setup.findViewById(android.R.id.list);
        assertEquals(1, peers.getCount());
        View row = peers.getAdapter().getView(0, null, peers);
        assertEquals("Truck 7", ((TextView) row.findViewById(ViewIds.wifi_direct_device_name)).getText().toString());

        // The driver invites it again by hand: without push-button pairing the app asks for a PIN.
        peers.performItemClick(row, 0, 0);
        host.settle();
        button(setup, ButtonDialogFragment.class, DialogInterface.BUTTON_POSITIVE);
        DialogFragment pin = fragment(setup, PinDialogFragment.class);
        ((EditText) pin.getDialog().findViewById(ViewIds.pinDigitsET)).setText("87654321");
        button(setup, PinDialogFragment.class, DialogInterface.BUTTON_POSITIVE);
        assertEquals("87654321", AppPreferences.getWifiDirectPinDigits(app));

        // The group forms with the WVA as owner (its address here the loopback): the manager
        // connects and subscribes every field on the stand-in.
        group(wva, true);
        assertEquals("Vehicle adapter: Connected", host.status());
        a_2 client = client();
        assertEquals(19, ((Map<?, ?>) ReflectionHelpers.getField(client, "subscriptions")).size());

        // The engine starts: two agreeing samples make the power-on; the debug screen shows them.
        vehicle().put("EngineSpeed", 1500.0);
        host.runUntil(() -> host.events(PowerOn).size() == 1, Duration.ofSeconds(60));
        Activity debug = host.open(VbusServiceDebugActivity.class);
        host.run(Duration.ofSeconds(4), Duration.ofSeconds(1));
        assertEquals("1500.0", VbusHost.shown(debug, "rpm"));
        assertEquals("1WVAS7AND1N000001", VbusHost.shown(debug, "vin"));

        // The group is lost: the engine-sync malfunction opens.
        group(wva, false);
        assertTrue(host.engineSyncMalfunction());
        assertEquals("Vehicle adapter: Not Connected", host.status());

        // Meanwhile the truck drove a little and parked with the engine off.
        vehicle().put("EngineSpeed", 0.0);

        // The WVA is back: rediscovered, joined again; the malfunction ends, and the samples the
        // WVA kept from the gap are replayed in order: driving, then power off.
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        host.settle();
        group(wva, true);
        assertFalse(host.engineSyncMalfunction());
        // The live samples the library's worker still held from before the gap arrive first.
        Future<?> delivered = ReflectionHelpers.<ExecutorService>getStaticField(a_2.class, "worker").submit(() -> { });
        TestSession.idleUntil(delivered::isDone);
        DateTime gap = DateTime.now().minusMinutes(10);
        for (int s = 0; s < 40; s += 2) {
            replay("VehicleSpeed", s < 20 ? 90.0 : 0.0, gap.plusSeconds(s));
            replay("EngineSpeed", s < 20 ? 1500.0 : 0.0, gap.plusSeconds(s));
        }
        host.runUntil(() -> host.events(PowerOff).size() == 1, Duration.ofSeconds(60));
        assertEquals(List.of(PowerOn, Driving, PowerOff), host.events(PowerOn, Driving, PowerOff));

        TestSession.idleUntil(() -> server.records("api_vbus").size() >= 3);
        host.stop();
    }

    private DialogFragment fragment(Activity activity, Class<?> type) {
        return (DialogFragment) activity.getFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /** The user presses a button of the dialog fragment of this type. */
    private void button(Activity activity, Class<?> type, int which) {
        Dialog dialog = fragment(activity, type).getDialog();
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        host.settle();
    }

    /** The P2P group with the WVA forms (with its owner address the loopback) or is removed. */
    private void group(WifiP2pDevice wva, boolean formed) throws Exception {
        Intent changed = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(formed ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        13, 0, true, formed ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        WifiP2pGroup group = new WifiP2pGroup();
        WifiP2pInfo info = new WifiP2pInfo();
        if (formed) {
            group.setOwner(wva);
            info.groupFormed = true;
            info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        }
        app.sendBroadcast(changed.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
        host.settle();
    }

    /** The stand-in's vehicle: the value each field reports. */
    private static Map<String, Double> vehicle() {
        return ReflectionHelpers.getStaticField(a_2.class, "FIELDS");
    }

    /** The stand-in client the app's manager made for the WVA it joined. */
    private a_2 client() {
        WifiDirectManager wifiDirect = WifiDirectManager.getInstance(app);
        Set<?> listeners = ReflectionHelpers.getField(wifiDirect, "listeners");
        for (Object listener : listeners) {
            if (listener.getClass().getSimpleName().equals("DigiWvaManager")) {
                return ReflectionHelpers.getField(listener, "digiClient");
            }
        }
        throw new AssertionError("no WVA manager listening");
    }

    /** A sample the WVA kept while the phone was away, handed to the app's listener for its field. */
    private void replay(String field, double value, DateTime at) {
        Map<String, w> listeners = ReflectionHelpers.getField(client(), "fieldListeners");
        listeners.get(field).a(new v(m.SUBSCRIPTION, new z(value, at)));
    }
}
