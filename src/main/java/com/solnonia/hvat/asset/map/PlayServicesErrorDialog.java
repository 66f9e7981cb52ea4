/*
 * Shows the Google Play services error dialog for a given status code, and when the dialog is
 * dismissed it sends a back press to the host activity.
 */
package com.solnonia.hvat.asset.map;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class PlayServicesErrorDialog extends DialogFragment {
    /**
     * The status travels in the argument bundle so that it survives the system recreating the
     * fragment.
     */
    static PlayServicesErrorDialog newInstance(int status) {
        Bundle args = new Bundle();
        args.putInt("status", status);
        PlayServicesErrorDialog fragment = new PlayServicesErrorDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle b = getArguments();
        final int status = b.getInt("status");
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), status, 0);
    }

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null)
            getActivity().onBackPressed();
    }
}
