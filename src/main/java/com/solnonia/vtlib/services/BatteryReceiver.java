package com.solnonia.vtlib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class BatteryReceiver extends BroadcastReceiver {
    final VtService service;

    BatteryReceiver(VtService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        double scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        service.batteryLevel = Double.NaN;

        if (level >= 0 && scale > 0) {
            // Fraction from 0 to 1; for example, level 42 at scale 100 gives 0.42. Missing extras
            // leave NaN.
            service.batteryLevel = level / scale;
        }

        // At or below 5% the wake lock is dropped. Above it, or at an unknown (NaN) level, the
        // lock is held only when the stay-awake setting asks for it.
        if (service.batteryLevel <= 0.05) {
            service.releaseWakeLock();
        } else if (service.userPreferences.isStayAwake()) {
            service.acquireWakeLock();
        }
    }
}
