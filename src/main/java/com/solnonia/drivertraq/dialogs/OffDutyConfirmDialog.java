/*
 * Asks whether to go off duty. Positive notifies the host activity if it implements
 * OffDutyListener, and negative shows a cancel toast. For any button it then forwards the button
 * value as a result code to the target fragment, if one is set, and cancels the dialog. It extends
 * DialogFragment directly.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.solnonia.vtlib.ResourceIds;

public class OffDutyConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public static OffDutyConfirmDialog newInstance() {
        OffDutyConfirmDialog dialog = new OffDutyConfirmDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder
                .setTitle("Go Off-Duty")
                .setMessage("Do you want to go off duty?")
                .setPositiveButton(ResourceIds.certify_now, this)
                .setNegativeButton("Cancel", this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int dialogId) {
        switch (dialogId) {
            case Dialog.BUTTON_NEGATIVE:
                Toast.makeText(getActivity(), "User Canceled", Toast.LENGTH_SHORT).show();
                break;

            case Dialog.BUTTON_POSITIVE:
                // If the host activity does not implement OffDutyListener, confirming has no
                // effect beyond notifying the target fragment.
                if (getActivity() instanceof OffDutyListener) {
                    ((OffDutyListener) getActivity()).onOffDutyConfirmed(this);
                }
                break;
        }

        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            // The result code is the button constant: BUTTON_POSITIVE is -1, which equals
            // Activity.RESULT_OK, and BUTTON_NEGATIVE is -2.
            getTargetFragment().onActivityResult(getTargetRequestCode(), dialogId, intent);
        }

        // cancel() also fires any cancel listener before dismissing the dialog.
        dialogInterface.cancel();
    }
}
