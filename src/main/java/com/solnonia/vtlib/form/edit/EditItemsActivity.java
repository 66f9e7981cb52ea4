/*
 * Hosts EditItemsFragment for one inspection and area taken from the launching intent;
 * inspectionId defaults to 0 when missing, and a fragment restored after recreation is reused
 * instead of added again.
 */
package com.solnonia.vtlib.form.edit;

import android.app.Fragment;
import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class EditItemsActivity extends VtActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fragment frag = getFragmentManager().findFragmentById(android.R.id.content);
		if (frag == null) {
			long inspectionId = getIntent().getLongExtra("inspectionId", 0);
			String area = getIntent().getStringExtra("area");
			frag = EditItemsFragment.newInstance(inspectionId, area);
		    getFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();			
		}
	}
}
