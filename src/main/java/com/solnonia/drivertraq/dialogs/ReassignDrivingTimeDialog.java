/*
 * Edits one driver history record: the user can change its note and can hand the record's driving
 * time to one of its co-drivers. onCreateDialog loads the record by id and fills a co-driver
 * spinner, and onStart installs ReassignClickListener and ReassignCancelClickListener on the
 * buttons. That click listener either calls saveNote directly or opens a confirmation fragment
 * with request code 1. Its OK comes back through onActivityResult into reassignTo. Both save paths
 * write the record with DriverHistoryEditor.replaceHistory and then dismiss.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.event.DriverHistoryEditor;

import java.util.ArrayList;
import java.util.List;

public class ReassignDrivingTimeDialog extends BaseDrivertraqDialog {

	/**
	 * Package-visible so that ReassignClickListener can validate the note and read the spinner
	 * position.
	 */
	EditText noteEt;
	Spinner coDriversSpinner;

	private IDriverHos history;
	/**
	 * Taken from the record when the dialog is built; reassignTo indexes both lists with the
	 * confirmed co-driver index.
	 */
	private List<Long> coDriverUserIds;
	private List<String> coDriverUsernames;

	public static ReassignDrivingTimeDialog newInstance(long historyId) {
		Bundle bdl = new Bundle();
		bdl.putLong("historyId", historyId);
		ReassignDrivingTimeDialog frag = new ReassignDrivingTimeDialog();
		frag.setArguments(bdl);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View root = getActivity().getLayoutInflater().inflate(LayoutIds.dialog_reassign_driving_time, null);

		long historyId = getArguments().getLong("historyId");
		history = getHosAlgorithm().getHistoryById(historyId);
		coDriverUserIds = history.getCoDriverUserIds();
		coDriverUsernames = history.getCoDriverUsernames();

		coDriversSpinner = (Spinner) root.findViewById(ViewIds.co_drivers);
		coDriversSpinner.setEnabled(false);
		List<String> coDrivers = new ArrayList<String>();
		// Position 0 is the no-driver entry, so spinner position p maps to co-driver index p - 1,
		// and position 0 gives -1, which means no reassignment.
		coDrivers.add(0, getString(ResourceIds.scd_no_driver));
		ArrayAdapter<String> cdAdapter = new ArrayAdapter<String>(getActivity(), LayoutIds.lesspadding_spinner_item, coDrivers);
		coDriversSpinner.setAdapter(cdAdapter);

		noteEt = (EditText) root.findViewById(ViewIds.noteET);
		noteEt.setText(history.getNote());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(getString(ResourceIds.rdt_dialog_title))
			.setView(root)
			.setPositiveButton(android.R.string.ok, null)
			.setNegativeButton(android.R.string.cancel, null);

		// The spinner stays disabled, showing only the placeholder, unless the record lists at
		// least one co-driver id; the names are then appended after the placeholder.
		if (coDriverUserIds != null && coDriverUserIds.size() > 0) {
			coDrivers.addAll(coDriverUsernames);
			cdAdapter.notifyDataSetChanged();
			coDriversSpinner.setEnabled(true);
		}
		
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();

		// override the OK and Cancel buttons so we can capture the clicks without implementing the DialogInterface.*Listener directly.
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			// DialogFragment.onStart shows the dialog, so the buttons exist only after
			// super.onStart(). Replacing their View listeners bypasses AlertDialog's auto-dismiss,
			// which keeps the dialog open when the note fails validation.
			Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
			Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
			positiveButton.setOnClickListener(new ReassignClickListener(this));
			negativeButton.setOnClickListener(new ReassignCancelClickListener(this));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// Request code 1 is the one ReassignClickListener sets on the confirmation dialog.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				//User clicked ok, reassign the driving time to the selected codriver
				int index = data.getIntExtra("selectedCoDriverIndex", -1);
				reassignTo(index);
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	final void saveNote(){
		
		String note = noteEt.getText().toString().trim();
		history.setNote(note);
		DriverHistoryEditor dHisE = new DriverHistoryEditor(getAccount());
		dHisE.replaceHistory(history);
		Toast.makeText(getActivity(), "Modified Existing Event", Toast.LENGTH_SHORT).show();
		dismiss();
	}

	private void reassignTo(int index) {

		String note = noteEt.getText().toString().trim();
		long reassignUserId = coDriverUserIds.get(index);
		String reassignUsername = coDriverUsernames.get(index);

		//Remove the selected codriver from the list of codrivers
		List<Long> newCoDriverIds = history.getCoDriverUserIds();
		List<String> newCoDriverUsernames = history.getCoDriverUsernames();
		
		// reassignUserId is a primitive long, so Java boxes it and calls remove(Object), which
		// removes by value rather than by position.
		newCoDriverIds.remove(reassignUserId);
		newCoDriverUsernames.remove(reassignUsername);
		
		//now add myself to the list of codrivers
		newCoDriverIds.add(0, history.getUserId());
		newCoDriverUsernames.add(0, history.getUsername());
		
		// Update history object and replace
		history.setCoDriverUserIds(newCoDriverIds);
		history.setCoDriverUsernames(newCoDriverUsernames);
		// Example: owner A with co-drivers [B, C] and index 1 ends with owner C and co-drivers [A,
		// B].
		history.setUserId(reassignUserId);
		history.setUsername(reassignUsername);
		history.setRecordOrigin(RecordOrigin.Driver);
		history.setRecordStatus(RecordStatus.InactiveChangeRequested);
		history.setNote(note);
		DriverHistoryEditor dHisE = new DriverHistoryEditor(getAccount());
		dHisE.replaceHistory(history);
		Toast.makeText(getActivity(), "Driving time has been reassign to " + reassignUsername, Toast.LENGTH_SHORT).show();
		dismiss();
	}
}
