/*
 * Shows a text field in an alert with Cancel and OK buttons. The field is prefilled with the given
 * text and uses a resource hint. The result goes back to the target fragment via onActivityResult,
 * with the button constant as result code. The data Intent carries the typed text under "text"
 * only for OK, plus every extra passed to newInstance.
 */
package com.solnonia.vtlib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

public class TextInputDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Assigned in onCreateDialog and read in onClick to fetch the typed text.
	 */
	private EditText editText;

	/**
	 * Title and hint are resource ids that must exist; a null text leaves the field empty.
	 */
	public static TextInputDialogFragment newInstance(int resIdTitle, int resIdHint, String text, Bundle extras) {

		final Bundle args = new Bundle();
		args.putInt("title", resIdTitle);
		args.putInt("hint", resIdHint);
		args.putString("text", text);
		args.putBundle("extras", extras == null ? new Bundle() : extras);

		final TextInputDialogFragment adf = new TextInputDialogFragment();
		adf.setArguments(args);

		return adf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Resources resources = getResources();
		final String title = resources.getString(getArguments().getInt("title"));
		final String hint = resources.getString(getArguments().getInt("hint"));
		final String text = getArguments().getString("text");

		final View view = getActivity().getLayoutInflater().inflate(LayoutIds.dialog_text_input, null);

		editText = (EditText) view.findViewById(ViewIds.edit_text);
		editText.setHint(hint);
		editText.setText(text);

		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setNegativeButton(android.R.string.cancel, this)
				.setPositiveButton(android.R.string.ok, this)
				.setView(view)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		final Intent data = new Intent();

		// Only BUTTON_POSITIVE adds the text; Cancel returns the extras alone.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				data.putExtra("text", editText.getText().toString());
		}

		// Extras are merged after the text, so an extra keyed "text" would replace the typed
		// value.
		data.putExtras(getArguments().getBundle("extras"));

		// A target fragment must be set with setTargetFragment before showing, because it is used
		// here without a null check.
		getTargetFragment().onActivityResult(
				getTargetRequestCode(),
				which,
				data);
	}
}
