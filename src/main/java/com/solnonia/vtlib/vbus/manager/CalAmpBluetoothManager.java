/*
 * Keeps a Bluetooth RFCOMM link to the device whose address is saved in AppPreferences, and
 * connects as soon as the manager is built. It reads newline-ended text records on a background
 * thread and turns each one into fields of a VbusData. A failed connect or a bad record releases
 * the link and posts a reconnect one second later on the handler; the reconnect reads the saved
 * address again. The reader thread and callers share pendingData, lastData and stopRequested.
 * Values collect in pendingData until RPM, speed, engine hours and odometer are all set; it then
 * becomes lastData, which getData returns while connected.
 */
package com.solnonia.vtlib.vbus.manager;

import static org.joda.time.DateTime.now;
import static org.joda.time.Duration.standardSeconds;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Support for CalAmp Vbus interface devices
 */
public class CalAmpBluetoothManager extends AbstractVbusManager {

  static final String logTag = CalAmpBluetoothManager.class.getSimpleName();

  /**
   * The delay before ReconnectRunnable runs after scheduleReconnect; getMillis gives 1000.
   */
  private final static Duration retryDelay = standardSeconds(1);

  /**
   * The service record UUID passed to createRfcommSocketToServiceRecord each time the socket is
   * opened.
   */
  private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  private BluetoothDevice remoteDevice;

  private BluetoothSocket socket;

  /**
   * Built with the no-argument constructor, so it posts to the looper of the thread that creates
   * this manager. Reconnects run there even when the reader thread asks for them.
   */
  private Handler handler = new Handler();

  /**
   * Volatile because disconnect sets it on one thread and the reader thread reads it. While it is
   * true, a read error does not lead to another reconnect.
   */
  volatile boolean stopRequested;

  private Thread readerThread;

  // Data being filled from the device; it becomes lastData once
  // the core fields are present.

  VbusData pendingData = new VbusData().setManagerName("CalAmp4230BluetoothManager");
  /**
   * Starts as the same object as pendingData, so until the first complete record getData returns
   * the object still being filled. Volatile so that callers of getData see the swap made on the
   * reader thread.
   */
  volatile VbusData lastData = pendingData;

  /**
   * The application context. Activities started from it need FLAG_ACTIVITY_NEW_TASK, which every
   * startActivity call here adds.
   */
  Context context = VtApplication.getInstance();

  public CalAmpBluetoothManager(IVtAccount account) {
    super(account, "CalAmp4230BluetoothManager");
    // The connect is tried at once, on the thread that constructs the manager.
    recordDisconnected();
  }

  /**
   * Reads the selected device address from the preferences and connects to it.
   */
  final void recordDisconnected() {

    String deviceAddress = AppPreferences.getCalAmp4230MacAddress(context);

    // Cleared so that read errors on the new link can schedule reconnects again after an earlier
    // disconnect.
    stopRequested = false;

    connectToDevice(deviceAddress);

  }


