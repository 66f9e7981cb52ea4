/*
 * Shows the login error with Retry and Exit buttons. Retry only cancels the alert. Exit also
 * finishes the host activity.
 */
package com.solnonia.vtlib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog to notify the user and give them the option to try again or to exit app.
 */
public class LoginFailedDialogFragment extends DialogFragment {

	/**
	 * Key written by newInstance and read by onCreateDialog.
	 */
	private static String ERROR_MESSAGE_KEY = "errorMessage";

	public static LoginFailedDialogFragment newInstance(String errorMessage) {
		Bundle args = new Bundle();
		args.putString(ERROR_MESSAGE_KEY, errorMessage);
		LoginFailedDialogFragment adf = new LoginFailedDialogFragment();
		adf.setArguments(args);

		return adf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A missing or null message is shown as "An error has occurred." through
		// Bundle.getString's default.
		return new AlertDialog.Builder(getActivity()).setTitle("Login Failed")
				.setMessage(
						getArguments().getString(ERROR_MESSAGE_KEY, "An error has occurred."))
				.setPositiveButton(
						"Retry", new RetryClickListener(this)).setNegativeButton(
						"Exit", new LoginFailedExitClickListener(this)).create();
	}
}
