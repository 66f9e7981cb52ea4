/*
 * Reads the log date from the launching intent and shows a ViewLogFragment for it as the content
 * view. The fragment is added only when none is attached yet, so a recreated activity keeps the
 * existing fragment.
 */
package com.solnonia.drivertraq.viewlog;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

import org.joda.time.LocalDate;

public class ViewLogActivity extends VtActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// A missing extra gives null, which newInstance stores as an empty string, and the
		// fragment then shows today.
		LocalDate viewDate = (LocalDate) i.getSerializableExtra("viewDate");

		Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = ViewLogFragment.newInstance(viewDate);
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

}
