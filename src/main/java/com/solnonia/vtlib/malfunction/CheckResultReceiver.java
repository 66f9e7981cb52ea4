package com.solnonia.vtlib.malfunction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CheckResultReceiver extends BroadcastReceiver {
    final TabletChargingMonitor owner;

    CheckResultReceiver(TabletChargingMonitor owner) {
        this.owner = owner;
    }

    /**
     * Hands updateCharging both the previous isCharging and the state read from this intent, so
     * the old and new states can be compared.
     */
    public void onReceive(Context context, Intent intent) {
        boolean charging = this.owner.isChargingIntent(intent);
        this.owner.updateCharging(this.owner.isCharging, charging);
    }
}
