/*
 * Closes DeviceOutOfServiceActivity when its dialog button is clicked; which button was clicked is
 * ignored.
 */
package com.solnonia.vtlib.vbus.manager;

import android.content.DialogInterface;

class OutOfServiceListener implements DialogInterface.OnClickListener {

  final DeviceOutOfServiceActivity activity;

  OutOfServiceListener(DeviceOutOfServiceActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
