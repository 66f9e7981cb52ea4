/*
 * Dialog for entering a comment on an ELD output file. It inflates a comment field with a
 * remaining-character counter that is recalculated on every edit against a limit read from
 * resources. The OK button is rewired in onStart to OutputFileCommentClickListener, which reads
 * commentField and returns the text to the target fragment.
 */
package com.solnonia.drivertraq.elddatatransfer;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonia.drivertraq.dialogs.BaseDrivertraqDialog;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.ViewIds;

public class OutputFileCommentDialog extends BaseDrivertraqDialog implements TextWatcher {
    /**
     * Package-visible so OutputFileCommentClickListener can read the text when OK is pressed.
     */
    EditText commentField;
    private TextView charsLeftCount;
    private TextView charsLeftLabel;
    private int commentLimit;

    public static OutputFileCommentDialog newInstance() {
        return new OutputFileCommentDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = this.getActivity().getLayoutInflater().inflate(LayoutIds.dialog_comment_output_file, null);
        // The limit is read from an integer resource, so the counter can change without code
        // edits.
        this.commentLimit = this.getResources().getInteger(IntegerRes.transfer_eld_output_file_comment_limit);

        this.charsLeftLabel = (TextView)dialogView.findViewById(ViewIds.charsLeftLabel);
        this.charsLeftCount = (TextView)dialogView.findViewById(ViewIds.charsLeftTv);
        this.commentField = (EditText)dialogView.findViewById(ViewIds.fileCommentET);
        this.commentField.addTextChangedListener(this);
        // The OK button gets a null listener here, and onStart then replaces it, so clicks go
        // through OutputFileCommentClickListener, which delivers the comment before dismissing.
        return (new AlertDialog.Builder(this.getActivity())).setView(dialogView).setTitle(ResourceIds.transfer_eld_output_file_comment_title).setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) this.getDialog();
        // getDialog can be null when the fragment has no dialog to show, so the buttons are only
        // wired when a dialog exists.
        if (dialog != null) {
            Button positiveBtn = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveBtn.setOnClickListener(new OutputFileCommentClickListener(this));
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Remaining count is the limit minus the current length; with a limit of 60 and 45 typed
        // characters it shows 15, and at exactly 60 characters it shows 0 in red.
        int charsLeft = this.commentLimit - s.length();
        // Only an exact count of zero turns red; every other value is shown in black.
        int charsLeftColor = charsLeft == 0 ? Color.RED : Color.BLACK;
        this.charsLeftLabel.setTextColor(charsLeftColor);
        this.charsLeftCount.setTextColor(charsLeftColor);
        this.charsLeftCount.setText(String.valueOf(charsLeft));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
