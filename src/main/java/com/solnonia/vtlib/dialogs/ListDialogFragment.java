/*
 * Shows a titled list of options, with both the title and the options given as resource ids in the
 * arguments. The tapped index is forwarded through ListItemClickListener.
 */
package com.solnonia.vtlib.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

public class ListDialogFragment extends DialogFragment {

	public static ListDialogFragment newInstance(int resIdTitle, int resIdOptions) {

		Bundle args = new Bundle();
		args.putInt("resIdTitle", resIdTitle);
		args.putInt("resIdOptions", resIdOptions);

		ListDialogFragment adf = new ListDialogFragment();
		adf.setArguments(args);

		return adf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Both ids must name existing resources; an unknown id makes getStringArray or getString
		// throw while the dialog is being built.
		final String[] options =
				getResources().getStringArray(getArguments().getInt("resIdOptions"));

		return new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(
				getArguments().getInt("resIdTitle"))).setItems(
				options, new ListItemClickListener(this)).create();
	}
}
