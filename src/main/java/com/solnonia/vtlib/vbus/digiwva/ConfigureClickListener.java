package com.solnonia.vtlib.vbus.digiwva;

import android.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.solnonia.drivertraq.codec.DebouncedClickListener;
import com.solnonia.vtlib.vbus.wifidirect.WpsMethod;

/**
 * Checks the form and starts a configuration run when the configure button is pressed. An empty
 * trimmed name shows the name error. In PIN mode, an empty PIN shows the PIN error. Otherwise it
 * locks the inputs, shows progress, removes any earlier "configFrag" fragment and adds a new one.
 * That fragment starts the steps in its own onCreate.
 */
class ConfigureClickListener extends DebouncedClickListener {

    final WvaQrCodeConfigurationActivity activity;

    ConfigureClickListener(WvaQrCodeConfigurationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onDebouncedClick(View v) {
        String name = activity.deviceNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            activity.deviceNameError.setVisibility(View.VISIBLE);
        } else {
            WpsMethod pairingMode;
            // The mode comes from the spinner label: any label starting with "Pin" gives PIN_MODE,
            // and every other label gives push-button mode.
            if (((String) activity.pairingSpinner.getSelectedItem()).startsWith("Pin")) {
                pairingMode = WpsMethod.PIN_MODE;
            } else {
                pairingMode = WpsMethod.PUSH_BUTTON_MODE;
            }
            Editable deviceCode = activity.pinInput.getText();
            boolean pinRequired = pairingMode == WpsMethod.PIN_MODE;
            // A PIN is checked only in PIN mode; in push-button mode the field's content is passed
            // on but never sent by WirelessStep.
            if (pinRequired && TextUtils.isEmpty(deviceCode)) {
                activity.devicePinError.setVisibility(View.VISIBLE);
            } else {
                activity.configureButton.setEnabled(false);
                activity.deviceNameInput.setEnabled(false);
                activity.deviceNameError.setVisibility(View.GONE);
                activity.progressContainer.setVisibility(View.VISIBLE);
                // Removing the old fragment first keeps a single "configFrag" in place, so a
                // lookup by tag after recreation finds the new run.
                Fragment oldFrag = activity.getFragmentManager().findFragmentByTag("configFrag");
                if (oldFrag != null) {
                    activity.getFragmentManager().beginTransaction().remove(oldFrag).commit();
                }
                activity.configFragment = WvaConfigFragment.newInstance(activity.scanResult,
                        name, pairingMode, activity.pinInput.getText().toString());
                activity.getFragmentManager().beginTransaction()
                        .add(activity.configFragment, "configFrag").commit();
            }
        }
    }
}
