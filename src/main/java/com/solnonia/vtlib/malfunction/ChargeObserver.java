/*
 * Reacts to content changes by re-evaluating the tablet-not-charging malfunction with the newest
 * power event and the last stored battery reading.
 */
package com.solnonia.vtlib.malfunction;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.AssetTable;

class ChargeObserver extends ContentObserver {
    final TabletChargingMonitor monitor;

    ChargeObserver(TabletChargingMonitor monitor, Handler handler) {
        super(handler);
        this.monitor = monitor;
    }

    @Override
    public void onChange(boolean b) {
        this.onChange(b, AssetTable.assetUri);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // isCharging holds the last notCharging value, so only the power-on side is re-read here
        // and the battery side is reused.
        boolean murHappening = monitor.isPowerOnLastEvent();
        monitor.updateCharging(murHappening, monitor.isCharging);
    }

}
