/*
 * Starts DeviceOutOfServiceActivity from the owning event's context. NEW_TASK lets the activity
 * start from a context that is not an Activity, such as the application.
 */
package com.solnonia.vtlib.event;

import android.content.Intent;

import com.solnonia.vtlib.vbus.manager.DeviceOutOfServiceActivity;

class OutOfServiceRunnable implements Runnable {
    final MalfunctionEvent owner;

    OutOfServiceRunnable(MalfunctionEvent malfunctionEvent) {
        owner = malfunctionEvent;
    }

    @Override
    public void run() {
        Intent intent = new Intent(owner.getContext(), DeviceOutOfServiceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        owner.getContext().startActivity(intent);
    }
}
