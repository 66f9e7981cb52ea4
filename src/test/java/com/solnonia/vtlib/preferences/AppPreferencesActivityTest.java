/*
 * Robolectric tests that walk the settings screen after login, covering the header list shown for
 * a driver, for a co-driver without background services and for a non-driver user, and what each
 * page saves or locks. Each test logs in through the login helper, which drains the home-screen
 * intent and the started services. After that, nextIntent and getNextStartedService only see what
 * settings starts. open builds, sets up and idles the activity, and openPage taps a header by its
 * title. fragment then finds that page's fragment in the activity's fragment manager, and leave
 * presses back and runs the activity down to destroy. The vehicle-bus page test imports these
 * static helpers too.
 */
package com.solnonia.vtlib.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPreferences;
import com.solnonia.hvat.commandalkon.state.CommandAlkonState;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.ServiceSession;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.SolnoniaReAuthenticateDialog;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.crash.CrashHandler;
import com.solnonia.vtlib.dialogs.LogoutDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.password.ChangePasswordDialog;
import com.solnonia.vtlib.provider.DriverHistoryTable;
import com.solnonia.vtlib.service_eldmalfunction.EldMalfunctionReviewActivity;
import com.solnonia.vtlib.util.AccountProperties;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The settings screen and its pages, opened as the user opens them after logging in. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesActivityTest {

    @Test
    public void screenListsHeadersByRoleAndLogsOutBehindCommandAlkonGate() {
        login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD);
        // open returns the controller; get hands back the already set-up activity.
        AppPreferencesActivity settings = open(settingsIntent()).get();
        // A driver with logs gets the driver page; the first driver is the background-service
        // account, which gets GPS and vehicle data.
        assertEquals(List.of("Driver and carrier", "Device", "GPS", "Vehicle data settings", "Debugging", "Communications",
                "Version 1.0"), headers(settings));
        // A co-driver that does not run the background services sees neither.
        active().setBackgroundServiceAccount(false);
        // A fresh settings instance is opened because the header list is built when the screen is
        // created; the first instance keeps the longer list.
        assertEquals(List.of("Driver and carrier", "Device", "Debugging", "Communications", "Version 1.0"),
                headers(open(settingsIntent()).get()));
        // Restores the flag so the logout below runs for the background-service account again.
        active().setBackgroundServiceAccount(true);

        // Command Alkon enabled and a work order held: logout is refused.
        active().getUserPrefs().setShowCommandAlkonActivity(true);
        CommandAlkonPreferences.getInstance(app()).setState(CommandAlkonState.TJB);
        settings.findViewById(ViewIds.prefLogoutBtn).performClick();
        TestSession.idle();
        // A refusal shows a message dialog in place of the logout dialog, so the two lookups tell
        // the cases apart.
        assertNotNull(fragment(settings, MessageDialogFragment.class));
        assertNull(fragment(settings, LogoutDialogFragment.class));

        // Back in the yard the logout dialog opens; confirming syncs, logs out and closes settings.
        fragment(settings, MessageDialogFragment.class).dismiss();
        CommandAlkonPreferences.getInstance(app()).setState(CommandAlkonState.ISV);
        settings.findViewById(ViewIds.prefLogoutBtn).performClick();
        TestSession.idle();
        ((android.support.v7.app.AlertDialog) fragment(settings, LogoutDialogFragment.class).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sync and logout finish asynchronously; the screen finishing marks that they are
        // done.
        TestSession.idleUntil(settings::isFinishing);
        Intent splash = TestSession.nextIntent();
        // The splash intent must carry launch type 2; the default of 0 makes a missing extra fail,
        // and the logged-out list must hold the driver's account first.
        assertEquals(2, splash.getIntExtra("launch_type", 0));
        assertEquals(TestSession.DRIVER, ((Account) splash.getParcelableArrayListExtra("accounts_logged_out").get(0)).name);
    }

    @Test
    public void driverPageSavesStartHourWithRemarkAndKeepsCarrierLockedForDriver() {
        login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD);
        IVtAccount account = active();
        // Keeps the current HOS algorithm instance so the engine rerun can be recognised later by
        // a different instance.
        IHosAlgorithm before = account.getHosAlg();
        ActivityController<AppPreferencesActivity> page = open(settingsIntent());
        HosPreferenceFragment hos = fragment(openPage(page.get(), "Driver and carrier"), HosPreferenceFragment.class);

        // Carrier and main office are the account admin's.
        assertFalse(text(hos, ViewIds.settingsCarrierNameET).isEnabled());
        assertFalse(text(hos, ViewIds.settingsMainOfficeCityET).isEnabled());
        assertEquals("Stand-in Freight", text(hos, ViewIds.settingsCarrierNameET).getText().toString());
        assertTrue(text(hos, ViewIds.settingsDriverFirstNameET).isEnabled());

        // The carrier field is disabled, so this edit must not be saved, while the first-name edit
        // must.
        text(hos, ViewIds.settingsCarrierNameET).setText("Other Freight");
        text(hos, ViewIds.settingsDriverFirstNameET).setText("Danny");
        ((Spinner) hos.getView().findViewById(ViewIds.spinnerStartHourOfDay)).setSelection(5);
        // The page saves when it is left, so every check on stored values comes after leave.
        leave(page);

        assertEquals("Danny", account.getUserPrefs().getDriverFirstName());
        assertEquals(5, account.getUserPrefs().getStartTimeOfDay().getHourOfDay());
        assertEquals("Stand-in Freight", AccountProperties.getCarrier(app()));
        // Exactly one driver-history row must carry the start-time remark, so the change is logged
        // once, not per save.
        try (Cursor c = app().getContentResolver().query(DriverHistoryTable.driverHistoryUri, null,
                "note = ?", new String[]{"New Start Time Of Day: 5AM"}, null)) {
            assertEquals(1, c.getCount());
        }
        // The engine runs again with the new start of day.
        TestSession.idleUntil(() -> account.getHosAlg() != before
                && account.getHosAlg().toStartOfDayDateTime(DateTime.now()).getHourOfDay() == 5);
        // The server's user-preference records are joined and searched for the new start time
        // written as 05:00:00.000.
        assertTrue(String.join("\n", server().records("api_user_preference")).contains("05:00:00.000"));
    }

    @Test
    public void userPageShowsAccountAndChangesPassword() {
        // The manager has no driver logs, so the list opens with the User header instead of the
        // driver page.
        login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD);
        AppPreferencesActivity settings = open(settingsIntent()).get();
        // A user without driver logs gets the user page; as the only account it runs the
        // background services.
        assertEquals(List.of("User", "Device", "GPS", "Vehicle data settings", "Debugging", "Communications",
                "Version 1.0"), headers(settings));
        Activity page = openPage(settings, "User");
        assertEquals(TestSession.MANAGER, ((TextView) page.findViewById(ViewIds.user_email)).getText().toString());

        page.findViewById(ViewIds.changePasswordBtn).performClick();
        TestSession.idle();
        // The change-password dialog is a fragment added under the tag ChangePasswordDialog on the
        // page's fragment manager.
        ChangePasswordDialog dialog = (ChangePasswordDialog) page.getFragmentManager().findFragmentByTag("ChangePasswordDialog");
        ((EditText) dialog.getDialog().findViewById(ViewIds.currentPasswordET)).setText(TestSession.MANAGER_PASSWORD);
        ((EditText) dialog.getDialog().findViewById(ViewIds.newPasswordET)).setText("manager1new");
        ((EditText) dialog.getDialog().findViewById(ViewIds.confirmPasswordET)).setText("manager1new");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The change completes asynchronously; the local password preference turning to the new
        // value marks it done.
        TestSession.idleUntil(() -> "manager1new".equals(AppPreferences.getPassword(app())));
        assertEquals("manager1new", server().password(TestSession.MANAGER));

        // The toolbar's back arrow closes the page.
        Toolbar toolbar = (Toolbar) page.findViewById(ViewIds.toolbar);
        // The toolbar's navigation arrow is an ImageButton child, so every ImageButton child is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(page.isFinishing());
    }

    @Test
    public void passwordChangedOnDriverPageAsksToLogInAgainWithTheNewOne() {
        // loginDriver leaves the home-screen intent queued, unlike the login helper, and
        // nextIntent takes it here to build the home screen.
        TestSession.loginDriver();
        ActivityController<MainActivityDrawer> home =
                TestSession.build(MainActivityDrawer.class, TestSession.nextIntent()).setup();
        TestSession.idle();

        // The user leaves the home screen for the driver page and changes the password there.
        home.pause().stop();
        ActivityController<AppPreferencesActivity> settings = open(settingsIntent());
        HosPreferenceFragment hos = fragment(openPage(settings.get(), "Driver and carrier"), HosPreferenceFragment.class);
        hos.getView().findViewById(ViewIds.changePasswordBtn).performClick();
        TestSession.idle();
        ChangePasswordDialog dialog = (ChangePasswordDialog) settings.get().getFragmentManager().findFragmentByTag("ChangePasswordDialog");
        ((EditText) dialog.getDialog().findViewById(ViewIds.currentPasswordET)).setText(TestSession.DRIVER_PASSWORD);
        ((EditText) dialog.getDialog().findViewById(ViewIds.newPasswordET)).setText("driver1new");
        ((EditText) dialog.getDialog().findViewById(ViewIds.confirmPasswordET)).setText("driver1new");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the account's server-password-change flag, which the accepted change sets.
        TestSession.idleUntil(() -> active().getUserPrefs().isServerPasswordChange());
        assertEquals("driver1new", server().password(TestSession.DRIVER));
        leave(settings);

        // Back on the home screen the prompt shows; it does not start itself again.
        home.restart().resume();
        Intent prompt = TestSession.nextIntent();
        assertEquals(SolnoniaReAuthenticateDialog.class.getName(), prompt.getComponent().getClassName());
        home.pause().stop();
        Activity reAuthenticate = TestSession.start(prompt);
        // Starting the prompt must not start a second prompt.
        assertNull(ServiceSession.find(ServiceSession.startedActivities(), SolnoniaReAuthenticateDialog.class));

        // Its button, pressed once the syncs the app asked for have ended, leads to the login,
        // where the new password reaches the home screen.
        TestSession.idleUntil(() -> true);
        reAuthenticate.findViewById(ViewIds.reauthenticate_btn).performClick();
        TestSession.idle();
        // The prompt's button started StartMainActivity, which is found among the started
        // activities and launched to reach the login.
        TestSession.start(ServiceSession.find(ServiceSession.startedActivities(), StartMainActivity.class));
        // Signing in with the new password finishes the splash and queues the home screen.
        assertTrue(TestSession.signInToSplash(TestSession.DRIVER, "driver1new").isFinishing());
        Intent again = TestSession.nextIntent();
        assertEquals(MainActivityDrawer.class.getName(), again.getComponent().getClassName());
        // A login with the new password clears the server-password-change flag, so the home screen
        // started next does not prompt again.
        assertFalse(active().getUserPrefs().isServerPasswordChange());
        TestSession.start(again);
        assertNull(ServiceSession.find(ServiceSession.startedActivities(), SolnoniaReAuthenticateDialog.class));
        TestSession.idleUntil(() -> true);
    }

    @Test
    public void deviceThemeChangeRethemesScreenAndFontAppliesAtOnce() {
        login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD);
        AppPreferencesActivity page = openPage(open(settingsIntent()).get(), "Device");
        // Before any change the toolbar uses the default primary color.
        assertEquals(app().getColor(R.color.default_colorPrimary), toolbarColor(page));
        DevicePreferenceFragment device = fragment(page, DevicePreferenceFragment.class);

        // The data date is picked in its dialog and kept in the user's settings.
        DatePickerPreferenceDialog date = (DatePickerPreferenceDialog) device.findPreference("preference_data_date_key");
        // Clicking the preference with its screen opens the date dialog, which is then read back
        // through getDialog.
        date.performClick(device.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) date.getDialog();
        // DatePicker months are zero-based, so month 0 is January, and the stored data date is
        // read back as LocalDate 2024-01-15, whose months start at 1.
        datePicker(dialog.getWindow().getDecorView()).updateDate(2024, 0, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.idle();
        assertEquals(new LocalDate(2024, 1, 15), active().getUserPrefs().getDataDate().toLocalDate());

        ((ListPreference) device.findPreference("preference_font_style_key")).setValue("FontStyleLarge");
        assertFalse(page.isFinishing());
        TypedValue size = new TypedValue();
        page.getTheme().resolveAttribute(android.R.attr.textSize, size, true);
        assertEquals(18f, TypedValue.complexToFloat(size.data), 0f);

        ((ListPreference) device.findPreference("preference_theme_key")).setValue("TealColorScheme");
        assertTrue(page.isFinishing());
        AppPreferencesActivity again = open(TestSession.nextIntent()).get();
        assertEquals(app().getColor(R.color.teal500), toolbarColor(again));
        // The summary shows the display name Teal for the stored value TealColorScheme.
        assertEquals("Teal", ((ListPreference) fragment(openPage(again, "Device"), DevicePreferenceFragment.class)
                .findPreference("preference_theme_key")).getSummary().toString());
    }

    @Test
    public void gpsPageStoresAccuracyAndLocksServerControlledItems() {
        // The server holds this driver's accuracy as a whole number.
        login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, server -> server.put("api_user_preference",
                "{\"userId\": 1001, \"key\": \"preference_gps_desired_accuracy_key\", \"prefType\": \"INT_PREF\", \"stringVal\": \"25\"}"));
        AppPreferencesActivity page = openPage(open(settingsIntent()).get(), "GPS");
        PreferenceFragment gps = fragment(page, GpsPreferenceFragment.class);
        EditTextPreference accuracy = (EditTextPreference) gps.findPreference("preference_gps_desired_accuracy_key");
        assertEquals("Position accuracy must be better than 25 meters for valid fix", accuracy.getSummary().toString());
        assertTrue(accuracy.isEnabled());
        // Interval and tracking are server-controlled and stay disabled while accuracy stays
        // editable.
        assertFalse(gps.findPreference("preference_gps_update_interval_key").isEnabled());
        assertFalse(gps.findPreference("preference_tracking_on_key").isEnabled());

        // The text 40 is stored as the integer 40, and the summary is rebuilt from it.
        accuracy.setText("40");
        assertEquals(40, active().getUserPrefs().getGpsDesiredAccuracy());
        assertEquals("Position accuracy must be better than 40 meters for valid fix", accuracy.getSummary().toString());
    }

    @Test
    public void communicationsPageShowsServerAndStoresPort() {
        login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD);
        AppPreferencesActivity page = openPage(open(settingsIntent()).get(), "Communications");
        PreferenceFragment communications = fragment(page, CommunicationsPreferenceFragment.class);
        // The server summary is host and port joined by a colon.
        assertEquals("127.0.0.1:18080", communications.findPreference("preference_server_key").getSummary().toString());

        ((EditTextPreference) communications.findPreference("preference_server_port_key")).setText("8443");
        assertEquals(8443, active().getUserPrefs().getServerPort());
        assertEquals("Use server port: 8443",
                communications.findPreference("preference_server_port_key").getSummary().toString());
    }

    @Test
    public void debuggingPageIsLockedUnlessAllowedAndSwitchesCrashLog() {
        login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD);
        AppPreferencesActivity settings = open(settingsIntent()).get();
        PreferenceFragment locked = fragment(openPage(settings, "Debugging"), DebuggingPreferenceFragment.class);
        assertFalse(locked.findPreference("preference_debugging_features_key").isEnabled());

        // The flag is read when the page is built, so a new settings instance is opened after
        // setting it.
        active().getUserPrefs().setShowDebuggingFeatures(true);
        AppPreferencesActivity page = openPage(open(settingsIntent()).get(), "Debugging");
        PreferenceFragment debugging = fragment(page, DebuggingPreferenceFragment.class);
        assertTrue(debugging.findPreference("preference_debugging_features_key").isEnabled());
        ((CheckBoxPreference) debugging.findPreference("preference_debug_log_uncaught_exceptions_key")).setChecked(true);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(active().getUserPrefs().logUncaughtExceptions());
        ((CheckBoxPreference) debugging.findPreference("preference_debug_log_uncaught_exceptions_key")).setChecked(false);
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        android.preference.Preference review = debugging.findPreference("preference_monitor_review_key");
        // The click listener is called directly, and the activity it starts is read as the next
        // intent.
        review.getOnPreferenceClickListener().onPreferenceClick(review);
        assertEquals(EldMalfunctionReviewActivity.class.getName(), TestSession.nextIntent().getComponent().getClassName());
    }

    /** Logs in; the home screen and services the start path asked for are left aside. */
    static void login(String user, String password) {
        // A no-op consumer leaves the stub server's data as it is.
        login(user, password, server -> { });
    }

    static void login(String user, String password, Consumer<StubServer> data) {
        TestSession.login(user, password, data);
        // Empty loop that discards every queued started activity and service until both queues
        // return null.
        while (TestSession.nextIntent() != null || shadowOf(app()).getNextStartedService() != null) {
            // the home screen, the background services
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static IVtAccount active() {
        return AccountSessionManager.getInstance(app()).getActiveAccount();
    }

    static StubServer server() {
        return StubServer.start();
    }

    /** The Intent the app's settings menu item starts. */
    static Intent settingsIntent() {
        // NEW_TASK matches the flag the menu item sets when it starts settings.
        return new Intent(app(), AppPreferencesActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    static ActivityController<AppPreferencesActivity> open(Intent intent) {
        ActivityController<AppPreferencesActivity> controller = TestSession.build(AppPreferencesActivity.class, intent).setup();
        // Idles so work posted during setup has run before the caller inspects the screen.
        TestSession.idle();
        return controller;
    }

    /**
     * Returns header titles in list order, resolved through the activity's resources.
     */
    static List<String> headers(AppPreferencesActivity settings) {
        List<String> titles = new ArrayList<>();
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((PreferenceActivity.Header) list.getItemAtPosition(i)).getTitle(settings.getResources()).toString());
        }
        return titles;
    }

    /** Taps the header: the screen shows the header's page in place of the list. */
    static AppPreferencesActivity openPage(AppPreferencesActivity settings, String title) {
        ListView list = settings.getListView();
        int position = headers(settings).indexOf(title);
        // indexOf gives -1 for an unknown title, and the failure message lists the titles that are
        // present.
        assertTrue(title + " in " + headers(settings), position >= 0);
        // performItemClick needs a row view, so the adapter builds one for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSession.idle();
        return settings;
    }

    /** The user presses back: the page closes and pauses. */
    static void leave(ActivityController<AppPreferencesActivity> page) {
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        // Runs the finishing activity through pause, stop and destroy, then idles so work queued
        // on leaving completes.
        page.pause().stop().destroy();
        TestSession.idle();
    }

    /**
     * Returns the first fragment of the given type, or null when none is attached, which the
     * logout test relies on.
     */
    static <T> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree that returns the first DatePicker or null; a view that
     * is not a ViewGroup ends the loop at once.
     */
    static DatePicker datePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker picker = datePicker(((ViewGroup) view).getChildAt(i));
            if (picker != null) {
                return picker;
            }
        }
        return null;
    }

    static int toolbarColor(Activity activity) {
        // Works only when the toolbar background is a ColorDrawable; any other drawable makes the
        // cast throw.
        return ((ColorDrawable) activity.findViewById(ViewIds.toolbar).getBackground()).getColor();
    }

    static EditText text(Fragment page, int id) {
        // Looks the field up in the fragment's own view, so the page must be open and its view
        // created.
        return (EditText) page.getView().findViewById(id);
    }
}
