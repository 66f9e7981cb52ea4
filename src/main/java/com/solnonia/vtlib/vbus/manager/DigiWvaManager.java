/*
 * Reads vehicle values from a device reached over Wi-Fi Direct. When WifiDirectManager reports the
 * group owner address, onGroupOwnerAddress builds a client for it and marks the manager connected.
 * It then registers one subscription and one listener for each name in subscribedFields, plus
 * several callbacks. Values given to onFieldValue go through applyField into liveData under
 * dataLock, which FaultCodeCallback also takes, and getData hands out copies of liveData.
 * getDataList drains pendingValues in time order into snapshots grouped by replayWindow.
 */
package com.solnonia.vtlib.vbus.manager;

import static org.joda.time.DateTime.now;
import static org.joda.time.Duration.standardSeconds;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.util.Log;

import com.b.a.a_2;
import com.b.a.a.o;
import com.b.a.a.p;
import com.b.a.a.z;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.vbus.wifidirect.WifiDirectListener;
import com.solnonia.vtlib.vbus.wifidirect.WifiDirectManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONException;

public class DigiWvaManager extends AbstractVbusManager implements WifiDirectListener {

  static final String logTag = DigiWvaManager.class.getSimpleName();

  public static final Duration replayWindow = standardSeconds(3);     // grouping window for replayed queued values

  /**
   * Set once when the class loads, as an unmodifiable list of 19 names. Each name is subscribed in
   * onGroupOwnerAddress and has its own case in applyField.
   */
  private static final List<String> subscribedFields;

  String vin;

  String dataId;
  String dataFilter;

  private a_2 digiClient;

  private Comparator<QueuedMessage> timestampComparator = new TimestampComparator(this);

  /**
   * Ordered earliest first by TimestampComparator. 20 is only the starting capacity, since the
   * queue grows past it. getDataList empties it.
   */
  Queue<QueuedMessage> pendingValues = new PriorityBlockingQueue<>(20, timestampComparator);

  final VbusData liveData = new VbusData().setManagerName("DigiWvaManager");
  /**
   * Held for every read and write of liveData, both here and in FaultCodeCallback.
   */
  final Object dataLock = new Object();

  private WifiDirectManager wifiDirect;

  private Context context = VtApplication.getInstance();

  static {
    List<String> fields = new ArrayList<>();

    fields.add("BatteryPotential");
    fields.add("EngineCoolantTemp");
    fields.add("EngineSpeed");
    fields.add("EngineOilPressure");
    fields.add("FuelEconomy");
    fields.add("FuelLevel");
    fields.add("FuelRate");
    fields.add("HiResTotalDistance");
    fields.add("IgnitionSwitchStatus");
    fields.add("ParkingBrake");
    fields.add("PTOStatus");
    fields.add("SeatBelt");
    fields.add("Throttle");
    fields.add("TotalDistance_HOS");
    fields.add("TotalEngineHours");
    fields.add("TotalFuelUsed");
    fields.add("TransCurrentGear");
    fields.add("TripDistance");
    fields.add("VehicleSpeed");

    subscribedFields = Collections.unmodifiableList(fields);
  }

  public DigiWvaManager(IVtAccount account) {
    super(account, "DigiWvaManager");

    // Registers as a listener straight away, so group owner and disconnect events can arrive from
    // construction on.
    wifiDirect = WifiDirectManager.getInstance(context);

    wifiDirect.addListener(this);
  }

  /**
   * Returns a copy of the live data, or null when not connected.
   *
   * @param maxAge not used.
   */
  @Override public VbusData getData(Duration maxAge) {

    VbusData data = null;

    if (isConnected()) {

      // Don't inadvertently return reference to mutable
      // data. Always make a copy and return that instead.
      // The internal map of fields in particular.

      synchronized (dataLock) {
        data = liveData.copy();
      }
    }

    return data;
  }

  @Override public List<VbusData> getDataList() {

    // The earliest queued message sets the start of the first group. With an empty queue the
    // result is an immutable empty list.
    QueuedMessage m = pendingValues.peek();

    List<VbusData> toReturn;

    if(m != null) {

      toReturn = new ArrayList<>();

      String deviceId;

      DateTime dateMillis;

      DateTime toProcessTransitionsAt = m.payload.b();

      VbusData current = new VbusData().setManagerName("DigiWvaManager");

      // Polls until the queue is empty, so values added while the loop runs are included too.
      while((m = pendingValues.poll()) != null) {

        deviceId = m.deviceId;

        dateMillis = m.payload.b();

        Double val = m.payload.a();

        Log.d(logTag, "Replay Queued Field:" + deviceId + " Date:" + dateMillis + " Value:" + val);

        // current is never reset, so each snapshot also carries every value applied before it. The
        // value that crosses the window is applied before the check, so it lands in the snapshot
        // that closes the earlier group.
        applyField(current, deviceId, val);

        // Strictly more than replayWindow later; with values at 0, 1, 4, 5 and 9 s, the list is
        // added to at 4 s and at 9 s, and once more at the end. Values at exactly 3 s stay in the
        // group.
        if (dateMillis.minus(replayWindow).isAfter(toProcessTransitionsAt)) {

          Log.d(logTag, "Process Transitions for Queued Values at:" + dateMillis);

          // A copy, as current goes on collecting the next group's values.
          toReturn.add(current.copy());

          toProcessTransitionsAt = dateMillis;
        }
      }

      // The last group ends with the queue.
      toReturn.add(current);

    }else{

      toReturn = Collections.emptyList();
    }

    return toReturn;
  }

