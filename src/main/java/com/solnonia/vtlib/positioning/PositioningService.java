/*
 * Tracks the vehicle's GPS fix and vbus odometer, runs position malfunction checks, and builds
 * PositionData snapshots for callers. onStart chooses the timing set, seeds the state, starts
 * location updates through the handler and binds VbusService. handleLocation and handleVbusData
 * update the shared state from fixes and vbus readings, and MalfunctionCheckRunnable reruns the
 * check every postDelay. State lives in static fields, partly guarded by lock, so the static
 * buildPosition can read it.
 */
package com.solnonia.vtlib.positioning;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.widget.Toast;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.geodata.GeoFormatter;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.malfunction.MalTimeCheck;
import com.solnonia.vtlib.malfunction.PositionMalfunction;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.services.TrackingComponent;
import com.solnonia.vtlib.vbus.service.VbusDataListener;
import com.solnonia.vtlib.vbus.service.VbusMonitor;
import com.solnonia.vtlib.vbus.service.VbusService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class PositioningService extends TrackingComponent {
	
	private static final String TAG = PositioningService.class.getSimpleName();
	
	/**
	 * Guards the fields buildPosition reads together, so its snapshot is consistent with the
	 * writes in handleLocation and handleVbusData.
	 */
	private static final Object lock = new Object();
	
	/**
	 * Fast values apply in debug mode and slow values otherwise; only postDelay and
	 * malfunctionWindow differ between the two sets.
	 */
	private static final Duration fastUpdateInterval = Duration.standardSeconds(30);
	private static final Duration fastPostDelay = Duration.standardSeconds(10);
	private static final Duration fastMalfunctionWindow = Duration.standardMinutes(2);
	private static final Duration fastStopDelay = Duration.standardMinutes(10);
	
	private static final Duration slowUpdateInterval = Duration.standardSeconds(30);
	private static final Duration slowPostDelay = Duration.standardSeconds(120);
	private static final Duration slowMalfunctionWindow = Duration.standardMinutes(60);
	private static final Duration slowStopDelay = Duration.standardMinutes(10);

	/**
	 * Set by useFastSettings or useSlowSettings in onStart and on preference changes; the
	 * package-visible ones are read by MalfunctionCheckRunnable.
	 */
	private static Duration updateInterval;
	static Duration postDelay;
	static Duration malfunctionWindow;
	private static Duration stopDelay;
	static double distanceThresholdKm;	
	
	private static volatile Location lastLocation;
	/**
	 * Odometer distance since the last location fix, not a running total; buildPosition reports it
	 * as the position's odometer value.
	 */
	private static volatile double accumulatedDistanceKm;
	/**
	 * Odometer reading at the last location fix, the base that distances are measured from.
	 */
	static volatile double lastOdometerKm;
	static volatile DateTime lastLocationTime;
	static volatile boolean malfunctionResult;
	
    private static volatile VbusData lastVbusData;
    
    private LocationManager locationManager;
    
    private ServiceConnection serviceConnection;
    private LocationListener locationListener;
	boolean bound;
	private boolean bindRequested;
	VbusService vbusService;
	VbusDataListener vbusListener;
	
	Runnable locationPollRunnable;

	
	public PositioningService(Service service, HandlerThread thread, IVtAccount account) {
		super(service, thread, account);
		serviceConnection = new VbusServiceConnection(this);
		locationListener = new LocationUpdateListener(this);
		vbusListener = new VbusUpdateListener(this);
		
		locationPollRunnable = new MalfunctionCheckRunnable(this);
	}

	@Override
	protected void onStart() {
		
		if(AppPreferences.isDebug(getService())) {
			useFastSettings();
		} else {
			useSlowSettings();
		}
		
		// Seeding the fix time and the odometer base makes the first checks measure from service
		// start; with no odometer reading the base is 0.
		lastLocationTime = DateTime.now();
		lastVbusData = VbusMonitor.getLatestData();
		lastOdometerKm = lastVbusData == null || lastVbusData.getOdometerKm() == null ? 0 : lastVbusData.getOdometerKm();
		
        Toast.makeText(getService(), "ELD Positioning Service Started", Toast.LENGTH_LONG).show();
                
        locationManager = (LocationManager) getService().getSystemService(Context.LOCATION_SERVICE);
        // Reading the last known fix requires location permission; without it, lastLocation keeps
        // its previous value.
        if(PermissionHelper.hasPermission(getService(), Permission.Location)) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        // Posting runs the location request on the handler's thread, whose looper then delivers
        // the listener callbacks.
        getHandler().post(new StartUpdatesRunnable(this));
        bindVbusService();
	}

	@Override
	protected void onStop() {
		// Removing the handler callbacks also cancels a pending malfunction check.
		stopLocationUpdates();
		unbindVbusService();
		
        Toast.makeText(getService(), "ELD Position Service Stopped", Toast.LENGTH_LONG).show();
	}
	
	private void useFastSettings() {
		updateInterval = fastUpdateInterval;
		postDelay = fastPostDelay;
		malfunctionWindow = fastMalfunctionWindow;
		stopDelay = fastStopDelay;
		
		// 5 miles in kilometers
		distanceThresholdKm = 8.04672;
	}
	
	private void useSlowSettings() {
		updateInterval = slowUpdateInterval;
		postDelay = slowPostDelay;
		malfunctionWindow = slowMalfunctionWindow;
		stopDelay = slowStopDelay;
		
		// 5 miles in kilometers
		distanceThresholdKm = 8.04672;
	}
	
	/**
	 * Each start reschedules MalfunctionCheckRunnable after postDelay, so the check repeats. A
	 * minimum distance of 0 means fixes are limited by time only, at updateInterval. Without
	 * location permission, only the check is scheduled.
	 */
	final void startLocationUpdates() {
		getHandler().postDelayed(locationPollRunnable, postDelay.getMillis());
	    if (PermissionHelper.hasPermission(getService(), Permission.Location)) {
	        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateInterval.getMillis(), 0, locationListener);
        }
	}
	
	/**
	 * Updates are removed only when permission is held, matching the guard used when requesting
	 * them.
	 */
	final void stopLocationUpdates() {
		getHandler().removeCallbacks(locationPollRunnable);
		if(PermissionHelper.hasPermission(getService(), Permission.Location)) {
			locationManager.removeUpdates(locationListener);
		}
	}
	
	/**
	 * Flags of 0 omit BIND_AUTO_CREATE, so binding never creates VbusService itself. bindRequested
	 * records whether the system accepted the bind.
	 */
	private void bindVbusService() {
		if(!bound && !bindRequested && AppPreferences.isVbusDeviceEnabled(getService())) {
			Intent intent = new Intent(getService(), VbusService.class);
			bindRequested = getService().bindService(intent, serviceConnection, 0);
		}
	}
	
	/**
	 * The listener is removed only while connected, but unbindService is called whenever a bind
	 * was accepted, even after onServiceDisconnected has cleared bound.
	 */
	private void unbindVbusService() {
		if(bound || bindRequested) {
			if(bound) {
				vbusService.removeListener(vbusListener);
			}
			getService().unbindService(serviceConnection);
			bound = false;
			bindRequested = false;
		}
	}
	
	/**
	 * Reads the three guarded fields as one snapshot, then picks the result in priority order. An
	 * open MalPos record for the vehicle gives the 1002.0 pair; otherwise a malfunction result or
	 * a missing fix gives the 1000.0 pair. Both are flagged true with an empty address. Otherwise
	 * the real fix is returned with a formatted address and the flag false.
	 */
	public static PositionData buildPosition(IUserPreferences userPreferences) {
		
		final Location location;
		final double odometerKm;
		final boolean isMalfunction;
		
		synchronized(lock) {
			location = lastLocation;
			odometerKm = accumulatedDistanceKm;
			isMalfunction = malfunctionResult;
		}

        VtApplication app = VtApplication.getInstance();
        Long vehicleAssetId = AppPreferences.getVehicleAssetId(app);

        EldMalfunctionProvider malfunctionProvider = new EldMalfunctionProvider(app);
        // Without a vehicle asset id, no MalPos lookup is made.
        boolean isMalPos = vehicleAssetId != null && malfunctionProvider.hasOpenOfType(vehicleAssetId, EventType.MalPos);

		final PositionData position;
		
		if(isMalPos) {
			position = new PositionData(1002.0, 1002.0, "", odometerKm, true); 
		}
		else if(isMalfunction || location == null) {
			position = new PositionData(1000.0, 1000.0, "", odometerKm, true);
		} 
		else {
			
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			
			// Personal conveyance keeps one decimal. Locale.US guarantees a '.' separator so
			// Double.valueOf can parse the text; e.g. 45.5237 and -122.6762 become 45.5 and
			// -122.7.
			if(userPreferences.isPersonalConveyance()) {
				DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
				latitude = Double.valueOf(df.format(latitude));
				longitude = Double.valueOf(df.format(longitude));
			}
			
			String address = GeoFormatter.formatLocation(latitude, longitude);
			position = new PositionData(latitude, longitude, address, odometerKm, false);
		}
		
		return position;
	}
	
	/**
	 * Under the lock, it records the fix time and the fix. When odometer data exists, it sets the
	 * distance to the change since the previous fix and moves the base forward; e.g. a base of
	 * 1000 and a reading of 1004 give 4 km and a new base of 1004. The position check then runs
	 * with that distance and time.
	 */
	void handleLocation(Location location) {
		
		// Runs a malfunction check on every location update
		MalTimeCheck malTimeCheck = new MalTimeCheck(getAccount(), location, stopDelay);
		malTimeCheck.runCheck();
		
		DateTime now = DateTime.now();
		
		synchronized(lock) {
			VbusData vbusData = lastVbusData;
			
			lastLocationTime = now;
			
			if(vbusData != null && vbusData.getOdometerKm() != null) {
				accumulatedDistanceKm = vbusData.getOdometerKm() - lastOdometerKm;
				lastOdometerKm = vbusData.getOdometerKm();
			}
			
			lastLocation = location;
		}
		
		final PositionMalfunction mal = new PositionMalfunction(getAccount(), distanceThresholdKm, malfunctionWindow, accumulatedDistanceKm, lastLocationTime);
		malfunctionResult = mal.runCheck();
	}
	
	/**
	 * Keeps the latest vbus reading and recomputes the distance since the last fix without moving
	 * the base, so the distance grows between fixes. For example, a base of 1004 then readings of
	 * 1005 and 1007 give 1 then 3 km. The check runs against the last fix time.
	 */
	void handleVbusData(VbusData vbusData) {
		final DateTime locationTime;
		synchronized(lock) {
			lastVbusData = vbusData;
			locationTime = lastLocationTime;
			if(vbusData != null && vbusData.getOdometerKm() != null) {
				accumulatedDistanceKm = vbusData.getOdometerKm() - lastOdometerKm;
			}
		}
		final PositionMalfunction mal = new PositionMalfunction(getAccount(), distanceThresholdKm, malfunctionWindow, accumulatedDistanceKm, locationTime);
		malfunctionResult = mal.runCheck();
	}

	/**
	 * A debug change swaps the timing set, and the new postDelay applies from the next
	 * startLocationUpdates. A vbus-enabled change binds or unbinds VbusService. Other keys are
	 * ignored.
	 */
	@Override
	public void onPreferenceChanged(SharedPreferences prefs, String key) {
		
		Resources res = getService().getResources();
		
		if (key.equals(res.getString(R.string.preference_debug_key))) {
			boolean debugMode = prefs.getBoolean(key, false);
			if (debugMode) {
				useFastSettings();
			} else {
				useSlowSettings();
			}
		}
		else if(key.equals(res.getString(R.string.preference_vbus_device_enabled_key))) {
			if(prefs.getBoolean(key,  false)) {
				bindVbusService();
			} else {
				unbindVbusService();
			}
		}
	}
	
}
