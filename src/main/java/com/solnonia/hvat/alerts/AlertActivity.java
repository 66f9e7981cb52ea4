/*
 * Hosts the alert list by adding a new AlertFragment to the content area only when none is there.
 * A recreated activity therefore keeps its restored fragment instead of stacking a second one.
 */
package com.solnonia.hvat.alerts;

import android.app.Fragment;
import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

/**
 * The base element used to launch alerts
 */

public class AlertActivity extends VtActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
		
		if (fragment == null) {
			AlertFragment alertFragment = AlertFragment.newInstance();
			getFragmentManager().beginTransaction().add(android.R.id.content, alertFragment).commit();
		}
	}
}
