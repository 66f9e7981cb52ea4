/*
 * Hosts WifiDirectFragment as the content view. The fragment is added only on first creation,
 * since after recreation the fragment manager restores the one already added.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class WifiP2pActivity extends VtActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setup ui
		if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
			WifiDirectFragment fragment = WifiDirectFragment.newInstance();
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
