package com.solnonia.vtlib.tracking;

import android.app.Service;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.solnonia.hoslib.geodata.GeoFormatter;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.model.impl.Fact;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;
import com.solnonia.vtlib.sensor.GForceMonitor;
import com.solnonia.vtlib.services.TrackingComponent;
import com.solnonia.vtlib.services.VtService;
import com.solnonia.vtlib.util.FactSaver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.joda.time.DateTime;

/**
 * Periodic position reports. Every GPS update interval it listens for a fix until one reaches the
 * desired accuracy or the lock timeout ends the attempt, then saves the best fix as a fact with
 * the extra data the user preferences ask for.
 */
public class TrackingService extends TrackingComponent {

    private static final int MSG_REQUEST_FIX = 1;
    private static final int MSG_LOCK_TIMEOUT = 2;

    /**
     * Screens that show the result of each lock attempt, told on the main thread. Static, so a
     * screen can listen without binding to the service.
     */
    private static final Set<FixListener> fixListeners = new CopyOnWriteArraySet<FixListener>();
    private static volatile PositionFix lastFix = new PositionFix(LocationResult.FirstTime, null);

    private LocationManager locationManager;
    private LocationListener locationListener;
    private GForceMonitor gForceMonitor;

    /**
     * True while location updates are registered for a lock attempt.
     */
    private boolean listening;
    /**
     * The most accurate fix of the current attempt, null until one arrives.
     */
    private Location bestLocation;

    /**
     * The listener hears the latest result at once (FirstTime before any attempt has finished),
     * then every later one. Call on the main thread.
     */
    public static void addFixListener(FixListener listener) {
        fixListeners.add(listener);
        listener.onFix(lastFix);
    }

    public static void removeFixListener(FixListener listener) {
        fixListeners.remove(listener);
    }

    public TrackingService(Service service, HandlerThread thread, IVtAccount account) {
        super(service, thread, account);
        locationListener = new FixUpdateListener(this);
        gForceMonitor = new GForceMonitor(service);
    }

    @Override
    protected void onStart() {
        locationManager = (LocationManager) getService().getSystemService(Context.LOCATION_SERVICE);

        // The monitor reports the largest acceleration since its last register(), so each fact
        // carries the peak of the interval before it.
        if (getUserPrefs().includeAccelerationData()) {
            gForceMonitor.register();
        }

        Toast.makeText(getService(), "Tracking Service Started", Toast.LENGTH_SHORT).show();

        getHandler().sendEmptyMessage(MSG_REQUEST_FIX);
    }

    @Override
    protected void onStop() {
        // Pending attempts and timeouts were already dropped with the handler's messages.
        stopListening();
        gForceMonitor.unregister();

        Toast.makeText(getService(), "Tracking Service Stopped", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REQUEST_FIX:
                requestFix();
                return true;
            case MSG_LOCK_TIMEOUT:
                finishFix(LocationResult.Timeout);
                return true;
            default:
                return false;
        }
    }

    /**
     * Starts one lock attempt. Without location permission the attempt ends at the timeout with
     * no fix, so a fact still records the missing position.
     */
    private void requestFix() {
        IUserPreferences prefs = getUserPrefs();
        bestLocation = null;

        if (PermissionHelper.hasPermission(getService(), Permission.Location)) {
            // Updates are delivered on this component's thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                    locationListener, getHandler().getLooper());
            listening = true;
        }

        getHandler().sendEmptyMessageDelayed(MSG_LOCK_TIMEOUT, prefs.getGpsLockTimeout() * 1000L);
    }

    void handleLocation(Location location) {
        // Updates that arrive after the attempt ended are ignored.
        if (!listening) {
            return;
        }

        if (bestLocation == null || !bestLocation.hasAccuracy()
                || (location.hasAccuracy() && location.getAccuracy() <= bestLocation.getAccuracy())) {
            bestLocation = location;
        }

        if (location.hasAccuracy() && location.getAccuracy() <= getUserPrefs().getGpsDesiredAccuracy()) {
            finishFix(LocationResult.PositionFound);
        }
    }

    /**
     * Ends the current attempt, saves its fact and schedules the next attempt one update interval
     * later.
     */
    private void finishFix(LocationResult result) {
        stopListening();
        getHandler().removeMessages(MSG_LOCK_TIMEOUT);

        PositionFix fix = new PositionFix(result, bestLocation);
        saveFact(fix);

        lastFix = fix;
        new Handler(Looper.getMainLooper()).post(new FixNotice(fixListeners, fix));

        getHandler().sendEmptyMessageDelayed(MSG_REQUEST_FIX, getUserPrefs().getGpsUpdateInterval() * 1000L);
    }

    private void stopListening() {
        if (listening) {
            locationManager.removeUpdates(locationListener);
            listening = false;
        }
    }

    private void saveFact(PositionFix fix) {
        IUserPreferences prefs = getUserPrefs();
        Location location = fix.getLocation();
        final Fact fact;

        if (location == null) {
            // Zero coordinates mark the position invalid (Fact.isInvalidPosition).
            fact = new Fact(getAccount().getAccountName(), prefs.getDeviceType(), 0d, 0d, 0d, 0f, 0f, DateTime.now());
        } else {
            fact = new Fact(getAccount().getAccountName(), prefs.getDeviceType(),
                    location.getLongitude(), location.getLatitude(), location.getAltitude(),
                    location.getSpeed(), location.getBearing(), new DateTime(location.getTime()));

            // A timed-out fix did not reach the desired accuracy.
            if (fix.getStatus() == LocationResult.Timeout) {
                fact.putField("__invalidGPS", "true");
            }

            if (prefs.includeGeocodedLocationData()) {
                fact.putField("__address", GeoFormatter.formatLocation(location.getLatitude(), location.getLongitude()));
            }
        }

        if (fact.isInvalidFact() && prefs.isDiscardInvalidFacts()) {
            return;
        }

        if (prefs.includeBatteryLevelData() && getService() instanceof VtService) {
            double batteryLevel = ((VtService) getService()).getBatteryLevel();
            if (!Double.isNaN(batteryLevel)) {
                fact.putField("batteryLevel", String.valueOf(batteryLevel));
            }
        }

        if (prefs.includeAccelerationData()) {
            fact.putAllFields(gForceMonitor.getSummary());
            // Starts the next interval's peak.
            gForceMonitor.register();
        }

        if (prefs.includeWirelessNetworkData()) {
            WifiManager wifiManager = (WifiManager) getService().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null && info.getBSSID() != null) {
                fact.putField("wifiSsid", info.getSSID());
                fact.putField("wifiBssid", info.getBSSID());
                fact.putField("wifiRssi", String.valueOf(info.getRssi()));
            }
        }

        FactSaver.saveFact(getService(), fact, getAccount());
    }
}
