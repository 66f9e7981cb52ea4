/*
 * Saves a note on the history entry held by the owning HistoryChangeDialog, then accepts or
 * rejects that change through a DriverHistoryEditor built for the dialog's account. The listener
 * reads the dialog's noteField, history and changeType directly, so all three must be set before
 * the first click.
 */
package com.solnonia.drivertraq.dialogs;

import android.text.TextUtils;
import android.view.View;

import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.event.DriverHistoryEditor;

class AnnotationClickListener implements View.OnClickListener {

    final HistoryChangeDialog dialog;

    AnnotationClickListener( HistoryChangeDialog dialog ) {
        this.dialog = dialog;
    }

    @Override
    public void onClick( View v ) {
        String note = dialog.noteField.getText().toString();
        // A note made only of whitespace counts as empty. The listener shows an error dialog,
        // gives the field the error background, moves focus to it and returns before the history
        // is touched.
        if (TextUtils.isEmpty(note.trim())) {
            ErrorDialogFragment
                    .newInstance(dialog.getResources().getString(ResourceIds.es_error_message_annotation_empty))
                    .show(dialog.getActivity().getFragmentManager(), "ActionAnnotationEmpty");
            dialog.noteField.setBackgroundResource(DrawableIds.edit_text_error_style);
            dialog.noteField.requestFocus();
            return;
        }

        // The note is set on the history object before the switch. For any changeType other than
        // ACCEPT or REJECT, nothing is saved and the dialog stays open.
        dialog.history.setNote(note);
        DriverHistoryEditor editor = new DriverHistoryEditor(dialog.getAccount());
        switch (dialog.changeType) {

            case ACCEPT:
                editor.saveHistoryEdit(dialog.history);
                dialog.getDialog().cancel();
                break;
            case REJECT:
                editor.rejectInactiveChange(dialog.history);
                dialog.getDialog().cancel();
                break;
            default:
                break;
        }
    }
}
