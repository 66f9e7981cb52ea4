/*
 * Shows the system prompt to turn Bluetooth on when the user clicks the dialog button. It then
 * closes the BluetoothNotEnabledActivity that owns the dialog, so nothing on this side waits for
 * the user's answer.
 */
package com.solnonia.vtlib.vbus.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

class BluetoothEnableListener implements DialogInterface.OnClickListener {

  final BluetoothNotEnabledActivity activity;

  BluetoothEnableListener(BluetoothNotEnabledActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
    // The request is started without asking for a result, so finishing right away loses no reply.
    activity.finish();
  }
}
