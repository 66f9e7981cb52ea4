/*
 * Builds a non-cancelable alert with positive and negative buttons and an optional neutral button,
 * all taken from the arguments. The fragment is its own click listener. Each click is passed to
 * the target fragment if one is set, else to the listener set by setListener, else to a host
 * activity implementing ButtonResultListener. The instance is retained across activity recreation,
 * which keeps the listener field. onDestroyView stops the retained dialog from being dismissed
 * when its view is torn down.
 */
package com.solnonia.vtlib.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.solnonia.vtlib.ResStyles;
import com.solnonia.vtlib.ResourceIds;

/**
 * A button dialog fragment that reports the user's response to its target fragment, listener or activity.
 */
public class ButtonDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Held only in this field, not in the arguments; setRetainInstance(true) in newInstance keeps
	 * this same object, and so this field, across configuration changes.
	 */
	private ButtonResultListener listener;

	/**
	 * Null button texts make onCreateDialog use the yes/no resource strings and omit the neutral
	 * button.
	 */
	public static ButtonDialogFragment newInstance(String title, String msg, Bundle extras) {
		return newInstance(title, msg, null, null, null, extras);
	}

	public static ButtonDialogFragment newInstance(String title, String msg, String positiveButtonText, String negativeButtonText, Bundle extras) {
		return newInstance(title, msg, positiveButtonText, null, negativeButtonText, extras);
	}

	/**
	 * Retaining the instance keeps the listener field; onDestroyView depends on this flag.
	 */
	public static ButtonDialogFragment newInstance(String title, String msg, String positiveButtonText, String neutralButtonText, String negativeButtonText, Bundle extras) {
		Bundle args = createArguments(title, msg, positiveButtonText, neutralButtonText, negativeButtonText, extras);
		ButtonDialogFragment adf = new ButtonDialogFragment();
		adf.setArguments(args);
		adf.setRetainInstance(true);
		return adf;
	}

	/**
	 * A null extras becomes an empty Bundle, so onClick can always copy it into the result Intent.
	 */
	private static Bundle createArguments(String title, String msg, String positiveButtonText, String neutralButtonText, String negativeButtonText, Bundle extras) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", msg);
		args.putString("positiveButtonText", positiveButtonText);
		args.putString("negativeButtonText", negativeButtonText);
		args.putString("neutralButtonText", neutralButtonText);
		args.putBundle("extras", extras == null ? new Bundle() : extras);
		return args;
	}

	public void setListener(ButtonResultListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String title = getArguments().getString("title");
		String msg = getArguments().getString("message");
		String posText = getArguments().getString("positiveButtonText");
		String negText = getArguments().getString("negativeButtonText");
		String neuText = getArguments().getString("neutralButtonText");

		// Only null triggers the resource default; an empty string is used as is and gives a blank
		// label.
		if (posText == null) {
			posText = getResources().getString(ResourceIds.dialog_yes);
		}

		if (negText == null) {
			negText = getResources().getString(ResourceIds.dialog_no);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ResStyles.AppBaseTheme_Dialog_HosRecap).setNegativeButton(
				negText, this).setPositiveButton(
				posText, this).setCancelable(false).setTitle(title).setMessage(msg);

		// Unlike the other two buttons, the neutral button gets no default: null or empty text
		// means it is not added.
		if (!TextUtils.isEmpty(neuText)) {
			builder.setNeutralButton(neuText, this);
		}

		Dialog dialog = builder.create();
		// Marking the fragment non-cancelable stops the back key from dismissing it, alongside the
		// builder's setCancelable(false).
		setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * A target fragment gets onActivityResult with the button constant as result code
	 * (BUTTON_POSITIVE is -1, NEGATIVE -2, NEUTRAL -3) and the extras in data. The listener and
	 * activity paths receive only the fragment and must read extras from getArguments. If none of
	 * the three exists, the click is dropped but the dialog still closes.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		/* Routes the click to the target fragment, the listener or the activity. */
		Intent data = new Intent();
		// Copies the caller's extras, so the target fragment can match the result to its request.
		data.putExtras(getArguments().getBundle("extras"));

		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (getTargetFragment() != null) getTargetFragment().onActivityResult(getTargetRequestCode(), DialogInterface.BUTTON_POSITIVE, data);
				else if (listener != null) listener.onPositiveClicked(this);
				else if (getActivity() instanceof ButtonResultListener) {
					((ButtonResultListener) getActivity()).onPositiveClicked(this);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				if (getTargetFragment() != null) getTargetFragment().onActivityResult(getTargetRequestCode(), DialogInterface.BUTTON_NEGATIVE, data);
				else if (listener != null) listener.onNegativeClicked(this);
				else if (getActivity() instanceof ButtonResultListener) {

					((ButtonResultListener) getActivity()).onNegativeClicked(this);
				}
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				if (getTargetFragment() != null) getTargetFragment().onActivityResult(getTargetRequestCode(), DialogInterface.BUTTON_NEUTRAL, data);
				else if (listener != null) {
					listener.onNeutralClicked(this);
				} else if (getActivity() instanceof ButtonResultListener) {
					((ButtonResultListener) getActivity()).onNeutralClicked(this);
				}
				break;
		}

		// Closing happens after the callback runs, for every button.
		dialog.cancel();
	}

	/**
	 * With a retained instance, clearing the dismiss message stops the dialog's dismissal during
	 * view teardown from reaching the fragment, so the dialog is shown again after recreation
	 * instead of being removed.
	 */
	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
}
