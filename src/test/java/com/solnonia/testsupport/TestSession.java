package com.solnonia.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.stubserver.StubServer;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.authentication.AuthenticatorActivity;
import com.solnonia.vtlib.eula.EulaActivity;
import com.solnonia.vtlib.sync.syncadapter.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Logs a seed user of the fleet-server stand-in in through the app's own start path: launcher,
 * EULA (accepted by its button), login screen (typed and submitted), settings sync, splash screen.
 * It plays only the host's part: Android starting the activities the app asks for, the sync
 * manager running requested syncs through the app's sync adapter (see {@link #idle()}), and the
 * user's typing, clicks and permission grant; {@link HostAccountManager} and
 * {@link HostContentResolver} are the host's AccountManager and sync queue.
 * After {@link #login} the app is where the start path leaves it; the home screen's Intent is
 * {@link #nextIntent()}.
 */
public final class TestSession {

    public static final String DRIVER = "driver1";
    public static final String DRIVER_PASSWORD = "driver1pass";
    public static final String MANAGER = "manager1";
    public static final String MANAGER_PASSWORD = "manager1pass";

    /** Process-wide singletons of the app that hold a context or session state. */
    private static final String[] SINGLETONS = {
            "com.solnonia.vtlib.app.AccountSessionManager#instance",
            "com.solnonia.vtlib.sync.syncadapter.SyncRequester#instance",
            "com.solnonia.vtlib.sync.syncadapter.SyncService#syncAdapter",
            "com.solnonia.vtlib.permissions.PendingRequestStore#instance",
            "com.solnonia.vtlib.network.RequestManager#instance",
            "com.solnonia.vtlib.vbus.wifidirect.WifiDirectManager#instance",
            "com.solnonia.hvat.db.Database#instance",
            "com.solnonia.hvat.commandalkon.prefs.CommandAlkonPreferences#instance",
            "com.solnonia.hos_integration.tasks.TaskManager#instance",
            "com.google.android.gms.gcm.GcmNetworkManager#instance",
            "android.support.v4.content.LocalBroadcastManager#mInstance",
    };

    /** The app's and its stand-ins' background executors, each a static field or a singleton's field. */
    private static final String[] EXECUTORS = {
            "com.solnonia.vtlib.service_violation.ViolationHosEngine#executor",
            "com.b.a.a_2#worker",
            "com.google.android.gms.gcm.GcmNetworkManager#instance#worker",
    };

    private static final AtomicInteger syncsRunning = new AtomicInteger();
    private static Activity startedLast;
    /** The activities this test started, closed at its end. */
    private static final List<ActivityController<?>> activities = new ArrayList<>();

    private TestSession() {
    }

    public static Account loginDriver() {
        return login(DRIVER, DRIVER_PASSWORD);
    }

    /** Fresh install: stand-in reset, launcher, EULA accepted, user logged in, splash done. */
    public static Account login(String user, String password) {
        return login(user, password, server -> { });
    }

    /** As {@link #login(String, String)}, with the stand-in's data changed after its reset. */
    public static Account login(String user, String password, Consumer<StubServer> data) {
        data.accept(begin());
        launch(null);
        Activity eula = startNext();
        if (!(eula instanceof EulaActivity)) {
            throw new AssertionError("launcher did not show the EULA: " + eula);
        }
        eula.findViewById(ViewIds.acceptBtn).performClick();
        startNext();
        return signIn(user, password);
    }

    /** Co-driver login as the app starts it (StartMainActivity with is_add_account). */
    public static Account addCoDriver(String user, String password) {
        launch(new Intent().putExtra("is_add_account", true));
        return signIn(user, password);
    }

    /** Resets the app's singletons, starts and resets the stand-in, registers the authenticator. */
    public static StubServer begin() {
        // Gson reflects into the host's Bitmap (Asset.image), which holds a java.lang.ref field.
        if (!Object.class.getModule().isOpen("java.lang.ref", TestSession.class.getModule())) {
            throw new IllegalStateException("the test JVM needs --add-opens=java.base/java.lang.ref=ALL-UNNAMED"
                    + " (surefire argLine, or JDK_JAVA_OPTIONS)");
        }
        // Nothing of an earlier test runs on (see end()); what the new process started ends too.
        // Should it not end, the singletons still start afresh, so that the next test does.
        try {
            awaitBackground();
        } finally {
            for (String s : SINGLETONS) {
                try {
                    Field f = Class.forName(s.split("#")[0]).getDeclaredField(s.split("#")[1]);
                    f.setAccessible(true);
                    Object old = f.get(null);
                    if (old instanceof com.solnonia.vtlib.network.RequestManager) {
                        ((com.solnonia.vtlib.network.RequestManager) old).getRequestQueue().stop();
                    }
                    f.set(null, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(s, e);
                }
            }
        }
        // The shared click timer stands far in the past, as in a process started long after boot.
        try {
            Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        HostContentResolver.requests.clear();
        StubServer server = StubServer.start();
        try {
            server.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Android registers the authenticator of the manifest's authenticator service.
        shadowOf(AccountManager.get(app)).addAuthenticator(app.getString(ResourceIds.account_type));
        return server;
    }

    /** Starts the manifest's launcher activity as the home screen does, with extra extras. */
    public static Activity launch(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(intent);
    }

    /** The next activity Intent the app started and nobody has started yet, or null. */
    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the next activity the app asked for (null when none), as Android would. */
    public static Activity startNext() {
        Intent intent = nextIntent();
        return intent == null ? null : start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // As on Android, an activity that finishes in onCreate is neither started nor resumed.
            ActivityController<? extends Activity> controller = build(cls, intent).create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            Activity activity = controller.get();
            startedLast = activity;
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric's controller of a new activity, which the test's end closes if the test does not. */
    public static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        activities.add(controller);
        return controller;
    }

    /**
     * The end of a test, as Android ends the app's process ({@link HostApplication}): while the
     * test's database, accounts and loopers still stand, no further sync starts, the background
     * work under way ends and is delivered to the screens still open, the activities are finished
     * and destroyed, newest first, and what that started ends too, so that no thread of this test
     * writes into the next test's database or accounts.
     */
    static void end() {
        awaitBackground();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isDestroyed()) {
                activity.finish();
                activities.get(i).close();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        activities.clear();
        awaitBackground();
    }

    /**
     * Runs the main looper, without starting requested syncs, until the app's background work has
     * ended: running syncs, AsyncTasks, the Volley queue's requests (with their replies on the
     * main looper), the background loopers (the services' handlers) and executors each past a
     * marker posted behind their work, twice in a row with nothing due on the main looper.
     */
    private static void awaitBackground() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int quiet = 0; quiet < 2; quiet = main.isIdle() ? quiet + 1 : 0) {
            Map<String, Future<?>> markers = new HashMap<>();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                FutureTask<Void> marker = new FutureTask<>(() -> { }, null);
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && new Handler(looper).post(marker)) {
                    markers.put(looper.getThread().getName() + "#" + looper.getThread().getId(), marker);
                }
            }
            for (String e : EXECUTORS) {
                ExecutorService executor = (ExecutorService) field(e);
                if (executor != null) {
                    markers.put(e, executor.submit(() -> { }));
                }
            }
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            waitFor(() -> markers.values().stream().allMatch(Future::isDone) && syncsRunning.get() == 0
                    && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && volleyIdle(), () -> {
                main.idle();
                HostContentResolver.requests.clear();
            }, () -> "background work did not end: syncs " + syncsRunning.get() + ", AsyncTasks " + tasks.getActiveCount()
                    + ", Volley idle " + volleyIdle() + ", busy " + markers.entrySet().stream()
                    .filter(m -> !m.getValue().isDone()).map(Map.Entry::getKey).collect(Collectors.toList()));
        }
    }

    /** Whether every request of the app's Volley queue has finished (its reply delivered). */
    private static boolean volleyIdle() {
        Collection<?> requests = (Collection<?>) field("com.solnonia.vtlib.network.RequestManager#instance#requestQueue#mCurrentRequests");
        if (requests == null) {
            return true;
        }
        synchronized (requests) {
            return requests.isEmpty();
        }
    }

    /** The value of a static field, or of fields after it ("Class#static#field"); null along the way stays null. */
    private static Object field(String path) {
        String[] names = path.split("#");
        try {
            Object value = field(Class.forName(names[0]), null, names[1]);
            for (int i = 2; i < names.length && value != null; i++) {
                value = field(value, names[i]);
            }
            return value;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(path, e);
        }
    }

    private static Object field(Object owner, String name) {
        try {
            return field(owner.getClass(), owner, name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    private static Object field(Class<?> cls, Object owner, String name) throws ReflectiveOperationException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Starts the login screen the app's addAccount asked for (HostAccountManager had the
     * authenticator return it); the user grants the permissions the screen asks for.
     */
    public static AuthenticatorActivity openLoginScreen() {
        Activity activity = startNext();
        if (!(activity instanceof AuthenticatorActivity)) {
            throw new AssertionError("no login screen: " + activity);
        }
        grantRequestedPermissions(activity);
        return (AuthenticatorActivity) activity;
    }

    /** The user grants all the screen last asked for (nothing when it asked for nothing). */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Android's result dispatch ends the request in flight first; a later request would
            // otherwise be answered at once with empty arrays.
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    /** The user presses a button of the alert dialog (platform or support library) the fragment shows. */
    public static void press(DialogFragment dialog, int which) {
        Dialog shown = dialog.getDialog();
        (shown instanceof AlertDialog ? ((AlertDialog) shown).getButton(which)
                : ((android.app.AlertDialog) shown).getButton(which)).performClick();
        idle();
    }

    /** The user draws a stroke on the signature screen's pad and presses its Done button. */
    public static void sign(Activity signatureScreen) {
        View pad = signatureScreen.findViewById(ViewIds.signaturePad);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 6, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 170, 80, 0));
        signatureScreen.findViewById(ViewIds.signatureDoneBtn).performClick();
    }

    /** Types the user id and password and presses login; waits for the screen's answer. */
    public static void submitLogin(AuthenticatorActivity activity, String user, String password) {
        // Typing into a field clears its error message, as on a device.
        for (int id : new int[]{ViewIds.accountNameEt, ViewIds.passwordEt}) {
            ((EditText) activity.findViewById(id)).setError(null);
        }
        ((EditText) activity.findViewById(ViewIds.accountNameEt)).setText(user);
        ((EditText) activity.findViewById(ViewIds.passwordEt)).setText(password);
        String toast = ShadowToast.getTextOfLatestToast();
        activity.findViewById(ViewIds.loginBtn).performClick();
        idleUntil(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != toast
                || activity.getFragmentManager().findFragmentByTag("LoginFailedDialog") != null
                || activity.getFragmentManager().findFragmentByTag("AppVersionTooOldDialog") != null
                || ((EditText) activity.findViewById(ViewIds.accountNameEt)).getError() != null
                || ((EditText) activity.findViewById(ViewIds.passwordEt)).getError() != null);
    }

    /** Login screen, settings sync and splash screen, from a StartMainActivity asking for an account. */
    private static Account signIn(String user, String password) {
        Activity splash = signInToSplash(user, password);
        if (!splash.isFinishing()) {
            throw new AssertionError("the splash screen refused the session");
        }
        return AccountUtils.findAccount(RuntimeEnvironment.getApplication(), user);
    }

    /**
     * From the StartMainActivity just started (asking for an account): logs in on the login
     * screen, waits for the settings sync, and returns the splash screen once it has finished or
     * shows its error message.
     */
    public static Activity signInToSplash(String user, String password) {
        Activity startMain = startedLast;
        AuthenticatorActivity login = openLoginScreen();
        submitLogin(login, user, password);
        if (!login.isFinishing()) {
            throw new AssertionError("login refused: " + ShadowToast.getTextOfLatestToast());
        }
        idleUntil(startMain::isFinishing);
        Activity splash = startNext();
        if (splash == null) {
            throw new AssertionError("no splash screen after login");
        }
        idleUntil(() -> splash.isFinishing() || splash.getFragmentManager().findFragmentByTag("messageDialogTag") != null);
        return splash;
    }

    /**
     * Runs the main looper's due work and, as the system's sync manager does, the next requested
     * sync through the app's sync adapter when none is running (the adapter runs one at a time).
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (syncsRunning.get() == 0 && !HostContentResolver.requests.isEmpty()) {
            runSync(HostContentResolver.requests.poll());
        }
    }

    private static void runSync(Object[] request) {
        SyncService service = Robolectric.setupService(SyncService.class);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        syncsRunning.incrementAndGet();
        // The sync manager is the system; the adapter's binder admits no other caller.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            adapter.startSync(new ISyncContext.Stub() {
                @Override public void sendHeartbeat() { }
                @Override public void onFinished(SyncResult result) {
                    if (result.syncAlreadyInProgress) {
                        // The previous sync's thread is still winding down: the request waits.
                        HostContentResolver.requests.addFirst(request);
                    }
                    syncsRunning.decrementAndGet();
                }
            }, (String) request[1], (Account) request[0], (Bundle) request[2]);
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            ShadowBinder.setCallingUid(Process.myUid());
        }
    }

    /** Idles (main looper and host syncs) until the condition holds and no sync runs; 60 s at most. */
    public static void idleUntil(BooleanSupplier condition) {
        waitFor(() -> condition.getAsBoolean() && syncsRunning.get() == 0 && HostContentResolver.requests.isEmpty(),
                TestSession::idle, () -> "timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Runs the step until the condition holds; 60 s at most, then fails with the failure's text. */
    private static void waitFor(BooleanSupplier condition, Runnable step, Supplier<String> failure) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            step.run();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure.get());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
