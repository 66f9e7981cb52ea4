/*
 * Runs recordDisconnected on the manager, which reads the saved address again and reconnects.
 */
package com.solnonia.vtlib.vbus.manager;

class ReconnectRunnable implements Runnable {

  final CalAmpBluetoothManager manager;

  ReconnectRunnable(CalAmpBluetoothManager manager) {
    this.manager = manager;

  }

  @Override public void run() {
    manager.recordDisconnected();
  }
}
