/*
 * Once start posts the first run, checks every hour whether free space on the data partition is
 * below 500 MB and raises MalRecord if it is. StorageSpaceTask performs each run on the given
 * handler and reschedules it, and stop removes the pending run. No check is made without a vehicle
 * asset id or while a MalRecord malfunction is open.
 */
package com.solnonia.vtlib.malfunction;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;

import org.joda.time.Duration;

public class StorageSpaceCheck extends MalfunctionCheck {
    static final Duration checkInterval = Duration.standardHours(1);
    Runnable periodicCheck = new StorageSpaceTask(this);
    Handler handler;
    private EldMalfunctionProvider malfunctionProvider;

    public StorageSpaceCheck(IVtAccount account, Handler handler) {
        super(account, EventType.MalRecord);
        this.handler = handler;
        malfunctionProvider = new EldMalfunctionProvider(getContext());
    }

    public void start() {
        handler.postDelayed(periodicCheck, checkInterval.getMillis());
    }

    public void stop() {
        handler.removeCallbacks(periodicCheck);
    }

    @Override
    protected boolean isTriggered() {
        Long assetId = AppPreferences.getVehicleAssetId(getContext());
        if (assetId == null || malfunctionProvider.hasOpenOfType(assetId, EventType.MalRecord)) {
            return false;
        } else {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            long blockSize;
            long availableBlocks;
            // API 18 and later report available bytes directly; earlier versions multiply block
            // count by block size, and because blockSize is a long the product cannot overflow
            // int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocks = statFs.getAvailableBytes();
            } else {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks() * blockSize;
            }

            // 500 * 1024 * 1024 is 524,288,000 bytes, which still fits in int arithmetic.
            return availableBlocks < 500 * 1024 * 1024; // 500 MB
        }
    }
}
