/*
 * Hosts the add-or-edit job site fragment in the content area and passes it the job site id from
 * the intent.
 */
package com.solnonia.hvat.jobsite;

import android.app.Fragment;
import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class AddOrEditJobSiteActivity extends VtActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// 0 is used when no id is given; the fragment creates a new site when nothing is found for
		// the id.
		long jobSiteId = getIntent().getLongExtra("jobSiteId", 0L);

		// Check to see if the fragment is already there
		Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
		
		// After recreation the restored fragment is reused, so a second copy is not added.
		if (fragment == null) {
			fragment = AddOrEditJobSiteFragment.newInstance(jobSiteId);
			
			getFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment)
				.commit();
		}
	}
}
