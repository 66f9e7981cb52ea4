// Stand-in for the vehicle-adapter device library (obfuscated names as its callers use them): the
// client of one adapter. It contacts no host: it answers from its own fixed description of a parked
// vehicle (ECUs, VIN, vehicle-data fields), only acknowledges its host, login, configuration and
// fault-code alarms (this vehicle reports no fault codes), keeps the clock and field listeners it is
// given, and while its event channel is open sends each subscribed field's value every subscribed
// interval.
package com.b.a;

import android.os.Handler;
import android.os.Looper;

import com.b.a.a.aa;
import com.b.a.a.c;
import com.b.a.a.m;
import com.b.a.a.o;
import com.b.a.a.p;
import com.b.a.a.r;
import com.b.a.a.v;
import com.b.a.a.w;
import com.b.a.a.z;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a_2 {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** The adapter's ECUs, the first being the engine, with the elements each can read. */
    private static final Map<String, Map<String, String>> ECUS = new LinkedHashMap<>();
    private static final Set<String> FAULT_CODE_ECUS_CAN0 = Collections.singleton("engine");
    /** Vehicle-data fields of a parked vehicle with its engine off. */
    private static final Map<String, Double> FIELDS = new HashMap<>();

    static {
        Map<String, String> engine = new HashMap<>();
        engine.put("VIN", "1WVAS7AND1N000001");
        engine.put("Make", "Stand-in");
        ECUS.put("engine", engine);
        ECUS.put("transmission", Collections.singletonMap("Make", "Stand-in"));
        String[] names = {"BatteryPotential", "EngineCoolantTemp", "EngineOilPressure", "EngineSpeed",
                "FuelEconomy", "FuelLevel", "FuelRate", "HiResTotalDistance", "IgnitionSwitchStatus",
                "ParkingBrake", "PTOStatus", "SeatBelt", "Throttle", "TotalDistance_HOS", "TotalFuelUsed",
                "TotalEngineHours", "TransCurrentGear", "TripDistance", "VehicleSpeed"};
        Double[] values = {12.6, 20.0, 0.0, 0.0, 0.0, 75.0, 0.0, 250000.0, 0.0, 1.0, 0.0, 0.0, 0.0,
                250000.0, 90000.0, 5000.0, 0.0, 0.0, 0.0};
        for (int i = 0; i < names.length; i++) FIELDS.put(names[i], values[i]);
    }

    private long clockOffsetMillis;
    private final Map<String, Integer> subscriptions = new HashMap<>();
    private final Map<String, w> fieldListeners = new HashMap<>();
    private c channelListener;

    public a_2(String host) {
    }

    public a_2 a(String user, String password) {
        return this;
    }

    /** Whether requests would go over HTTPS. */
    public a_2 a(boolean https) {
        return this;
    }

    private static <T> void answer(aa<T> callback, Throwable error, T result) {
        Runnable call = () -> callback.a(error, result);
        if (callback.a()) main.post(call); else worker.execute(call);
    }

    /** Device-type check: this is the vehicle adapter. */
    public void a(aa<Boolean> callback) {
        answer(callback, null, Boolean.TRUE);
    }

    /** Configures one web-service path with a JSON document. */
    public void a(String path, JSONObject content, aa<Void> callback) {
        answer(callback, null, null);
    }

    /** Opens the event channel on a port; subscribed values flow while it is open. */
    public void a(int port, c listener) {
        channelListener = listener;
    }

    /** Sets the adapter's clock. */
    public void a(DateTime time, aa<DateTime> callback) {
        clockOffsetMillis = time.getMillis() - System.currentTimeMillis();
        answer(callback, null, time);
    }

    /** Subscribes to a vehicle-data field, sampled every given number of seconds. */
    public void a(String field, int seconds, aa<Void> callback) {
        if (!FIELDS.containsKey(field)) {
            answer(callback, new IllegalArgumentException("Unknown vehicle data field: " + field), null);
            return;
        }
        boolean first = !subscriptions.containsKey(field);
        subscriptions.put(field, seconds);
        if (first) main.postDelayed(() -> sample(field), seconds * 1000L);
        answer(callback, null, null);
    }

    private void sample(String field) {
        Integer seconds = subscriptions.get(field);
        if (seconds == null) return;
        w listener = fieldListeners.get(field);
        if (channelListener != null && listener != null) {
            v event = new v(m.SUBSCRIPTION, new z(FIELDS.get(field), new DateTime(System.currentTimeMillis() + clockOffsetMillis)));
            Runnable call = () -> listener.a(event);
            if (listener.a()) call.run(); else worker.execute(call);
        }
        main.postDelayed(() -> sample(field), seconds * 1000L);
    }

    /** Listens to the events of one vehicle-data field. */
    public void a(String field, w listener) {
        fieldListeners.put(field, listener);
    }

    /** Names of the adapter's ECUs. */
    public void b(aa<Set<String>> callback) {
        answer(callback, null, Collections.unmodifiableSet(new LinkedHashSet<>(ECUS.keySet())));
    }

    /** Names of the ECUs on a bus that report fault codes. */
    public void a(o bus, aa<Set<String>> callback) {
        Set<String> ecus = bus == o.CAN0 ? FAULT_CODE_ECUS_CAN0 : Collections.<String>emptySet();
        answer(callback, null, ecus);
    }

    /** Reads one element of an ECU, such as "VIN". */
    public void a(String ecu, String element, aa<String> callback) {
        Map<String, String> elements = ECUS.get(ecu);
        String value = elements != null ? elements.get(element) : null;
        if (value == null) {
            answer(callback, new IllegalArgumentException("No element " + element + " on ECU " + ecu), null);
        } else {
            answer(callback, null, value);
        }
    }

    /** Raises an alarm for the fault codes of one kind on an ECU, checked every given number of seconds. */
    public void a(o bus, p kind, String ecu, int seconds, aa<Void> callback) throws JSONException {
        answer(callback, null, null);
    }

    /** Listens to fault-code events; this parked vehicle reports none. */
    public void a(r listener) {
    }
}
