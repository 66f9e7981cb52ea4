/*
 * Hosts EditAreasFragment as the whole content view and passes on the inspectionId extra, which
 * falls back to 0 when absent.
 */
package com.solnonia.vtlib.form.edit;

import android.app.Fragment;
import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class EditAreasActivity extends VtActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fragment restored after recreation is reused, so a second copy is not added.
		Fragment frag = getFragmentManager().findFragmentById(android.R.id.content);
		if (frag == null) {
			long inspectionId = getIntent().getLongExtra("inspectionId", 0);
			frag = EditAreasFragment.newInstance(inspectionId);
		    getFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();			
		}
	}
}
