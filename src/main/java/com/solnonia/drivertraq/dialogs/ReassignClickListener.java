package com.solnonia.drivertraq.dialogs;

import android.os.Bundle;
import android.view.View;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

class ReassignClickListener implements View.OnClickListener {

	final ReassignDrivingTimeDialog dialog;
	
	ReassignClickListener(ReassignDrivingTimeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		
		//to prevent double click event on same button
		if(ClickThrottle.isDoubleClick())return;
		
		//Add note validation
		String note = dialog.noteEt.getText().toString().trim();
		// A note is optional, but a given note needs at least 4 characters after trimming. Lengths
		// 1 to 3 are rejected and the dialog stays open.
		if (note.length() > 0 && note.length() < 4) {
			dialog.noteEt.setError(dialog.getString(ResourceIds.scd_note_char_limit_error));
		} else {

			//User clicked Ok, check if they want to reassign the driving time to anyone else	
			int index = dialog.coDriversSpinner.getSelectedItemPosition() - 1;

			if (index != -1) {
				Bundle bdl = new Bundle();
				bdl.putInt("selectedCoDriverIndex", index);
				ButtonDialogFragment dialog2 = ButtonDialogFragment.newInstance(dialog.getString(ResourceIds.rdt_dialog_title), dialog.getString(ResourceIds.rdt_confirmation_message), bdl);
				// Request code 1 routes the confirmation result to the dialog's onActivityResult.
				dialog2.setTargetFragment(dialog, 1);
				dialog2.show(dialog.getActivity().getFragmentManager(), null);
				//continue in onActivityResult here
			} else {
				// No reassignment to occur, allow the save of the note to proceed
				dialog.saveNote();
			}
		}
	}
}
