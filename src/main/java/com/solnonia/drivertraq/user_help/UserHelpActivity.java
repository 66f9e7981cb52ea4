/*
 * Hosts the help fragment as the whole content view, adding it only when none is attached yet, so
 * a recreated activity keeps its retained fragment.
 */
package com.solnonia.drivertraq.user_help;

import android.app.Fragment;
import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class UserHelpActivity extends VtActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = HelpAndSupportFragment.newInstance();
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

}
