/*
 * Edits a day's shipment fields: five rows of order, weight, from and to, plus three
 * second-section rows of order, collect/billed, amount collected and mailed-from. Each EditText is
 * found by building its id name, such as etOrder3, and the same name is its key in the day's field
 * map, so view ids and storage keys must stay identical. onAttach settles the date, onCreateDialog
 * loads the day and fills the fields, and OK writes every field back and saves the day.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.util.DriverDailyUtils;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class ShipmentDetailsDialog extends BaseDrivertraqDialog implements DialogInterface.OnClickListener {
	
	private LocalDate date;
	/**
	 * Array sizes must match the loop bounds of 5 and 3 in onCreateDialog and onClick, and the
	 * layout must define an id for every generated name.
	 */
	private EditText[] orderFields = new EditText[5];
	private EditText[] weightFields = new EditText[5];
	private EditText[] fromFields = new EditText[5];
	private EditText[] toFields = new EditText[5];
	private EditText[] secondOrderFields = new EditText[3];
	private EditText[] secondCollectBilledFields = new EditText[3];
	private EditText[] secondAmountCollectedFields = new EditText[3];
	private EditText[] secondMailedFromFields = new EditText[3];
	
	public static ShipmentDetailsDialog newInstance(LocalDate date) {
		Bundle bdl = new Bundle();
		ShipmentDetailsDialog frag = new ShipmentDetailsDialog();
		// A null date is stored as an empty string, which onAttach turns into today's date.
		String sDate = "";
		if (date != null) {
			sDate = date.toString();
		}
		bdl.putSerializable("editDate", sDate);
		frag.setArguments(bdl);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Runs before onCreateDialog, which reads date. A date that is already set is kept, so a
		// later attach does not parse again. An empty argument becomes today's local date under
		// the HOS algorithm; otherwise the ISO string from LocalDate.toString is parsed.
		if (date == null) {
			String sDate = (String) getArguments().getSerializable("editDate");
			
			if (TextUtils.isEmpty(sDate)) {
				date = getHosAlgorithm().toLocalDate(DateTime.now());
			} else {
				date = LocalDate.parse(sDate);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		// Starts with the keyboard hidden and makes the window resize, rather than be covered,
		// when the keyboard opens.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View root = getActivity().getLayoutInflater().inflate(LayoutIds.dialog_drivertraq_shipments, null);
		
		IDriverDaily day = getHosAlgorithm().getDaily(date);
		
		for (int i = 0; i < 5; i++) {
			String orderField = "etOrder" + (i+1);
			String weightField = "etWeight" + (i+1);
			String fromField = "etFrom" + (i+1);
			String toField = "etTo" + (i+1);
			
			// getIdentifier looks up the generated name among the app package's id resources; for
			// example, i = 2 gives etOrder3.
			orderFields[i] = (EditText) root.findViewById(getResources().getIdentifier(orderField, "id", getActivity().getPackageName()));
			weightFields[i] = (EditText) root.findViewById(getResources().getIdentifier(weightField, "id", getActivity().getPackageName()));
			fromFields[i] = (EditText) root.findViewById(getResources().getIdentifier(fromField, "id", getActivity().getPackageName()));
			toFields[i] =  (EditText) root.findViewById(getResources().getIdentifier(toField, "id", getActivity().getPackageName()));
			
			populateField(day, orderFields[i], orderField);
			populateField(day, weightFields[i], weightField);
			populateField(day, fromFields[i], fromField);
			populateField(day, toFields[i], toField);
		}
		
		for (int i = 0; i < 3; i++) {
			String orderField = "etSecondOrder" + (i+1);
			String collectBilledField = "etSecondCollectBilled" + (i+1);
			String amountCollectedField = "etSecondAmountCollected" + (i+1);
			String mailedCollectField = "etSecondMailedCollectedFrom" + (i+1);
			
			// Second-section names follow the same pattern; for example, i = 0 gives
			// etSecondOrder1 through etSecondMailedCollectedFrom1.
			secondOrderFields[i] = (EditText) root.findViewById(getResources().getIdentifier(orderField, "id", getActivity().getPackageName()));
			secondCollectBilledFields[i] = (EditText) root.findViewById(getResources().getIdentifier(collectBilledField, "id", getActivity().getPackageName()));
			secondAmountCollectedFields[i] = (EditText) root.findViewById(getResources().getIdentifier(amountCollectedField, "id", getActivity().getPackageName()));
			secondMailedFromFields[i] = (EditText) root.findViewById(getResources().getIdentifier(mailedCollectField, "id", getActivity().getPackageName()));
			
			populateField(day, secondOrderFields[i], orderField);
			populateField(day, secondCollectBilledFields[i], collectBilledField);
			populateField(day, secondAmountCollectedFields[i], amountCollectedField);
			populateField(day, secondMailedFromFields[i], mailedCollectField);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("SHIPMENT DETAILS").setView(root).setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null);
		
		return builder.create();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == Dialog.BUTTON_POSITIVE) {
			// Loads the day again and writes all 32 fields, including empty ones, so an untouched
			// empty field is stored as an empty string.
			IDriverDaily day = getHosAlgorithm().getDaily(date);
			
			for (int i = 0; i < 5; i++) {
				String orderField = "etOrder" + (i+1);
				String weightField = "etWeight" + (i+1);
				String fromField = "etFrom" + (i+1);
				String toField = "etTo" + (i+1);
				
				saveField(day, orderFields[i], orderField);
				saveField(day, weightFields[i], weightField);
				saveField(day, fromFields[i], fromField);
				saveField(day, toFields[i], toField);
			}
			
			for (int i = 0; i < 3; i++) {
				String orderField = "etSecondOrder" + (i+1);
				String collectBilledField = "etSecondCollectBilled" + (i+1);
				String amountCollectedField = "etSecondAmountCollected" + (i+1);
				String mailedCollectField = "etSecondMailedCollectedFrom" + (i+1);
				
				saveField(day, secondOrderFields[i], orderField);
				saveField(day, secondCollectBilledFields[i], collectBilledField);
				saveField(day, secondAmountCollectedFields[i], amountCollectedField);
				saveField(day, secondMailedFromFields[i], mailedCollectField);
			}
			
			// Saves the updated day for the current account, then closes the dialog.
			DriverDailyUtils.saveDriverDaily(getAccount(), day);
			dialog.dismiss();
		}
	}
	
	/**
	 * If the key is absent from the map, no text is set and the field stays as inflated.
	 */
	private void populateField(IDriverDaily day, EditText et, String field) {
		Map<String, String> dayFields = day.getFields();
		if (dayFields.containsKey(field)) {
			et.setText(dayFields.get(field));
		}
	}
	
	private void saveField(IDriverDaily day, EditText et, String field) {
		Editable ed = et.getText();
		// Stores the current text under the key, even when it is empty.
		day.putField(field, ed.toString());
	}
}