  @Override public void disconnect() {

    Log.v(logTag, "Disposing of " + logTag);

    wifiDirect.dispose();
  }

  @Override public void onGroupOwnerAddress(InetAddress groupOwnerAddress) {

    // Each group owner event builds a new client for that host, replacing any earlier one.
    digiClient = new a_2(groupOwnerAddress.getHostAddress());

    // Marked connected before the subscriptions, so getData can return copies before any value has
    // arrived.
    onConnected("Connected");

    digiClient.a(5000, new ConnectionCallback(this));

    digiClient.a(now(), new TimeSetCallback(this));

    // Each name gets a subscription call with 2 and a separate listener, both tagged with the
    // field name.
    for (String field : subscribedFields) {

      digiClient.a(field, 2, new FieldSubscribeCallback(this, field));
      digiClient.a(field, new SubscriptionListener(this, field));
    }

    digiClient.b(new PrimaryEcuCallback(this));
    digiClient.a(o.CAN0, new SecondaryEcuCallback(this));
  }

  @Override public void onThisDeviceChanged(WifiP2pDevice device) {
    // TODO: Implement
  }

  @Override public void onPeersChanged(List<WifiP2pDevice> peers) {
    // do nothing
  }

  @Override public void onDisconnected() {
    onDisconnected("Not Connected");
  }

  /**
   * Null values are dropped, so applyField never gets null from this path.
   */
  void onFieldValue(String field, z value) {

    Double val = value.a();

    if (val != null) {
      storeFieldValue(field, val);
    }
  }

  private void storeFieldValue(String fieldKey, Double fieldVal) {
    synchronized (dataLock) {
      applyField(liveData, fieldKey, fieldVal);
    }
  }

  /**
   * Takes dataLock as well; Java locks are reentrant, so the nested call from storeFieldValue does
   * not block.
   */
  private void applyField(VbusData vbusData, String fieldKey, Double fieldVal) {

    synchronized (dataLock) {

      switch (fieldKey) {
        case "BatteryPotential":
          vbusData.setBatteryVoltage(fieldVal);
          break;
        case "EngineCoolantTemp":
          vbusData.setEngCoolantTempCelsius(fieldVal);
          break;
        case "EngineOilPressure":
          vbusData.setEngOilPressurekPa(fieldVal);
          break;
        case "EngineSpeed":
          vbusData.setEngRpm(fieldVal);
          vbusData.setEngineRpmTimestamp(now());
          break;
        case "FuelEconomy":
          vbusData.setFuelEconomy(fieldVal);
          break;
        case "FuelLevel":
          vbusData.setFuelLevel(fieldVal);
          break;
        case "FuelRate":
          vbusData.setFuelRate(fieldVal);
          break;
        case "HiResTotalDistance":
          // 123456 gives 123.456.
          vbusData.setHighResOdometerKm(fieldVal / 1000d);
          break;
        case "IgnitionSwitchStatus":
          // Any non-zero value counts as on, while SeatBelt below is true only for exactly 1.
          vbusData.setIgnition(fieldVal != 0);
          break;
        case "ParkingBrake":
          // intValue truncates, so 1.7 gives 1.
          vbusData.setParkingBrake(fieldVal.intValue());
          break;
        case "PTOStatus":
          vbusData.setPtoStatus(fieldVal != 0);
          break;
        case "SeatBelt":
          vbusData.setSeatBelt(fieldVal == 1);
          break;
        case "Throttle":
          vbusData.setThrottle(fieldVal);
          break;
        case "TotalDistance_HOS":
          vbusData.setOdometerKm(fieldVal);
          vbusData.setOdometerKmTimestamp(now());
          break;
        case "TotalFuelUsed":
          vbusData.setFuelUsed(fieldVal);
          break;
        case "TotalEngineHours":
          vbusData.setEngTotalHours(fieldVal);
          vbusData.setEngTotalHoursTimestamp(now());
          break;
        case "TransCurrentGear":
          vbusData.setTransCurrentGear(fieldVal.intValue());
          break;
        case "TripDistance":
          vbusData.setTripOdometerKm(fieldVal);
          break;
        case "VehicleSpeed":
          vbusData.setVehicleSpeedKm(fieldVal);
          vbusData.setVehicleSpeedKphTimestamp(now());
          break;
        // All 19 subscribed names have cases above, so only other keys reach this branch, where
        // they are stored as strings.
        default:
          Log.v(logTag, "adding fieldKey: " + fieldKey + " fieldVal: " + fieldVal);
          vbusData.putField(fieldKey, fieldVal.toString());
          break;
      }
    }
  }

  /**
   * Needs digiClient, which exists only after onGroupOwnerAddress has run.
   */
  final void subscribeVin(String dataTarget) {

    digiClient.a(dataTarget, "VIN", new VinFetchCallback(this));
  }

  final void subscribeVehicleData() {

    // A JSONException from this call is only printed. The fault code callback below is registered
    // either way.
    try {

      digiClient.a(o.CAN0,
          p.ACTIVE,
          dataId,
          10,
          new FaultCodeAlarmCallback(this));
    } catch (JSONException je) {
      je.printStackTrace();
    }

    digiClient.a(new FaultCodeCallback(this));
  }
}
