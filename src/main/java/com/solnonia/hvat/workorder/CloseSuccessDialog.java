/*
 * Shows a close-success notice whose OK button only dismisses it. Every dismissal, from OK or
 * otherwise, then finishes the hosting activity.
 */
package com.solnonia.hvat.workorder;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class CloseSuccessDialog extends DialogFragment {

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Close Successful").setNegativeButton("OK", new CloseSuccessOkListener(this));
        return builder.create();
    }

    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // getActivity returns null once the fragment is detached, so finish is skipped in that
        // case.
        if(getActivity() != null)
            getActivity().finish();
    }


}
