/*
 * Lets a user create a job site or edit an existing one. onAttach loads the site for the id
 * argument, or starts a new one, and sets the editing flag. onCreateView binds the name, address
 * and note fields, fills them when editing and wires the cancel and save listeners, which share
 * the actionTaken flag. A model observer registered while resumed reloads the site when a newer
 * version arrives. Saving marks the site dirty, stores it, returns its id as the activity result
 * and asks for an incremental job-site sync.
 */
package com.solnonia.hvat.jobsite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.hvat.db.ModelObserver;
import com.solnonia.hvat.db.VersionListener;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.provider.dao.JobSiteDao;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountFragment;

public class AddOrEditJobSiteFragment extends AccountFragment implements VersionListener {

	public static AddOrEditJobSiteFragment newInstance(long jobSiteId) {
		Bundle args = new Bundle();
		// The id is read back in onAttach.
		args.putLong("jobSiteId", jobSiteId);

		AddOrEditJobSiteFragment jobSiteFragment = new AddOrEditJobSiteFragment();
		jobSiteFragment.setArguments(args);

		return jobSiteFragment;
	}

	private JobSite jobSite;
	private JobSiteDao dataProvider;
	private ModelObserver<JobSite> updateObserver;
	/**
	 * True only when an existing site was found; it decides the header text and whether the fields
	 * get filled.
	 */
	private boolean editing;
	private SyncRequester syncAdapter;
	
	// Display Fields
	private EditText addressField;
	private EditText noteField;
	private EditText nameField;
	
	/**
	 * Package-private so both click listeners can set it; once true, further cancel or save clicks
	 * do nothing.
	 */
	boolean actionTaken = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Bundle args = getArguments();
		long jobSiteId = args.getLong("jobSiteId");

		dataProvider = new JobSiteDao(activity);
		// The cast requires the DAO to return a JobSite for this id.
		jobSite = (JobSite) dataProvider.findById(jobSiteId);
		
		// When no row exists for the id, a blank site is used and editing stays false.
		if (jobSite == null) {
			jobSite = new JobSite();
		} else {
			editing = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.jobsite_add_or_edit, container, false);
		
		if (jobSite != null) {
			Context appContext = getActivity().getApplicationContext();
			// The observer watches this site through the application context's resolver and calls
			// back onVersionChanged.
			updateObserver = new ModelObserver<JobSite>(appContext.getContentResolver(), dataProvider, jobSite, this);
		}
		
		// Bind UI elements
		addressField = (EditText) view.findViewById(ViewIds.add_jobsite_street_address);
		noteField = (EditText) view.findViewById(ViewIds.add_jobsite_note);
		nameField = (EditText) view.findViewById(ViewIds.add_jobsite_name);

		// Set header
		TextView headerTextView = (TextView)view.findViewById(ViewIds.jobsite_add_or_edit_header);
		if (editing) {
			// Must run after the three fields are bound, because populateFields writes into them.
			populateFields();
			headerTextView.setText(getResources().getString(ResourceIds.jobsite_add_or_edit_edit_header));
		} else {
			headerTextView.setText(getResources().getString(ResourceIds.jobsite_add_or_edit_add_header));
		}
		
        syncAdapter = SyncRequester.getInstance(getActivity());
			
		Button cancelButton = (Button) view.findViewById(ViewIds.add_jobsite_cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		
		Button okButton = (Button) view.findViewById(ViewIds.add_jobsite_ok);
		okButton.setOnClickListener(new SaveClickListener(this));
		
		return view;
	}
	

	private void populateFields() {
		if (editing) {
			addressField.setText(jobSite.getFullAddress());
			noteField.setText(jobSite.getNote());
			nameField.setText(jobSite.getName());
		}
	}


	/**
	 * Package-private for SaveClickListener; since the text is trimmed, an address made only of
	 * spaces also fails and shows the error dialog.
	 */
	boolean validateAddress() {
		boolean result = true;

		if (TextUtils.isEmpty(getAddressText())) {
			ErrorDialogFragment.newInstance("Address is a required field.").show(getFragmentManager(), null);
			result = false;
		}

		return result;
	}
	
	private String getAddressText() {
		return addressField.getText().toString().trim();
	}
	
	private String getNameText() {
		return nameField.getText().toString().trim();
	}
	
	private String getNoteText() {
		return noteField.getText().toString().trim();
	}
	
	void saveJobSite() {
		jobSite.setFullAddress(getAddressText());
		jobSite.setNote(getNoteText());
		jobSite.setName(getNameText());
		// Marking the site DIRTY makes the sync that follows upload it.
		jobSite.setRestState(RestState.DIRTY);
		dataProvider.save(jobSite);
		// A caller that asked for a new site (the work-order screen) selects it by this id.
		getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("jobSiteId", jobSite.getId()));

		// The sync is requested after the local save, so it picks up the new row.
		syncAdapter.requestJobSiteSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register here and unregister in onPause, so callbacks arrive only while the fragment is
		// visible.
		updateObserver.register();
	}

	@Override
	public void onPause() {
		super.onPause();
		updateObserver.unregister();
	}

	@Override
	public void onVersionChanged(long modelId, long localVersion) { 
		// Replaces the held site with the newly stored version before the fields are refilled.
		jobSite = (JobSite) dataProvider.findById(modelId);
		
		MessageDialogFragment dialog = MessageDialogFragment.newInstance(
				"Job Site Updated",
				"A more recent version of this job site has been downloaded. The display will now update.",
				"OK",
				null);
		
		dialog.show(getFragmentManager(), null);

		// Unsaved edits in the fields are overwritten by the new values; for a new site nothing is
		// filled because editing is false.
		populateFields();
	}

}
