/*
 * Shows a yes/no dialog with the formatted time worked and, on yes, reports the work order id back
 * to its target fragment. newInstance puts both values in the argument bundle, so they survive the
 * fragment being recreated. onCreateDialog reads them and keeps the id in a field for confirm to
 * send. The Yes and No listeners call confirm and cancel.
 */
package com.solnonia.hvat.workorder;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.LayoutIds;

import org.joda.time.Duration;

public class CheckOutConfirmationDialog extends DialogFragment {
    /**
     * Set only in onCreateDialog, so confirm must not run before the dialog has been built.
     */
    private long workOrderId;

    public CheckOutConfirmationDialog()
    {
    }

    public static com.solnonia.hvat.workorder.CheckOutConfirmationDialog newInstance(long workOrderId, Duration timeWorked)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("workOrderId", workOrderId);
        bundle.putSerializable("timeWorked", timeWorked);
        com.solnonia.hvat.workorder.CheckOutConfirmationDialog ccod = new com.solnonia.hvat.workorder.CheckOutConfirmationDialog();
        ccod.setArguments(bundle);
        return ccod;
    }

    /**
     * getArguments is null unless the dialog was made through newInstance, and then the reads
     * below throw.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View confirmationView = getActivity().getLayoutInflater().inflate(LayoutIds.workorder_check_out_confirmation_dialog, null);
        workOrderId = getArguments().getLong("workOrderId");
        Duration timeWorked = (Duration) getArguments().getSerializable("timeWorked");
        ((TextView) confirmationView.findViewById(ViewIds.time_worked_TV)).setText(TimeUtil.formatDuration(timeWorked));
        android.app.AlertDialog.Builder builder = (new android.app.AlertDialog.Builder(getActivity())).setView(confirmationView).setTitle("Confirm Check Out").setPositiveButton("Yes", new CheckOutConfirmationYesListener(this)).setNegativeButton("No", new CheckOutConfirmationNoListener(this));
        return builder.create();
    }

    final void confirm()
    {
        Intent data = new Intent();
        data.putExtra("workOrderId", workOrderId);
        // Calls the target's onActivityResult directly, with its request code, 5 as the result
        // code and the id as an extra. A target fragment must be set, or this line throws before
        // dismiss runs.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 5, data);
        dismiss();
    }

    /**
     * Sends nothing back, so the target fragment gets no callback when the user picks No.
     */
    final void cancel()
    {
        dismiss();
    }
}
