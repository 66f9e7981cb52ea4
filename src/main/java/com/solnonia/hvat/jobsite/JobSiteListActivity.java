/*
 * Hosts the job site list fragment in the content area and adds it only once.
 */
package com.solnonia.hvat.jobsite;

import android.app.Fragment;
import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class JobSiteListActivity extends VtActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// Check to see if the fragment is already there
		Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);

		// After recreation the existing fragment is reused instead of a second one being added.
		if (fragment == null) {
			fragment = JobSiteListFragment.newInstance();

			getFragmentManager().beginTransaction()
			.add(android.R.id.content, fragment)
			.commit();
		}
	}
}
