/*
 * Alert dialog fragment that shows a login error with a single OK button and, when dismissed,
 * backs out of the hosting activity.
 */
package com.solnonia.hos_integration.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class LoginFailedDialog extends DialogFragment {
    private static String errorMessageKey = "errorMessage";

    /**
     * The message is kept in the fragment arguments rather than a field, so it survives the system
     * recreating the fragment.
     */
    public static LoginFailedDialog newInstance(String errorMessage) {
        Bundle args = new Bundle();
        args.putString(errorMessageKey, errorMessage);

        LoginFailedDialog dialog = new LoginFailedDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).
                setTitle("Login Failed").
                setMessage(getArguments().getString(errorMessageKey, "An error has occurred.")).
                setPositiveButton("OK", new DismissClickListener(this)).
                create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The activity is null once the fragment is detached, and the back press is skipped then.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
