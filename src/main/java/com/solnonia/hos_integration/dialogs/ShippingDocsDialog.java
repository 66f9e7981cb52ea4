/*
 * Collects a manifest number and a shipper commodity from the inherited shipping-docs dialog and
 * hands them back in an Intent. A target fragment, if one is set, gets the Intent through
 * onActivityResult. Otherwise a host activity that implements ShippingDocsListener gets it.
 * Dismissing the dialog finishes the host activity.
 */
package com.solnonia.hos_integration.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.solnonia.drivertraq.dialogs.EnterShippingDocsDialog;
import com.solnonia.vtlib.ViewIds;

public class ShippingDocsDialog extends EnterShippingDocsDialog {


    /**
     * The option title is stored under "optionTitle".
     */
    public static ShippingDocsDialog newInstance(String optionTitle) {
        Bundle args = new Bundle();
        ShippingDocsDialog fragment = new ShippingDocsDialog();
        args.putString("optionTitle", optionTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is handled. Other buttons do nothing here, and dismissal is
        // handled in onDismiss.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                // The fields are looked up on the dialog's own view tree, because the inherited
                // dialog inflates the layout.
                EditText manifestNumberET = (EditText) getDialog().findViewById(ViewIds.manifestNumberET);
                EditText shipperCommodityET = (EditText) getDialog().findViewById(ViewIds.shipperCommodityET);
                String manifestNumber = manifestNumberET.getText().toString();
                String shipperCommodity = shipperCommodityET.getText().toString();

                // The extra keys "manifestNumber" and "shipperCommodity" match the keys
                // ExportedActivity.onShippingDocsEntered reads.
                Intent data = new Intent();
                data.putExtra("manifestNumber", manifestNumber);
                data.putExtra("shipperCommodity", shipperCommodity);
                // A target fragment takes priority over the activity. The result code passed on is
                // `which`, which is BUTTON_POSITIVE (-1) and the same value as Activity.RESULT_OK.
                if (null != getTargetFragment()) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), which, data);
                } else {
                    // If there is no target fragment and the activity does not implement the
                    // listener, the entered values are dropped.
                    if (getActivity() instanceof ShippingDocsListener) {
                        ((ShippingDocsListener) getActivity()).onShippingDocsEntered(data);
                    }
                }
            }
            // This break ends the positive-button case. The braces above only limit the scope of
            // its local variables.
            break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Finishing the host happens after the positive-button callback, so the listener still
        // sees a live activity.
        super.onDismiss(dialog);

        Activity activity = getActivity();
        if (activity != null)
            activity.finish();
    }
}
