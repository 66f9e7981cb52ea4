package com.solnonia.vtlib.vbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.testsupport.ServiceSession;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.vbus.service.VbusAdapterType;
import com.solnonia.vtlib.vbus.service.VbusService;
import com.solnonia.vtlib.vbus.service.VbusServiceDebugActivity;

import org.joda.time.DateTimeUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part around the vehicle-adapter service: starting the service the settings page
 * starts (and binding it for the screens that bind it), and the passing of device time for the
 * service's own thread.
 */
final class VbusHost {

    final Application app = RuntimeEnvironment.getApplication();
    final IVtAccount account;
    final ServiceController<VbusService> service;
    private Duration offset = Duration.ZERO;
    /** Activities the app asked Android to start, not started yet. */
    private final List<Intent> asked = new ArrayList<>();
    /** Activities started and not finished. */
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    private VbusHost(IVtAccount account, ServiceController<VbusService> service) {
        this.account = account;
        this.service = service;
    }

    /** The adapter type chosen and enabled as on the settings page, then the service Android starts. */
    static VbusHost start(VbusAdapterType type) {
        Application app = RuntimeEnvironment.getApplication();
        // The device plays whatever sound the app asks for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        DateTimeUtils.setCurrentMillisSystem();
        AppPreferences.setVbusDevice(app, type);
        AppPreferences.setVbusDeviceEnabled(app, true);
        return create();
    }

    /** The app stopped the service and started it again (for another account): Android does so. */
    VbusHost restart() {
        boolean started = false;
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            started |= VbusService.class.getName().equals(next.getComponent().getClassName());
        }
        if (!started) {
            throw new AssertionError("the app did not start the vehicle-adapter service again");
        }
        service.destroy();
        VbusHost next = create();
        next.offset = offset;
        next.asked.addAll(asked);
        next.shown.addAll(shown);
        return next;
    }

    private static VbusHost create() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<VbusService> service = Robolectric.buildService(VbusService.class).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VbusService.class),
                service.get().onBind(new Intent(app, VbusService.class)));
        VbusHost host = new VbusHost(AccountSessionManager.getInstance(app).getBackgroundServiceAccount(), service);
        host.settle();
        return host;
    }

    /** Device time runs on by the given span in steps; the service's thread and the main looper catch up after each. */
    void run(Duration span, Duration step) {
        for (Duration done = Duration.ZERO; done.compareTo(span) < 0; done = done.plus(step)) {
            advance(step);
        }
    }

    /** The device clock, both the one handlers wait on and the wall clock the app reads, runs on. */
    private void advance(Duration step) {
        ShadowSystemClock.advanceBy(step);
        offset = offset.plus(step);
        DateTimeUtils.setCurrentMillisOffset(offset.toMillis());
        settle();
    }

    /** Runs device time on a second at a time until the condition holds (at most the given span). */
    void runUntil(BooleanSupplier condition, Duration most) {
        for (Duration done = Duration.ZERO; !condition.getAsBoolean(); done = done.plusSeconds(1)) {
            if (done.compareTo(most) > 0) {
                throw new AssertionError("condition not reached in " + most);
            }
            advance(Duration.ofSeconds(1));
        }
    }

    /** Lets the service's thread and the main looper run what is due (and the syncs they ask for). */
    void settle() {
        Looper monitor = monitorLooper();
        if (monitor != null) {
            shadowOf(monitor).idle();
        }
        TestSession.idle();
        if (monitor != null) {
            shadowOf(monitor).idle();
        }
        drain();
        // Android takes a finished activity down.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(shown)) {
            if (screen.get().isFinishing()) {
                shown.remove(screen);
                screen.pause().stop().destroy();
            }
        }
    }

    /** The looper of the thread the service's monitor polls the adapter on. */
    private Looper monitorLooper() {
        HandlerThread thread = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "monitor"), "thread");
        return thread.isAlive() ? thread.getLooper() : null;
    }

    /** The account's duty records of these types, oldest first. */
    List<EventType> events(EventType... types) {
        List<EventType> wanted = List.of(types);
        List<EventType> found = new ArrayList<>();
        for (IDriverHistory h : new DriverHistoryProvider(app).findAllForUser(account.getUserPrefs().getUserId())) {
            if (wanted.contains(h.getEventType())) {
                found.add(h.getEventType());
            }
        }
        return found;
    }

    /** Opens a screen as its button elsewhere in the app does. */
    Activity open(Class<? extends Activity> type) {
        asked.add(new Intent(app, type));
        return startAsked(type);
    }

    /** The app's request for an activity of this class not started yet, or null. */
    Intent asked(Class<? extends Activity> type) {
        drain();
        return ServiceSession.find(asked, type);
    }

    /** Takes the app's new requests to start activities. */
    private void drain() {
        asked.addAll(ServiceSession.startedActivities());
    }

    /** The request the app made of another app by this action, taken off the list. */
    Intent takeAsked(String action) {
        settle();
        for (Intent intent : asked) {
            if (action.equals(intent.getAction())) {
                asked.remove(intent);
                return intent;
            }
        }
        throw new AssertionError("not asked for: " + action + " in " + asked);
    }

    /** Starts, as Android would, the activity of this class the app asked for. */
    Activity startAsked(Class<? extends Activity> type) {
        settle();
        Intent intent = ServiceSession.find(asked, type);
        if (intent == null) {
            throw new AssertionError("not asked for: " + type.getSimpleName() + " in " + asked);
        }
        asked.remove(intent);
        ActivityController<? extends Activity> screen = TestSession.build(type, intent).create();
        // As on Android, an activity that finishes in onCreate is neither started nor resumed.
        if (!screen.get().isFinishing()) {
            screen.start().postCreate(null).resume().visible();
            shown.add(screen);
        }
        settle();
        return screen.get();
    }

    /** The status notification the service keeps, opened as the user taps it. */
    Activity tapNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification status = shadowOf(nm).getNotification(17);
        asked.add(shadowOf(status.contentIntent).getSavedIntent());
        return startAsked(VbusServiceDebugActivity.class);
    }

    /** The status line of the service's notification. */
    String status() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification status = shadowOf(nm).getNotification(17);
        return status == null ? null : String.valueOf(status.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** A value the debug screen shows, by its field name. */
    static String shown(Activity debug, String field) {
        ViewGroup rows = (ViewGroup) debug.findViewById(ViewIds.fieldContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(ViewIds.fieldName)).getText().toString().equals(field + ":")) {
                return ((TextView) row.findViewById(ViewIds.fieldValue)).getText().toString();
            }
        }
        return null;
    }

    /** Whether the engine-sync malfunction of the vehicle is open. */
    boolean engineSyncMalfunction() {
        return new EldMalfunctionProvider(app).hasOpenOfType(AppPreferences.getVehicleAssetId(app), EventType.SyncWithEngineFail);
    }

    void stop() {
        service.destroy();
        DateTimeUtils.setCurrentMillisSystem();
        AppPreferences.setVbusDeviceEnabled(app, false);
    }
}
