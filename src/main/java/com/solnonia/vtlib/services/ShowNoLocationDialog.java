/*
 * Opens the missing-location-permission dialog activity from the service when run.
 */
package com.solnonia.vtlib.services;

import android.content.Intent;

import com.solnonia.vtlib.dialogs.NoLocationPermissionActivityDialog;

class ShowNoLocationDialog implements Runnable {

    final VtService service;

    ShowNoLocationDialog(VtService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Intent intent = new Intent(service, NoLocationPermissionActivityDialog.class);
        // A service has no activity task of its own, so starting an activity from it needs a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
