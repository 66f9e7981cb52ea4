/*
 * Collects a manifest number and shipper/commodity text in an OK/Cancel dialog, pre-filled from
 * user preferences. On OK, both strings go back in an Intent to the target fragment's
 * onActivityResult with RESULT_OK, so the caller must set a target fragment before showing the
 * dialog. Nothing is written back to preferences here.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

public class EnterShippingDocsDialog extends BaseDrivertraqDialog implements DialogInterface.OnClickListener {

	private EditText manifestNumberEt;
	private EditText shipperCommodityEt;
	private String optionTitle;
	
	/**
	 * The title travels in the arguments Bundle, so it survives the fragment being recreated.
	 */
	public static EnterShippingDocsDialog newInstance(String optionTitle) {
		Bundle bdl = new Bundle();
		EnterShippingDocsDialog frag = new EnterShippingDocsDialog();
		bdl.putString("optionTitle", optionTitle);
		frag.setArguments(bdl);
		return frag;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View root = getActivity().getLayoutInflater().inflate(LayoutIds.dialog_driver_option_shipping_docs, null);
		
		manifestNumberEt = (EditText) root.findViewById(ViewIds.manifestNumberET);
		shipperCommodityEt = (EditText) root.findViewById(ViewIds.shipperCommodityET);
		
		manifestNumberEt.setText(getUserPrefs().getShipmentDocsManifest());
		shipperCommodityEt.setText(getUserPrefs().getShippingDocsShipperCommodity());
		
		// Reads back the title stored with putString; a String is Serializable, so getSerializable
		// returns the same value.
		optionTitle = (String) getArguments().getSerializable("optionTitle");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Cancel has no listener, so it only closes the dialog.
		builder.setTitle(optionTitle).setView(root).setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null);
		
		return builder.create();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Pass the data to the target Fragment
		if (which == Dialog.BUTTON_POSITIVE) {
			Intent i = new Intent();
			i.putExtra("manifestNumber", manifestNumberEt.getText().toString());
			i.putExtra("shipperCommodity", shipperCommodityEt.getText().toString());
			// The target fragment is called directly, so it receives the result synchronously
			// during the click.
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
		}
		
	}
}
