/*
 * Toggles an exception's checkbox and its place in the dialog's working set when its row is
 * tapped. Checking Oil Field Operations on a day whose cycle for the dialog's region is not
 * US70hr8days opens a warning, whose answer goes to the dialog's ExceptionChangeListener.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

class ExceptionItemClickListener implements AdapterView.OnItemClickListener {
    final AddExceptionDialog dialog;

    ExceptionItemClickListener(AddExceptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checkbox state on screen decides the toggle, and the working set is changed to match
        // it.
        CheckBox cbException = (CheckBox) view.findViewById(ViewIds.cbException);

        ExceptionListAdapter listAdapter = (ExceptionListAdapter) parent.getAdapter();
        HosException exception = (HosException) listAdapter.getItem(position);
        // Toggle selection when item clicked
        if (cbException.isChecked()) {
            cbException.setChecked(false);
            dialog.selectedExceptions.remove(exception);
        } else {
            cbException.setChecked(true);
            dialog.selectedExceptions.add(exception);
        }

        // Show Warning message if OilFieldOperations is selected AND
        // if day cycle is not already US70hr8days
        if (cbException.isChecked() && dialog.driverDaily.getCycle(dialog.region) != Cycle.US70hr8days) {
            if (exception == HosException.OilFieldOperations) {
                ButtonDialogFragment warningDialog = ButtonDialogFragment.newInstance(
                        dialog.getResources().getString(ResourceIds.except_warning_title_70hour8days),
                        dialog.getResources().getString(ResourceIds.except_warning_message_70hour8days),
                        null);
                warningDialog.setListener(dialog.exceptionChangeListener);
                warningDialog.show(dialog.getActivity().getFragmentManager(), "ChangeException");
            }
        }
    }
}
