/*
 * Runs a Wi-Fi device setup that starts from a scanned QR code. On a fresh start it launches a QR
 * scan, keeps the scanned text in scanResult, and waits for the user to enter a device name,
 * pairing mode and optional PIN. ConfigureClickListener then adds a retained WvaConfigFragment,
 * which runs the WvaConfigurator steps and reports back through onProgress, onComplete and
 * onConfigError. View state is written to the saved Bundle and read back in onCreate, so the
 * screen looks the same after recreation. The activity finishes with RESULT_OK after storing the
 * MAC and PIN, and with RESULT_CANCELED when the scan or the error dialog is cancelled.
 */
package com.solnonia.vtlib.vbus.digiwva;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solnonia.vtlib.ArrayResourceIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.ButtonResultListener;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.VtActivity;
import com.solnonia.vtlib.util.VtUtils;

/**
 * Fields without private are read and written directly by ConfigureClickListener, so their names
 * and types are shared with that class.
 */
public class WvaQrCodeConfigurationActivity extends VtActivity implements ButtonResultListener, WvaConfigurationListener {

    private TextView statusText;

    /**
     * Stays null until a scan returns content; it is passed unparsed to
     * WvaConfigFragment.newInstance as the Wi-Fi properties.
     */
    String scanResult;

    private TextView progressText;

    View configureButton;

    private ProgressBar progressBar;

    ViewGroup progressContainer;

    TextView deviceNameError;

    EditText pinInput;
    Spinner pairingSpinner;
    TextView devicePinError;
    EditText deviceNameInput;
    /**
     * True from the scan launch until onActivityResult. It is saved so that recreation while the
     * scanner is open does not start a second scan.
     */
    private boolean scanning;
    LinearLayout pinInputContainer;

    /**
     * Set by ConfigureClickListener or found again by the "configFrag" tag after recreation; it
     * stays null until the first configure press.
     */
    WvaConfigFragment configFragment;

    private View.OnClickListener configureClickListener = new ConfigureClickListener(this);

