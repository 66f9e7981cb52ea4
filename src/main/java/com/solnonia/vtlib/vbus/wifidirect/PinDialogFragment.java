/*
 * Dialog fragment for a connection invitation that needs PIN digits: it inflates a layout with a
 * PIN field, builds an Accept/Decline alert dialog and attaches the button handlers only once the
 * dialog is shown. The caller sets the PIN callback after newInstance, and the instance is
 * retained across configuration changes.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.solnonia.drivertraq.dialogs.BaseDrivertraqDialog;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

/**
 * Basic dialog fragment that asks for the PIN of a connection
 * invitation and accepts user input.
 */
public class PinDialogFragment extends BaseDrivertraqDialog {

    EditText pinEditText;
    PinListener listener;

    public static PinDialogFragment newInstance() {
        PinDialogFragment f = new PinDialogFragment();
        f.setRetainInstance(true);
        return f;
    }

    public PinDialogFragment setPinCallback(PinListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater()
                .inflate(LayoutIds.dialog_pin_pairing_wifi_direct, null);

        pinEditText = (EditText) view.findViewById(ViewIds.pinDigitsET);

        // The buttons get null listeners here; the real handlers are set directly on the Button
        // views in the show listener, which keeps a click from dismissing the dialog
        // automatically.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Invitation to connect")
                .setView(view)
                .setPositiveButton("Accept", null)
                .setNegativeButton("Decline", null)
                .create();

        alertDialog.setOnShowListener(new PinDialogShowListener(this, alertDialog));
        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog from being
        // dismissed when its view is torn down during a configuration change such as rotation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

}
