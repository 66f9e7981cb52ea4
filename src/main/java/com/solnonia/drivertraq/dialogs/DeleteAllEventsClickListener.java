/*
 * Asks the driver to confirm deleting every event of the selected day, naming the day in the
 * warning; the answer returns through AddExceptionDialog.onActivityResult.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

class DeleteAllEventsClickListener implements View.OnClickListener {
    final AddExceptionDialog dialog;

    DeleteAllEventsClickListener(AddExceptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String msg = dialog.getResources().getString(ResourceIds.except_warning_message_delete_all_events);

        ButtonDialogFragment warningDialog = ButtonDialogFragment.newInstance("Warning!", String.format(msg, dialog.selectedDate.toString("EEEE MMM dd")), null);
        // Request code 2 sends the answer to the delete branch of onActivityResult.
        warningDialog.setTargetFragment(dialog, 2);
        warningDialog.show(dialog.getActivity().getFragmentManager(), "DeleteEvents");
    }
}
