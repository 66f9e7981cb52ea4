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
     * Hands updateCharging the last known power state and the charging state read from this
     * intent.
     */
    public void onReceive(Context context, Intent intent) {
        boolean charging = this.owner.isChargingIntent(intent);
        this.owner.updateCharging(this.owner.isPluggedIn, charging);
    }
}
