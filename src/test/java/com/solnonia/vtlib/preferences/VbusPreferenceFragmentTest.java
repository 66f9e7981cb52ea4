/*
 * Robolectric tests for the vehicle-bus settings page, opened straight onto its fragment through
 * the EXTRA_SHOW_FRAGMENT extra. The first test enables the adapter and checks that VbusService
 * starts. It then shows a Bluetooth adapter choice being refused until the device reports
 * Bluetooth, and picks a bonded CalAmp device from the pairing dialog. It ends by checking which
 * action buttons each adapter type offers. The second test feeds BLE advertisements to the
 * Geometris scan dialog and stores the picked device. Login and activity helpers come from
 * AppPreferencesActivityTest, whose login drains earlier intents and services, so the next ones
 * read here come from this page.
 */
package com.solnonia.vtlib.preferences;

import static com.solnonia.vtlib.preferences.AppPreferencesActivityTest.app;
import static com.solnonia.vtlib.preferences.AppPreferencesActivityTest.fragment;
import static com.solnonia.vtlib.preferences.AppPreferencesActivityTest.login;
import static com.solnonia.vtlib.preferences.AppPreferencesActivityTest.open;
import static com.solnonia.vtlib.preferences.AppPreferencesActivityTest.settingsIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.vbus.service.VbusAdapterType;
import com.solnonia.vtlib.vbus.service.VbusService;
import com.solnonia.vtlib.vbus.service.VbusServiceDebugActivity;
import com.solnonia.vtlib.vbus.wifidirect.WifiDirectConfigurationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

/** The vehicle-bus page, opened straight from the vehicle-bus indicator. */
@RunWith(RobolectricTestRunner.class)
public class VbusPreferenceFragmentTest {

    @Test
    public void indicatorOpensPageThatStartsAdapterAndPairsCalAmp() {
        login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD);
        VbusPreferenceFragment vbus = openVbusPage();

        ((CheckBoxPreference) vbus.findPreference("preference_vbus_device_enabled_key")).setChecked(true);
        assertTrue(AppPreferences.isVbusDeviceEnabled(app()));
        // Checking the box starts VbusService, which is the next started service since login
        // drained the earlier ones.
        assertEquals(VbusService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // A Bluetooth adapter is refused on a device without Bluetooth.
        VbusDeviceListPreference type = (VbusDeviceListPreference) vbus.findPreference("preference_vbus_device_key");
        // Keeps the current adapter type so the refused choice can be shown to leave it unchanged.
        VbusAdapterType before = AppPreferences.getVbusDevice(app());
        type.setValue(VbusAdapterType.CalAmpLmu4230BT.name());
        assertEquals(before, AppPreferences.getVbusDevice(app()));
        // The refusal is shown as an alert dialog, dismissed so the pairing dialog is the next
        // latest one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // With Bluetooth the CalAmp pairing dialog lists the bonded devices; a tap stores one.
        BluetoothAdapter bluetooth = bluetooth();
        BluetoothDevice calAmp = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(bluetooth).setBondedDevices(Set.of(calAmp));
        // The same choice is now accepted, and the pairing dialog lists the single bonded device.
        type.setValue(VbusAdapterType.CalAmpLmu4230BT.name());
        assertEquals(VbusAdapterType.CalAmpLmu4230BT, AppPreferences.getVbusDevice(app()));
        ListView devices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals(1, devices.getCount());
        // Tapping row 0 stores that device's MAC address and shows it in the address preference's
        // summary.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        assertEquals(calAmp.getAddress(), AppPreferences.getCalAmp4230MacAddress(app()));
        assertTrue(vbus.findPreference("preference_bluetooth_calamp4230_mac_address_key").getSummary().toString()
                .contains(calAmp.getAddress()));

        // Wi-Fi Direct setup is offered for the Digi adapter only; service debug and review always.
        assertNull(vbus.findPreference("preference_vbus_configure_wifi_direct_btn"));
        type.setValue(VbusAdapterType.DigiWVA.name());
        assertEquals(WifiDirectConfigurationActivity.class.getName(), click(vbus, "preference_vbus_configure_wifi_direct_btn"));
        assertEquals(VbusServiceDebugActivity.class.getName(), click(vbus, "preference_vbus_service_debug_btn"));
        assertEquals(VbusConnectivityReviewActivity.class.getName(), click(vbus, "preference_vbus_review_connectivity_key"));
    }

    @Test
    public void geometrisScanListsAdvertisedObdDeviceAndStoresPick() {
        login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD);
        BluetoothAdapter bluetooth = bluetooth();
        VbusPreferenceFragment vbus = openVbusPage();
        ((VbusDeviceListPreference) vbus.findPreference("preference_vbus_device_key")).setValue(VbusAdapterType.Geometris.name());
        Preference geometris = vbus.findPreference("preference_bluetooth_geometris_mac_address_key");
        // The click listener is called directly, and the scan dialog it opens is found by its tag
        // after idling.
        geometris.getOnPreferenceClickListener().onPreferenceClick(geometris);
        TestSession.idle();
        DeviceScanDialogFragment scan = (DeviceScanDialogFragment) vbus.getFragmentManager().findFragmentByTag("GeometrisScanDialog");

        // Two devices advertise; only the one offering the OBD service (16-bit 0xFFF0) is listed.
        BluetoothAdapter.LeScanCallback callback = shadowOf(bluetooth).getSingleLeScanCallback();
        BluetoothDevice obd = bluetooth.getRemoteDevice("00:1A:7D:DA:71:13");
        callback.onLeScan(obd, -60, new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF, 0});
        callback.onLeScan(bluetooth.getRemoteDevice("00:1A:7D:DA:71:14"), -60, new byte[]{2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18, 0});
        // Idles so scan results posted to the main thread reach the list before it is read.
        TestSession.idle();
        ListView list = (ListView) scan.getDialog().findViewById(ViewIds.scanListView);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(obd.getAddress(), ((TextView) row.findViewById(ViewIds.addressTv)).getText().toString());

        list.performItemClick(row, 0, 0);
        assertEquals(obd.getAddress(), AppPreferences.getGeometrisMacAddress(app()));
        // Picking a device stops the scan, so no LE callback stays registered.
        assertTrue(shadowOf(bluetooth).getLeScanCallbacks().isEmpty());
        assertTrue(geometris.getSummary().toString().contains(obd.getAddress()));
    }

    /** As the vehicle-bus indicator opens it: settings straight on the page. */
    private static VbusPreferenceFragment openVbusPage() {
        // EXTRA_SHOW_FRAGMENT makes the settings screen show this page directly instead of the
        // header list.
        AppPreferencesActivity page = open(settingsIntent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                VbusPreferenceFragment.class.getName())).get();
        return fragment(page, VbusPreferenceFragment.class);
    }

    /** The device has Bluetooth, switched on. */
    private static BluetoothAdapter bluetooth() {
        // Both the Bluetooth system feature and an enabled default adapter are set, so the adapter
        // choices and the scan can go ahead.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    private static String click(VbusPreferenceFragment vbus, String key) {
        Preference preference = vbus.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // Returns the class name of the activity the click started; if nothing was started,
        // getComponent on the missing intent throws and fails the test.
        return TestSession.nextIntent().getComponent().getClassName();
    }
}
