/*
 * Click handler for the Yes button of the no-device dialog, which starts the preferences activity
 * on the vbus settings page and then closes the prompt.
 */
package com.solnonia.vtlib.vbus.manager;

import android.content.DialogInterface;
import android.content.Intent;

import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.preferences.VbusPreferenceFragment;

class NoBluetoothDeviceSettingsListener implements DialogInterface.OnClickListener
{
	final NoBluetoothDeviceActivity activity;

	NoBluetoothDeviceSettingsListener(NoBluetoothDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) { launchSettings(); }

	// Opens the vbus settings page directly, without the preference headers.
	private void launchSettings() {
		Intent intent = new Intent(activity, AppPreferencesActivity.class);
		// These keys are the extras read by PreferenceActivity to pick the initial fragment and to
		// hide the header list.
		intent.putExtra(":android:show_fragment", VbusPreferenceFragment.class.getName());
		intent.putExtra(":android:no_headers", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		// Finishing keeps the prompt from reappearing when the user returns from the settings.
		activity.finish();
	}
}
