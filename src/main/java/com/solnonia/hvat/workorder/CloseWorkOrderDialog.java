/*
 * Asks the user to confirm closing a work order and shows the time worked. OK is wired to a
 * listener that notifies the target fragment, and Cancel to one that only dismisses.
 */
package com.solnonia.hvat.workorder;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.solnonia.hoslib.calc.TimeUtil;

import org.joda.time.Duration;

public class CloseWorkOrderDialog extends DialogFragment {
    /**
     * The duration goes in the argument bundle, so it is still there if the fragment is recreated.
     */
    public static com.solnonia.hvat.workorder.CloseWorkOrderDialog newInstance(Duration timeWorked)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("timeWorked", timeWorked);
        com.solnonia.hvat.workorder.CloseWorkOrderDialog cwod = new com.solnonia.hvat.workorder.CloseWorkOrderDialog();
        cwod.setArguments(bundle);
        return cwod;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The arguments exist only when the dialog was built through newInstance; otherwise this
        // line throws.
        String closeText = "Are you sure you want to close this work order?\n Time Worked: " + TimeUtil.formatDuration((Duration) getArguments().getSerializable("timeWorked"));
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Close Work Order").setMessage(closeText).setPositiveButton("OK", new CloseWorkOrderOkListener(this)).setNegativeButton("Cancel", new CloseWorkOrderCancelListener(this));
        return builder.create();
    }
}
