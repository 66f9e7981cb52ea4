/*
 * Hosts the setup flow. It starts on the scan-or-manual choice, then either launches a QR scan
 * activity for a result or goes straight to WifiDirectFragment. Fragments are swapped in the
 * content view as the user moves on.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.VtActivity;
import com.solnonia.vtlib.vbus.digiwva.WvaQrCodeConfigurationActivity;

public class WifiDirectConfigurationActivity extends VtActivity implements ConfigurationListener {

	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        fragment = getFragmentManager().findFragmentById(android.R.id.content);
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only on first creation.
        if (fragment == null) {
            showExemptDriverPrompt();
        }
	}

    // Intentionally does nothing on this activity
	@Override
	protected void showVbusOverlayIfNeeded() {}

	private void showExemptDriverPrompt() {
		fragment = new ConfigurationTypeFragment();
		getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the QR scan started in onScanRequested.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// Only a stored MAC address advances to WifiDirectFragment; a successful scan
				// without one leaves the choice screen shown.
				if (!TextUtils.isEmpty(AppPreferences.getWifiDirectMacAddress(this))) {
					fragment = WifiDirectFragment.newInstance();
					getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
				}
			} else {
				// Any result other than OK closes the whole setup.
				finish();
			}
		}
	}

	@Override
	public void onScanRequested() {
		Intent intentScan = new Intent(this, WvaQrCodeConfigurationActivity.class);
		startActivityForResult(intentScan, 1);
	}

	@Override
	public void onManualRequested() {
		fragment = WifiDirectFragment.newInstance();
		// Uses replace, not add, so the choice screen is removed.
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
