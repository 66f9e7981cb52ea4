package com.solnonia.vtlib.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.a.af;

import com.solnonia.vtlib.ResStyles;

/**
 * The message comes from the errorMessage argument; the single OK button only cancels the dialog,
 * through DismissClickListener.
 */
public class ErrorDialogFragment extends DialogFragment {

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

		return new af(getActivity(), ResStyles.AppBaseTheme_Dialog_HosRecap).a("Error")
				.a(
						"OK", new DismissClickListener(this)).b(msg).b();
	}
}
