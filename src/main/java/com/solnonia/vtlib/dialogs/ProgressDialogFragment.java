/*
 * Wraps a non-cancelable ProgressDialog whose title and message come from the arguments, with a
 * missing or null value shown as an empty string. show2 disables cancelling and shows it under the
 * fixed tag "ProgressDialog". dismissIfAdded removes it only while it is attached, and allows
 * state loss so it can run after the activity's state is saved.
 */
package com.solnonia.vtlib.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment newInstance(String title, String message) {
		Bundle args = new Bundle();
		ProgressDialogFragment adf = new ProgressDialogFragment();
		args.putString("title", title);
		args.putString("message", message);
		adf.setArguments(args);
		return adf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog d = new ProgressDialog(getActivity());
		d.setTitle(getArguments().getString("title", ""));
		d.setMessage(getArguments().getString("message", ""));
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);
		return d;
	}

	/**
	 * The fragment's non-cancelable flag is set before showing, so the back key cannot remove it.
	 */
	public void show2(FragmentManager fm) {
		setCancelable(false);
		show(fm, "ProgressDialog");
	}

	public void dismissIfAdded() {
		if (isAdded()) {
			dismissAllowingStateLoss();
		}
	}
}
