/*
 * Edits the note of one driver history record, identified by an id in the arguments.
 * onCreateDialog loads the record via the HOS algorithm, pre-fills the note and titles the dialog
 * with the event type's label. On OK the trimmed note is validated, then a copy of the record with
 * the new note replaces the stored one through DriverHistoryEditor.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.event.DriverHistoryEditor;
import com.solnonia.vtlib.model.impl.DriverHistory;

public class EditNoteDialog extends BaseDrivertraqDialog implements DialogInterface.OnClickListener {
    private EditText noteField;
    private IDriverHos history;

    /**
     * The id is kept in the arguments so it survives fragment re-creation.
     */
    public static EditNoteDialog newInstance(long historyId) {
        Bundle args = new Bundle();
        args.putLong("historyId", historyId);

        EditNoteDialog fragment = new EditNoteDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(LayoutIds.dialog_annotation, null);

        // getLong returns 0 when the key is absent, so the dialog must be created through
        // newInstance.
        long historyId = getArguments().getLong("historyId");
        history = getHosAlgorithm().getHistoryById(historyId);

        noteField = (EditText) v.findViewById(ViewIds.noteET);
        noteField.setText(history.getNote());

        String title = getString(ResourceIds.aod_title_format);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // aod_title_format is used as a String.format pattern with the event label as its single
        // argument.
        builder
                .setTitle(String.format(title, history.getEventType().getLabel()))
                .setView(v)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            saveNote();
        }
    }

    private void saveNote() {
        String note = noteField.getText().toString().trim();

        // An empty note is accepted and saved, which clears the note. Notes of 1 to 3 characters
        // are rejected, and 4 or more are saved. For example, "  ab " trims to "ab", which has
        // length 2 and shows the error dialog.
        if (note.length() > 0 && note.length() < 4) {
            String msg = getString(ResourceIds.scd_note_char_limit_error);
            ErrorDialogFragment.newInstance(msg).show(getFragmentManager(), "ErrorDialog");
        } else {
            // The builder starts from the loaded record and only overrides the note, so the
            // replacement keeps all the other fields.
            DriverHistory.Builder builder = new DriverHistory.Builder<>(history).note(note);
            new DriverHistoryEditor(getAccount()).replaceHistory(builder.build());

            Toast.makeText(getActivity(), "Modified event's note", Toast.LENGTH_SHORT).show();
        }
    }
}
