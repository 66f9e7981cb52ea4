/*
 * Shows the PIN entry area only while the pairing spinner's chosen entry starts with "Pin". Any
 * other choice hides both that area and the PIN error message.
 */
package com.solnonia.vtlib.vbus.digiwva;

import android.view.View;
import android.widget.AdapterView;

class PinVisibilityListener implements AdapterView.OnItemSelectedListener {
    final WvaQrCodeConfigurationActivity activity;

    PinVisibilityListener(WvaQrCodeConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do Nothing
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id)
    {
        // The item is read from the activity's spinner rather than from parent and is cast, so the
        // spinner's items must be Strings.
        String selected = (String) activity.pairingSpinner.getItemAtPosition(position);
        if (selected.startsWith("Pin"))
        {
            activity.pinInputContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            activity.pinInputContainer.setVisibility(View.GONE);
            activity.devicePinError.setVisibility(View.GONE);
        }
    }
}
