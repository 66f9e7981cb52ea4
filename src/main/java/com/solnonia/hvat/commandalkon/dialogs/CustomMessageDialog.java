/*
 * Shows a dialog where a free-text message is typed while a live count shows how many characters
 * are left, and saves the text as an account fact when the send button is pressed. onCreateDialog
 * must run before any text change, because it sets the maximum length, the preferences singleton
 * and the two count labels that onTextChanged and onClick read. Only the send button has a
 * listener, so cancelling saves nothing. The saved fact pairs the message with the name of the
 * state currently stored in the preferences.
 */
package com.solnonia.hvat.commandalkon.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonia.drivertraq.dialogs.BaseDrivertraqDialog;
import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPreferences;
import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.util.VtUtils;

import java.util.HashMap;
import java.util.Map;

public class CustomMessageDialog extends BaseDrivertraqDialog implements DialogInterface.OnClickListener, TextWatcher {

	private TextView charsLeftLabel;
	private TextView charsLeftCount;
	private EditText messageEditText;
	
	private int maxLength;
	private CommandAlkonPreferences preferences;
	
	public static CustomMessageDialog newInstance() {
		return new CustomMessageDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Resources resources = getResources();
		
		// The limit comes from an integer resource, so it can vary by resource configuration
		// without code changes.
		maxLength = resources.getInteger(IntegerRes.cmd_msg_max_length);
				
		preferences = CommandAlkonPreferences.getInstance(getActivity().getApplicationContext());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(LayoutIds.dialog_message_custom, null);
        
        charsLeftCount = (TextView)view.findViewById(ViewIds.charsLeftTv);
        charsLeftLabel = (TextView)view.findViewById(ViewIds.charsLeftLabel);
        messageEditText = (EditText)view.findViewById(ViewIds.customMessageEt);
        // Registering the dialog itself as watcher makes every edit call onTextChanged, which
        // refreshes the remaining-count labels.
        messageEditText.addTextChangedListener(this);
        
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setView(view)
				.setTitle(ResourceIds.dialog_title_custom_message)
				.setPositiveButton(ResourceIds.dialog_send_message, this)
				.setNegativeButton(ResourceIds.dialog_cancel, null)
        		.create();
        
        // Touches outside the dialog no longer dismiss it, so a stray tap does not throw away a
        // typed message; the buttons and back still close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the send button uses this listener, so any click here means send; the map is
		// rebuilt on each click.
		Map<String, String> jxqResults = new HashMap<String, String>();
		jxqResults.put("MSG", messageEditText.getText().toString());
		// Stores the enum constant's name, which is OSV when no state has been saved yet.
		jxqResults.put("cfStatus", preferences.getState().name());
		
        VtUtils.saveFactWithFields(getAccount(), jxqResults);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The count is the limit minus the current text length; with a limit of 140 and 137
		// characters typed it shows 3.
		int charsLeft = maxLength - s.length();
		
		int textColor = Color.BLACK;
		
		// Red is used only at exactly zero remaining; any other count is shown in black.
		if (charsLeft == 0) {
			textColor = Color.RED;
		}
		
		charsLeftLabel.setTextColor(textColor);
		charsLeftCount.setTextColor(textColor);
		
		charsLeftCount.setText(String.valueOf(charsLeft));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
