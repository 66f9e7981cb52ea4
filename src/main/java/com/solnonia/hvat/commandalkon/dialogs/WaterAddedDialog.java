/*
 * Shows a dialog for reporting water added to a load as a unit chosen in a spinner plus a typed
 * value, and saves it as an account fact of type WAT. onCreateDialog binds the spinner and the
 * value field, and onClick reads them only when the send button is pressed. Unlike the
 * leftover-concrete dialog, the preferences singleton is fetched at click time instead of being
 * kept in a field.
 */
package com.solnonia.hvat.commandalkon.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.solnonia.drivertraq.dialogs.BaseDrivertraqDialog;
import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPreferences;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.util.VtUtils;

import java.util.HashMap;
import java.util.Map;

public class WaterAddedDialog extends BaseDrivertraqDialog implements DialogInterface.OnClickListener {
	private Spinner unitSpinner;
	private EditText valueField;

	public static WaterAddedDialog newInstance() {
		// The empty arguments bundle only ensures getArguments is non-null.
		Bundle args = new Bundle();
		
		WaterAddedDialog fragment = new WaterAddedDialog();
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(LayoutIds.dialog_message_water_added, null);
        
        unitSpinner = (Spinner) view.findViewById(ViewIds.unitSpinner);
        valueField = (EditText) view.findViewById(ViewIds.valueEt);
        
        return	new AlertDialog.Builder(getActivity())
        		.setTitle(ResourceIds.dialog_title_water_added)
				.setView(view)
				.setPositiveButton(ResourceIds.dialog_send_message, this)
				.setNegativeButton(ResourceIds.dialog_cancel, null)
        		.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The spinner entries must be strings for this cast to succeed.
		String cfUnitStr = (String) unitSpinner.getSelectedItem();
		// Stays empty when the selected label matches neither liters nor gallons.
		String cfUnit = "";
		// Matches against the localized resource labels, so Liter or Gallon is sent regardless of
		// the UI language.
		if (cfUnitStr.equals(getString(ResourceIds.cmd_water_added_unit_liters))) {
			cfUnit = "Liter";
		} else if (cfUnitStr.equals(getString(ResourceIds.cmd_water_added_unit_gallons))) {
			cfUnit = "Gallon";
		}

		Map<String, String> jxqResults = new HashMap<String, String>();
		jxqResults.put("cfType", "WAT");
		jxqResults.put("cfUnit", cfUnit);
		jxqResults.put("cfValue", valueField.getText().toString());
		// The singleton returns the instance that already exists, so the activity passed here is
		// used only if no instance has been created yet.
		jxqResults.put("cfStatus", CommandAlkonPreferences.getInstance(getActivity()).getState().name());
		
        VtUtils.saveFactWithFields(getAccount(), jxqResults);
	}
}
