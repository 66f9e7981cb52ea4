/*
 * Alert fragment titled Error that shows the message from its arguments, with a single OK button
 * handled by DismissClickListener.
 */
package com.solnonia.vtlib.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.solnonia.vtlib.ResStyles;

public class ErrorDialogFragment extends DialogFragment {

	/**
	 * The message is kept under "errorMessage" in the arguments, so it survives fragment
	 * recreation; a null message is passed on to setMessage unchanged.
	 */
	public static ErrorDialogFragment newInstance(String errorMessage) {
		Bundle args = new Bundle();
		args.putString("errorMessage", errorMessage);
		ErrorDialogFragment adf = new ErrorDialogFragment();
		adf.setArguments(args);

		return adf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String msg = getArguments().getString("errorMessage");

		return new AlertDialog.Builder(getActivity(), ResStyles.AppBaseTheme_Dialog_HosRecap).setTitle("Error")
				.setPositiveButton(
						"OK", new DismissClickListener(this)).setMessage(msg).create();
	}
}
