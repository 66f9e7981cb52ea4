package com.solnonia.hvat.asset.lastreport;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shown for an asset without a last report: offers the map without centring it on the asset.
 */
public class MapPromptDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle("No Last Report")
                .setMessage("This asset has not reported a position yet. Open the map anyway?")
                .setPositiveButton("Open Map", new OpenMapClickListener(this))
                .setNegativeButton("Cancel", new DismissClickListener(this))
                .create();
    }
}