    private AdapterView.OnItemSelectedListener pairingModeListener = new PinVisibilityListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_wva_qr_code_configuration);
        statusText = (TextView) findViewById(ViewIds.tv_status);
        progressText = (TextView) findViewById(ViewIds.tv_progress);
        deviceNameError = (TextView) findViewById(ViewIds.qr_config_device_name_error);
        deviceNameInput = (EditText) findViewById(ViewIds.qr_config_device_name);
        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        progressContainer = (ViewGroup) findViewById(ViewIds.progress_container);
        configureButton = findViewById(ViewIds.qr_config_button_bt);
        configureButton.setOnClickListener(configureClickListener);
        pinInput = (EditText) findViewById(ViewIds.qr_config_enter_pin);
        pinInputContainer = (LinearLayout) findViewById(ViewIds.qr_config_pin_input);
        devicePinError = (TextView) findViewById(ViewIds.qr_config_device_pin_error);

        pairingSpinner = (Spinner) findViewById(ViewIds.qr_config_pairing_mode);
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this,
                ArrayResourceIds.qr_pairing_mode_options, android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pairingSpinner.setAdapter(spinnerArrayAdapter);
        pairingSpinner.setOnItemSelectedListener(pairingModeListener);

        // The keys read here and in restoreState must match the ones written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            scanResult = savedInstanceState.getString("scanResult", null);
            scanning = savedInstanceState.getBoolean("isScanning", false);
            restoreState(savedInstanceState);
        }

        // The fragment retains its instance, so after a rotation the running configuration is
        // found again here rather than restarted.
        configFragment = (WvaConfigFragment) getFragmentManager().findFragmentByTag("configFrag");

        // A scan starts only when nothing is in progress: no configuration fragment, no result and
        // no scan pending. For example, rotating after a successful scan leaves scanResult
        // non-null, so no rescan happens.
        if (configFragment == null && scanResult == null && !scanning) {
            VtUtils.prepareActivity(this);
            onScanRequested();
        }
    }

    /**
     * Left empty, so this screen does nothing when the base class asks for the overlay.
     */
    @Override
    protected void showVbusOverlayIfNeeded() {

    }

    /**
     * A missing key leaves the default: views hidden, progress 0 of 0, empty texts, and the
     * configure controls disabled.
     */
    private void restoreState(Bundle state) {
        boolean isErrorVisible = state.getBoolean("isErrorVisible", false);
        deviceNameError.setVisibility(isErrorVisible ? View.VISIBLE : View.GONE);

        boolean isProgressVisible = state.getBoolean("isProgressVisible", false);
        progressContainer.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);

        progressBar.setMax(state.getInt("progressTotal", 0));
        progressBar.setProgress(state.getInt("progress", 0));
        statusText.setText(state.getString("progressMessage", ""));
        progressText.setText(state.getString("progressString", ""));

        // One flag drives both the button and the name field, the same way ConfigureClickListener
        // and onConfigError always toggle them together.
        boolean isConfigureEnabled = state.getBoolean("isConfigureEnabled", false);
        configureButton.setEnabled(isConfigureEnabled);
        deviceNameInput.setEnabled(isConfigureEnabled);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("scanResult", scanResult);
        outState.putBoolean("isScanning", scanning);
        outState.putBoolean("isErrorVisible", deviceNameError.getVisibility() == View.VISIBLE);
        outState.putBoolean("isProgressVisible", progressContainer.getVisibility() == View.VISIBLE);
        outState.putInt("progress", progressBar.getProgress());
        outState.putInt("progressTotal", progressBar.getMax());
        outState.putString("progressMessage", statusText.getText().toString());
        outState.putString("progressString", progressText.getText().toString());
        outState.putBoolean("isConfigureEnabled", configureButton.isEnabled());
    }

    /**
     * Clearing the old result and setting scanning before launching keeps onCreate from starting
     * another scan if the activity is recreated while the scanner is open.
     */
    private void onScanRequested() {
        scanResult = null;
        scanning = true;
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the scanner's request code is handled here; every other result goes to the base
        // class.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // A null result or null contents means the scan was backed out of, so the whole
            // activity ends as cancelled.
            if (result == null || result.getContents() == null) {
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            } else {
                scanResult = result.getContents();
                // Hides progress left over from an earlier attempt, so a rescan after an error
                // starts with a clean screen.
                progressContainer.setVisibility(View.GONE);
                progressContainer.setEnabled(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        // Cleared for every request code, including ones passed to the base class.
        scanning = false;
    }

    @Override
    public void onPositiveClicked(DialogFragment frag) {
        if (frag.getArguments().getBundle("extras").getBoolean("isRecoverable", false)) {
            if (configFragment != null) {
                configFragment.startConfiguration();
            }
        } else {
            onScanRequested();
        }
    }

    @Override
    public void onNegativeClicked(DialogFragment frag) {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onNeutralClicked(DialogFragment frag) {
        onScanRequested();
    }

    @Override
    public void onProgress(String message) {
        statusText.setText(message);
        if (configFragment != null) {
            progressText.setText(configFragment.getStepIndex() + " / " + configFragment.getStepCount());
            progressBar.setProgress(configFragment.getStepIndex());
            progressBar.setMax(configFragment.getStepCount());
        }
    }

    @Override
    public void onComplete(String mac, String pin) {
        AppPreferences.setWifiDirectMacAddress(this, mac);
        AppPreferences.setWifiDirectPinDigits(this, pin);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onConfigError(ConfigException e) {
        configureButton.setEnabled(true);
        deviceNameInput.setEnabled(true);
        String message = String.format(
                "The following error occurred while configuring the device:\n%s.\n\nWould you like to try again?",
                e.getMessage());
        Bundle extras = new Bundle();
        extras.putBoolean("isRecoverable", e.isRecoverable());
        ButtonDialogFragment dialog = e.isRecoverable() ?
                ButtonDialogFragment.newInstance("Error Configuring Device", message, "Try Again", "Rescan QR Code",
                        "Cancel", extras) :
                ButtonDialogFragment.newInstance("Error Configuring Device", message, "Rescan QR Code",
                        "Cancel", extras);
        // Errors arrive asynchronously and can land after the state has been saved;
        // commitAllowingStateLoss avoids the exception a plain commit would throw then.
        getFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
    }
}
