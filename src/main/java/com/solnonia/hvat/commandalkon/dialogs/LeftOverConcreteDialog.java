/*
 * Shows a dialog for reporting leftover concrete as a unit chosen in a spinner plus a typed value,
 * and saves it as an account fact of type LEF. onCreateDialog binds the spinner, the value field
 * and the preferences singleton. onClick relies on those fields and runs only for the send button.
 * The current stored state goes with the fact as cfStatus.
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

public class LeftOverConcreteDialog extends BaseDrivertraqDialog implements DialogInterface.OnClickListener {
	private Spinner unitSpinner;
	private EditText valueField;
	private CommandAlkonPreferences preferences;

	public static LeftOverConcreteDialog newInstance() {
		// The arguments bundle is empty; it is set so the fragment always has a non-null arguments
		// object.
		Bundle args = new Bundle();
		
		LeftOverConcreteDialog fragment = new LeftOverConcreteDialog();
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(LayoutIds.dialog_message_left_over_concrete, null);
        
        unitSpinner = (Spinner) view.findViewById(ViewIds.unitSpinner);
        valueField = (EditText) view.findViewById(ViewIds.valueEt);
        
        preferences = CommandAlkonPreferences.getInstance(getActivity().getApplicationContext());
        
        return	new AlertDialog.Builder(getActivity())
				.setView(view)
				.setTitle(ResourceIds.dialog_title_left_over_concrete)
				.setPositiveButton(ResourceIds.dialog_send_message, this)
				.setNegativeButton(ResourceIds.dialog_cancel, null)
        		.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The cast requires the spinner's adapter to hold plain strings.
		String cfUnitStr = (String) unitSpinner.getSelectedItem();
		// The unit code stays empty when the selection matches neither known label.
		String cfUnit = "";
		// The displayed labels are compared with the same string resources, so the codes CY and CM
		// are sent whatever the display language is.
		if (cfUnitStr.equals(getString(ResourceIds.cmd_left_over_concrete_unit_cubic_yards))) {
			cfUnit = "CY";
		} else if (cfUnitStr.equals(getString(ResourceIds.cmd_left_over_concrete_unit_cubic_meters))) {
			cfUnit = "CM";
		}
		
		Map<String, String> jxqResults = new HashMap<String, String>();
		jxqResults.put("cfType", "LEF");
		jxqResults.put("cfUnit", cfUnit);
		// The value goes out exactly as typed, with no trimming or number check.
		jxqResults.put("cfValue", valueField.getText().toString());
		// The current stored state is attached so the fact records the state in effect when it was
		// sent.
		jxqResults.put("cfStatus", preferences.getState().name());
		
        VtUtils.saveFactWithFields(getAccount(), jxqResults);
	}
}
