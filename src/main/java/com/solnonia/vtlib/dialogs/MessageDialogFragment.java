/*
 * Shows a one-button message alert whose title, text, button label and cancelable flag come from
 * the arguments. The button press is reported through OkClickListener.
 */
package com.solnonia.vtlib.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.solnonia.vtlib.ResStyles;

public class MessageDialogFragment extends DialogFragment {

	/**
	 * Package-private for OkClickListener. It is not stored in the arguments, so a fragment
	 * recreated by the framework starts with it null.
	 */
	MessageDialogListener listener;

	public static MessageDialogFragment newInstance(String title, String msg, String btnText, Bundle extras) {

		final Bundle args = new Bundle();
		// Defaults: a null title becomes empty, a null button text becomes "OK" and null extras
		// become an empty Bundle; the message may stay null.
		args.putString("title", title == null ? "" : title);
		args.putString("message", msg);
		args.putString("buttonText", btnText == null ? "OK" : btnText);
		args.putBundle("extras", extras == null ? new Bundle() : extras);

		final MessageDialogFragment adf = new MessageDialogFragment();
		adf.setArguments(args);

		return adf;
	}

	public void setListener(MessageDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final String title = getArguments().getString("title");
		final String msg = getArguments().getString("message");
		final String btnText = getArguments().getString("buttonText");
		// The boolean "EXTRA_CANCELABLE" in extras defaults to true; false makes both the back key
		// and outside taps leave the dialog open.
		final boolean cancelable = getArguments().getBundle("extras").getBoolean("EXTRA_CANCELABLE", true);

		final AlertDialog dialog =
				new AlertDialog.Builder(getActivity(), ResStyles.AppBaseTheme_Dialog_HosRecap).setMessage(
						msg).setTitle(title).setPositiveButton(
						btnText, new OkClickListener(this)).setCancelable(cancelable).create();
		dialog.setCanceledOnTouchOutside(cancelable);
		return dialog;
	}
}