  /**
   * Connects with the bluetooth communication device via bluetooth. Once paired and connected
   * starts reading the data from the device in a separate thread.
   */
  private void connectToDevice(String deviceAddress) {

    Log.d(logTag, "Starting Bluetooth service..");

    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    // A device with no adapter is handled like one with Bluetooth turned off. A screen is shown
    // and no retry is scheduled.
    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {

      notifyStatus("Bluetooth not enabled");

      Intent i = new Intent(context, BluetoothNotEnabledActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(i);

    } else {

      // A null or empty address also stops here without a retry. A later change to the address
      // preference calls connectToDevice again.
      if (TextUtils.isEmpty(deviceAddress)) {

        notifyStatus("No Bluetooth device has been selected");

        Intent i = new Intent(context, NoBluetoothDeviceActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

      } else {

        remoteDevice = mBluetoothAdapter.getRemoteDevice(deviceAddress);

        Log.d(logTag, "Stopping Bluetooth discovery.");

        // Discovery is stopped before the blocking connect, since an ongoing discovery slows
        // RFCOMM connections.
        mBluetoothAdapter.cancelDiscovery();

        // Open a socket to the remote device
        try {
          openSocket();
          Log.d(logTag, "Service started.");
        } catch (IOException e) {

          String m = "There was an error while establishing connection. -> " + e.getMessage();

          Log.e(logTag, m);

          notifyStatus(m);

          // openSocket has already shown the failure screen, so this path only releases the link
          // and schedules the retry.
          scheduleReconnect();
        }
      }
    }
  }

  private void openSocket() throws IOException {

    Log.d(logTag, "Starting Bluetooth connection..");

    try {
      socket = remoteDevice.createRfcommSocketToServiceRecord(sppUuid);
      socket.connect();
    } catch (IOException e) {
      // The socket that did not connect is closed before the error is passed up. connectToDevice
      // then schedules the retry.
      VtFileUtils.closeQuietly(socket);
      Log.e(logTag, "Bluetooth connection failed.", e);
      notifyStatus("Cannot connect to the Bluetooth device.  Retrying");
      Intent i = new Intent(context, BluetoothConnectionFailedActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(i);
      throw new IOException();
    }

    // onConnected must come before the reader starts, because readVbusData does nothing unless
    // isConnected is true.
    onConnected("Connected to Bluetooth");

    // Sent through LocalBroadcastManager, and only after a successful connect, so only receivers
    // in this process get it.
    sendKillConnectionFailedBroadcast();

    startReaderThread(socket);
  }

  private void sendKillConnectionFailedBroadcast() {

    Intent i = new Intent("KILL_CONNECTION_FAILED_ACTIVITY");
    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
  }

  /**
   * Each connection gets a new thread, which reads from the socket passed in rather than from the
   * field.
   */
  private void startReaderThread(BluetoothSocket sock) {

    SocketReaderRunnable srr = new SocketReaderRunnable(this, sock);

    readerThread = new Thread(srr);

    readerThread.start();
  }

  /**
   * The interrupt ends the SocketReaderRunnable loop at its next Thread.interrupted check.
   * releaseConnection closes the socket before calling this.
   */
  private void stopReaderThread() {
    if (readerThread != null) {
      readerThread.interrupt();
      readerThread = null;
    }
  }

  /**
   * Reads one line from the device and fills the pending data with its values.
   */
  void readVbusData(BluetoothSocket socket, VbusData pending) throws IOException {

    // While not connected this returns at once, and pending keeps its earlier values.
    if (isConnected()) {

      // A default timestamp; a T field in the record replaces it.
      pending.setTimestamp(now());

      // Blocks until a full line is read. Only keys present in this line are written, so values
      // from earlier lines stay in pending until the reader replaces it.
      Map<String, String> calAmpFields = readCalAmpFields(socket);

      if (calAmpFields.get("VBUS_ENG_RPM") != null) {
        pending.setEngRpm(parseEngRpm(calAmpFields.get("VBUS_ENG_RPM")));
        pending.setEngineRpmTimestamp(now());
      }

      if (calAmpFields.get("VBUS_ENG_TOTAL_HOURS") != null) {
        pending.setEngTotalHours(parseEngTotalHours(calAmpFields.get("VBUS_ENG_TOTAL_HOURS")));
        pending.setEngTotalHoursTimestamp(now());
      }

      if (calAmpFields.get("VBUS_ODOMETER_KM") != null) {
        pending.setOdometerKm(parseOdometerKm(calAmpFields.get("VBUS_ODOMETER_KM")));
        pending.setOdometerKmTimestamp(now());
      }

      if (calAmpFields.get("VBUS_VEHICLE_SPEED_KPH") != null) {
        pending.setVehicleSpeedKm(parseVehicleSpeed(calAmpFields.get("VBUS_VEHICLE_SPEED_KPH")));
        pending.setVehicleSpeedKphTimestamp(now());
      }

      if (calAmpFields.get("VBUS_PARKING_BRAKE") != null) {
        // Integer.valueOf and the parse methods throw NumberFormatException on non-numeric text;
        // SocketReaderRunnable treats that as a bad record.
        pending.setParkingBrake(Integer.valueOf(calAmpFields.get("VBUS_PARKING_BRAKE")));
      }

      if (calAmpFields.get("VBUS_VIN") != null) {
        pending.setVin(calAmpFields.get("VBUS_VIN"));
      }

      if (calAmpFields.get("VBUS_TRANS_GEAR") != null) {
        pending.setTransCurrentGear(Integer.valueOf(calAmpFields.get("VBUS_TRANS_GEAR")));
      }

      if (calAmpFields.get("VBUS_ENG_COOLANT_TEMP") != null) {
        pending.setEngCoolantTempCelsius(parseCoolantTemp(calAmpFields.get("VBUS_ENG_COOLANT_TEMP")));
      }

      if (calAmpFields.get("VBUS_FUEL_USED") != null) {
        pending.setFuelUsed(parseFuelUsed(calAmpFields.get("VBUS_FUEL_USED")));
      }

      if (calAmpFields.get("VBUS_TIMESTAMP") != null) {
        // T:1000 gives 1000 seconds, stored as a DateTime 1000000 ms after the epoch.
        Long timestampSec = Long.parseLong(calAmpFields.get("VBUS_TIMESTAMP"));
        Long timestampMs = timestampSec * 1000;
        pending.setTimestamp(new DateTime(timestampMs));
      }

      Log.d(logTag, "Completed VbusData population");

      String event = calAmpFields.get("EVENT_TYPE");

      if (event != null) {

        // Only IGOFF changes anything; other event types are read but not used. Whenever lastData
        // holds hours and odometer, this branch leaves all four core fields set, so a single IGOFF
        // line can complete a record.
        if ("IGOFF".equals(event)) {

          // On ignition off, speed and engine rpm are
          // reported as zero.

          pending.setVehicleSpeedKm(0.0);
          pending.setVehicleSpeedKphTimestamp(now());

          pending.setEngRpm(0.0);
          pending.setEngineRpmTimestamp(now());

          // Engine hours and odometer are carried over from the
          // last complete data received.

          pending.setEngTotalHours(lastData.getEngTotalHours());
          pending.setEngTotalHoursTimestamp(now());

          pending.setOdometerKm(lastData.getOdometerKm());
          pending.setOdometerKmTimestamp(now());
        }
      }
    }
  }

  /**
   * parseFuelUsed divides by this value; for example, 3785.41 gives 1.0.
   */
  private double CONVERT_FUEL_GAL_TO_LITERS = 3785.41;

  /**
   * Reads bytes one at a time up to a newline or end of stream. It then parses the text between
   * the first '[' and the first ']' as ';'-separated key:value tokens. For example,
   * "[T:1000;ES:15000;VS:2500]" gives VBUS_TIMESTAMP 1000, VBUS_ENG_RPM 15000 and
   * VBUS_VEHICLE_SPEED_KPH 2500. Keys match without regard to case, unknown keys are skipped, and
   * the whole line is also kept under VBUS_RAW_DATA.
   */
  private Map<String, String> readCalAmpFields(BluetoothSocket socket) throws IOException {

    Map<String, String> vbus = new HashMap<>();

    char c;

    InputStream inStream = socket.getInputStream();

    byte byRead;

    StringBuilder sbuild = new StringBuilder();

    while (true) {

      // End of stream ends the line the same way a newline does, so a closed link yields whatever
      // text was read so far.
      if ((byRead = (byte) inStream.read()) == -1) {

        break;

      } else {

        c = (char) byRead;

        if (c == '\n') {
          break;
        } else {
          sbuild.append(c);
        }
      }
    }

    vbus.put("VBUS_RAW_DATA", sbuild.toString());

    String extractedData = sbuild.toString();

    int indexMessageStart = extractedData.indexOf('[');

    int indexMessageEnd = extractedData.indexOf(']');

    // A line missing either bracket, including an empty line, is rejected with IOException, which
    // the reader treats as a bad record.
    if (indexMessageStart == -1 || indexMessageEnd == -1) {
      throw new IOException("Invalid CalAmp data string (\"" +
          extractedData + "\")");
    }

    String dataString = extractedData.substring(indexMessageStart + 1, indexMessageEnd);

    String[] tokens = dataString.split(";");

    // At least two tokens are needed, so "[ES:15000]" on its own is rejected.
    if (tokens.length < 2) {
      throw new IOException("Invalid CalAmp data string (\"" +
          dataString + "\")");
    }

    for (String t : tokens) {

      String[] keyPair = t.split(":");

      // Every token other than T must split into exactly two parts. "ES:" splits into one part and
      // "ES:1:2" into three, so both are rejected; T may have two or four parts.
      if (keyPair.length != 2
          && !("T".equalsIgnoreCase(keyPair[0]))) {
        throw new IOException("Invalid CalAmp data string (\"" +
            dataString + "\")");
      }

      String key = keyPair[0];
      String val = keyPair[1];

      if ("T".equalsIgnoreCase(key)) {

        // A four-part T token is accepted but stores nothing, so the timestamp taken at read time
        // stays.
        if (keyPair.length != 4) {

          if (keyPair.length != 2) {
            throw new IOException("Invalid CalAmp data string (\"" +
                dataString + "\")");
          } else {

            // Base format: T:<epoch seconds>

            vbus.put("VBUS_TIMESTAMP", keyPair[1]);
          }
        }

      } else if ("E".equalsIgnoreCase(key)) {

        vbus.put("EVENT_TYPE", val);

      } else if ("I".equalsIgnoreCase(key)) {

        vbus.put("MESSAGE_TYPE", val);

      } else if ("S".equalsIgnoreCase(key)) {

        vbus.put("DEVICE_SERIAL_NUMBER", val);

      } else if ("LA".equalsIgnoreCase(key)) {

        vbus.put("LATITUDE", val);

      } else if ("LO".equalsIgnoreCase(key)) {

        vbus.put("LONGITUDE", val);

      } else if ("GH".equalsIgnoreCase(key)) {

        vbus.put("HEADING", val);

      } else if ("VS".equalsIgnoreCase(key)) {

        vbus.put("VBUS_VEHICLE_SPEED_KPH", val);

      } else if ("OD".equalsIgnoreCase(key)) {

        vbus.put("VBUS_ODOMETER_KM", val);

      } else if ("TF".equalsIgnoreCase(key)) {

        vbus.put("VBUS_FUEL_USED", val);

      } else if ("ES".equalsIgnoreCase(key)) {

        vbus.put("VBUS_ENG_RPM", val);

      } else if ("EH".equalsIgnoreCase(key)) {

        vbus.put("VBUS_ENG_TOTAL_HOURS", val);

      } else if ("ECT".equalsIgnoreCase(key)) {

        vbus.put("VBUS_ENG_COOLANT_TEMP", val);

      } else if ("TG".equalsIgnoreCase(key)) {

        vbus.put("VBUS_TRANS_GEAR", val);
      }

    }

    return vbus;
  }

  private Double parseFuelUsed(String fuelUsedStr) {
    return Double.valueOf(fuelUsedStr) / CONVERT_FUEL_GAL_TO_LITERS;
  }

  private Double parseCoolantTemp(String coolantTempStr) {
    // ECT:1440 gives 1440 / 16 = 90.0.
    return Double.valueOf(coolantTempStr) / 16;
  }

  private Double parseEngTotalHours(String totalEngHoursStr) {
    // EH:200 gives 200 / 20 = 10.0.
    return Double.valueOf(totalEngHoursStr) / 20;
  }

  private Double parseOdometerKm(String odometerKmStr) {
    // OD:123456 gives 123.456.
    return Double.valueOf(odometerKmStr) / 1000;
  }

  private Double parseVehicleSpeed(String vehicleSpeedKphStr) {
    // VS:2500 gives 2500 * 3600 / 100000 = 90.0.
    return Double.valueOf(vehicleSpeedKphStr) * 3600 / 100000;
  }

  private Double parseEngRpm(String vbusEngRpmStr) {
    // ES:15000 gives 1500.0.
    return Double.valueOf(vbusEngRpmStr) / 10;
  }

  /**
   * All four must be non-null. This is the test SocketReaderRunnable uses to decide when
   * pendingData becomes lastData.
   */
  boolean hasCoreData(VbusData pending) {

    return pending.getEngineRpm() != null
        && pending.getVehicleSpeedKph() != null
        && pending.getEngTotalHours() != null
        && pending.getOdometerKm() != null;
  }

  @Override
  public void disconnect() {

    // Set before the socket is closed, so the read error that the close causes in the reader
    // thread does not schedule a reconnect.
    stopRequested = true;

    if (isConnected()) {
      releaseConnection();
    }

    super.disconnect();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

    super.onSharedPreferenceChanged(prefs, key);

    // Only the CalAmp address key triggers a reconnect; every other key goes only to the parent.
    if (key.equals(context.getString(ResourceIds.preference_bluetooth_calamp4230_mac_address_key))) {

      // An empty string when the key has no value, which sends connectToDevice to the no-device
      // screen.
      String macAddress = prefs.getString(key, "");

      if (isConnected()) {
        releaseConnection();
      }

      // Update the Bluetooth device being used
      connectToDevice(macAddress);
    }
  }

  /**
   * onDisconnected and the socket close happen only while connected; the reader thread is stopped
   * in either case.
   */
  private void releaseConnection() {

    Log.d(logTag, "Release connection " + logTag);

    if (isConnected()) {

      onDisconnected("Disconnected");
      VtFileUtils.closeQuietly(socket);
    }

    stopReaderThread();
  }

  /**
   * Called by connectToDevice after a failed connect and by the reader thread after a read or
   * parse error. After retryDelay, ReconnectRunnable runs recordDisconnected on the handler's
   * looper.
   */
  final void scheduleReconnect() {

    Log.d(logTag, "Request time out. Bluetooth connection will be reset.");

    releaseConnection();

    notifyStatus("Request time out. Bluetooth connection will be reset.");

    handler.postDelayed(new ReconnectRunnable(this), retryDelay.getMillis());
  }

  @Override
  public VbusData getData(Duration maxAge) {

    Log.i("getVbusData", "RPM: " + lastData.getEngineRpm() + " speedKm: " + lastData.getVehicleSpeedKph());

    VbusData vbusData = null;

    // maxAge is not used. While disconnected the result is null, even if lastData holds values.
    if (isConnected()) {
      vbusData = lastData;
    }

    return vbusData;
  }

  @Override
  public List<VbusData> getDataList() {
    // TODO Implement Bluetooth Values?
    return Collections.emptyList();
  }

}
