/*
 * Runs the device setup as a fixed, ordered list of steps that all share this object as their
 * state. start runs step 0. Each step, on success, calls proceed, which posts advance to the main
 * thread. advance runs the next step, or calls listener.onComplete with deviceId and pin after the
 * last one. A step that fails reports onConfigError directly and never proceeds, so the chain
 * stops there until start is called again.
 */
package com.solnonia.vtlib.vbus.digiwva;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solnonia.vtlib.vbus.wifidirect.WifiQrPayload;
import com.solnonia.vtlib.vbus.wifidirect.WpsMethod;

import java.util.ArrayList;
import java.util.List;

public class WvaConfigurator {

    /**
     * Bound to the main looper, so advance and posted errors run on the main thread even when a
     * step finishes on a background thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Context context;

    /**
     * The order matters: QrMacStep sets deviceId, and DeviceCheckStep sets client before the JSON
     * steps use it.
     */
    private List<ConfigStep> steps = new ArrayList<ConfigStep>();
    WvaConfigurationListener listener;
    private int stepIndex = 0;
    com.b.a.a_2 client;
    WifiQrPayload wifiProps;

    String deviceId;
    String deviceName;
    String pin;
    WpsMethod pairingMode;

    public WvaConfigurator(Context applicationContext, WvaConfigurationListener listener, WifiQrPayload wifiProps,
                           String deviceName, WpsMethod pairingMode, String pairingPin) {
        context = applicationContext.getApplicationContext();
        this.wifiProps = wifiProps;
        this.listener = listener;
        this.deviceName = deviceName;
        this.pairingMode = pairingMode;
        pin = pairingPin;

        steps.add(new QrMacStep(this, this));
        steps.add(new WifiConnectStep(this, this));

        DeviceCheckStep deviceCheckStep = new DeviceCheckStep(this, this);
        steps.add(deviceCheckStep);

        steps.add(new WebServerStep(this, this));
        steps.add(new WebSocketStep(this, this));
        steps.add(new CanBusStep(this, this));
        steps.add(new DhcpStep(this, this));
        steps.add(new InterfaceStep(this, this));
        steps.add(new WirelessStep(this, this));
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public int getStepCount() {
        return steps.size();
    }

    public void start() {
        // Resetting to 0 makes a retry repeat every step, including the Wi-Fi connection and the
        // device check.
        stepIndex = 0;
        ConfigStep stepToStart = steps.get(stepIndex);
        stepToStart.execute();
    }

    final void advance() {
        // With the nine steps, advance after index 8 makes the index 9, which equals the size, so
        // onComplete fires.
        stepIndex += 1;
        if (stepIndex < steps.size()) {
            ConfigStep stepToAdvance = steps.get(stepIndex);
            stepToAdvance.execute();
        } else {
            listener.onComplete(deviceId, pin);
        }
    }

    static final String TAG = WvaConfigurator.class.getSimpleName();

}
