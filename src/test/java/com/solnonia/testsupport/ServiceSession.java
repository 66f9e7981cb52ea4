package com.solnonia.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.positioning.PositioningService;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.services.VtService;
import com.solnonia.vtlib.vbus.service.VbusAdapterType;
import com.solnonia.vtlib.vbus.service.VbusMonitor;
import com.solnonia.vtlib.vbus.service.VbusService;

import org.joda.time.DateTimeUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The driver logged in (TestSession) with the background service the login starts running, and
 * optionally the simulator vehicle adapter enabled as its settings screen enables it. Plays the
 * host's part: the sticky battery broadcast, the location grant, a roomy data partition, sounds,
 * running the services the app starts or binds, GPS fixes and the passing of time.
 */
public final class ServiceSession {

    public final Application app = RuntimeEnvironment.getApplication();
    public IVtAccount account;
    public ServiceController<VtService> service;
    private ServiceController<VbusService> vbus;
    private long offset;

    private ServiceSession() {
    }

    public static ServiceSession start(boolean simulator) {
        return start(simulator, prefs -> { });
    }

    /** As start, with the driver's settings changed after the login, before the service runs. */
    public static ServiceSession start(boolean simulator, Consumer<IUserPreferences> settings) {
        ServiceSession s = new ServiceSession();
        freshProcess();
        // The device plays whatever sound the app asks for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        s.battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
        shadowOf(s.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
        TestSession.loginDriver();
        // The home screen the login opens is not needed here.
        TestSession.nextIntent();
        s.account = AccountSessionManager.getInstance(s.app).getBackgroundServiceAccount();
        Intent started = shadowOf(s.app).getNextStartedService();
        if (started == null || !VtService.class.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("the login started no background service: " + started);
        }
        settings.accept(s.account.getUserPrefs());
        if (simulator) {
            AppPreferences.setVbusDevice(s.app, VbusAdapterType.SIMULATOR);
            AppPreferences.setVbusDeviceEnabled(s.app, true);
            s.startVehicle();
        }
        s.service = Robolectric.buildService(VtService.class, started).create().startCommand(0, 1);
        // Tracking and positioning both listen for GPS once the service has started them.
        TestSession.idleUntil(() -> s.gps().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size() >= 2);
        return s;
    }

    /** What an earlier test left in the app's process-wide state is gone, as in a new process. */
    private static void freshProcess() {
        try {
            set(PositioningService.class, "lastLocation", null);
            set(PositioningService.class, "accumulatedDistanceKm", 0d);
            set(PositioningService.class, "malfunctionResult", false);
            set(VbusMonitor.class, "latestData", new VbusData());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> cls, String field, Object value) throws ReflectiveOperationException {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The sticky battery broadcast Android keeps, at this level (percent) and status. */
    public void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /** A GPS fix at the current time, 10 m accurate, once the app listens for fixes. */
    public void fix(double latitude, double longitude) {
        ShadowLocationManager gps = gps();
        TestSession.idleUntil(() -> !gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
    }

    public ShadowLocationManager gps() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /** Idles, letting the device clock run on a second at a time, until the condition holds. */
    public void idleUntil(BooleanSupplier condition) {
        TestSession.idleUntil(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return false;
        });
    }

    /** The vehicle adapter's service runs and has sent its first sample. */
    public void startVehicle() {
        vbus = Robolectric.buildService(VbusService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VbusService.class),
                vbus.get().onBind(new Intent(app, VbusService.class)));
        VbusData before = VbusMonitor.getLatestData();
        idleUntil(() -> VbusMonitor.getLatestData() != before);
    }

    /** The vehicle adapter goes away, as when the truck's adapter is unplugged. */
    public void stopVehicle() {
        vbus.destroy();
        vbus = null;
    }

    /**
     * Time passes: the app's clock and the device clock move on together, then the background
     * service does what fell due.
     */
    public void pass(org.joda.time.Duration time) {
        // What is under way (syncs the app asked for) finishes first, at the present time.
        TestSession.idleUntil(() -> true);
        offset += time.getMillis();
        DateTimeUtils.setCurrentMillisOffset(offset);
        ShadowSystemClock.advanceBy(Duration.ofMillis(time.getMillis()));
        idleService();
    }

    /**
     * Idles (main looper and syncs) until the background service's thread has done what is due:
     * a marker posted behind it has run. The main looper keeps running meanwhile, as the service
     * may wait for it (network replies are delivered there).
     */
    public void idleService() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals(PositioningService.class.getSimpleName()) && looper.getThread().isAlive()) {
                AtomicBoolean done = new AtomicBoolean();
                new Handler(looper).post(() -> done.set(true));
                TestSession.idleUntil(done::get);
            }
        }
        TestSession.idleUntil(() -> true);
    }

    /** The activities the app has asked to start since the last call, by their Intents. */
    public static List<Intent> startedActivities() {
        List<Intent> intents = new ArrayList<>();
        for (Intent i = TestSession.nextIntent(); i != null; i = TestSession.nextIntent()) {
            intents.add(i);
        }
        return intents;
    }

    /** The first of the started activities of this class, or null. */
    public static Intent find(List<Intent> intents, Class<?> activity) {
        for (Intent i : intents) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                return i;
            }
        }
        return null;
    }

    public void stop() {
        service.destroy();
        if (vbus != null) {
            stopVehicle();
        }
        AppPreferences.setVbusDeviceEnabled(app, false);
        DateTimeUtils.setCurrentMillisSystem();
    }
}
