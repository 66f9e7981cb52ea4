package com.solnonia.vtlib.vbus.manager;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import com.solnonia.vtlib.model.impl.VbusData;

import java.io.IOException;

/**
 * BluetoothSocket reader.
 */
class SocketReaderRunnable implements Runnable {

  private BluetoothSocket socket;

  final CalAmpBluetoothManager manager;

  public SocketReaderRunnable(CalAmpBluetoothManager manager,
      BluetoothSocket sock) {
    this.manager = manager;
    socket = sock;
  }

  @Override
  public void run() {

    // Ends when interrupted. releaseConnection is the only place shown that interrupts this
    // thread.
    while (!Thread.interrupted()) {

      try {

        manager.readVbusData(socket, manager.pendingData);

        // A new VbusData is started after each publish, so lastData is never written again by
        // readVbusData.
        if (manager.hasCoreData(manager.pendingData)) {

          manager.lastData = manager.pendingData;

          manager.pendingData =
              new VbusData().setManagerName("CalAmp4230BluetoothManager");
        }

      } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException ioe) {

        // A value that does not parse (e.g. "TG:N") or a bare key (e.g. "T") is a bad record like
        // a malformed line: the link is reset instead of the reader ending.
        Log.e(CalAmpBluetoothManager.logTag, "Error retrieving data:" + ioe.getMessage());

        Intent i =
            new Intent(manager.context,
                BluetoothConnectionFailedActivity.class);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // After disconnect(), read errors are only logged.
        if (!manager.stopRequested) {
          manager.context.startActivity(i);
          manager.scheduleReconnect();
        }
      }
    }
  }
}
