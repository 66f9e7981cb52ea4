/*
 * Shows a VbusConnectivityReviewFragment as the whole content of the activity. The null check
 * stops a recreated activity from adding a second copy on top of the fragment that the fragment
 * manager restores.
 */
package com.solnonia.vtlib.preferences;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class VbusConnectivityReviewActivity extends VtActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
			VbusConnectivityReviewFragment fragment = VbusConnectivityReviewFragment.newInstance();
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
