/*
 * Headless fragment that keeps its instance and owns the WvaConfigurator across activity
 * recreation. newInstance packs the scanned text, name, pairing mode and PIN into arguments.
 * onCreate parses them, builds the configurator with the application context and starts it at
 * once. Since the instance is retained, onCreate runs only once per fragment, so a rotation does
 * not restart the steps. Callbacks are forwarded to whichever activity is attached. Any that
 * arrive while detached are dropped, because listener is null then.
 */
package com.solnonia.vtlib.vbus.digiwva;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.solnonia.vtlib.vbus.wifidirect.WifiQrPayload;
import com.solnonia.vtlib.vbus.wifidirect.WpsMethod;

public class WvaConfigFragment extends Fragment implements WvaConfigurationListener {

    private WvaConfigurator configurator;
    private WvaConfigurationListener listener;

    /**
     * channelProperties is the raw scanned text; WifiQrPayload.parse reads it only in onCreate.
     */
    public static WvaConfigFragment newInstance(String channelProperties, String deviceName, WpsMethod pairingMode,
                                                String pairingPin) {
        Bundle arguments = new Bundle();
        arguments.putString("wifiProps", channelProperties);
        arguments.putString("deviceName", deviceName);
        arguments.putSerializable("pairingMode", pairingMode);
        arguments.putString("pin", pairingPin);
        WvaConfigFragment fragment = new WvaConfigFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public WvaConfigFragment() {
        super();
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity, which matters because the configurator
        // lives as long as the retained fragment.
        Context context = getActivity().getApplicationContext();
        WifiQrPayload payload = WifiQrPayload.parse(getArguments().getString("wifiProps"));
        configurator = new WvaConfigurator(context, this, payload,
                getArguments().getString("deviceName"),
                (WpsMethod) getArguments().getSerializable("pairingMode"),
                getArguments().getString("pin"));
        startConfiguration();
    }

    @Override
    public void onAttach(Activity activity) {
        // The attached activity must implement WvaConfigurationListener; otherwise attaching fails
        // with a ClassCastException that names the activity.
        super.onAttach(activity);
        try {
            listener = (WvaConfigurationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement WvaConfigurationListener");
        }
    }

    /**
     * Also used by the activity's "Try Again" path, which restarts the chain from step 0.
     */
    public void startConfiguration() {
        configurator.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Both getters read configurator, which exists only after onCreate, so they must not be called
     * earlier.
     */
    public int getStepCount() {
        return configurator.getStepCount();
    }

    public int getStepIndex() {
        return configurator.getStepIndex();
    }

    @Override
    public void onProgress(String message) {
        if (listener != null) {
            listener.onProgress(message);
        }
    }

    @Override
    public void onComplete(String mac, String pin) {
        if (listener != null) {
            listener.onComplete(mac, pin);
        }
    }

    @Override
    public void onConfigError(ConfigException e) {
        if (listener != null) {
            listener.onConfigError(e);
        }
    }

}
