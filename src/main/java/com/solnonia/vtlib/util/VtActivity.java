/*
 * Base screen for the HOS and vehicle-bus features, built on VtBaseActivity's account accessors.
 * onCreate applies the theme and night-mode preferences, sets up the action bar and the bus
 * connection monitor, and shows prompts and alerts on a launcher or splash-screen start. onStart
 * and onStop pair the content observer with the bus service binding; onResume and onPause pair the
 * HOS and preference listeners with the timed tasks posted on handler. The helper classes in this
 * package each hold this activity and call back into its package-private fields and methods. The
 * options menu shows malfunction, diagnostic and bus indicators only when driver logs are shown.
 */
package com.solnonia.vtlib.util;

import android.accounts.Account;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solnonia.drivertraq.dialogs.ConfirmExceptionDialog;
import com.solnonia.drivertraq.dialogs.EditSuggestionsDialog;
import com.solnonia.drivertraq.dialogs.PersonalUseWarningActivityDialog;
import com.solnonia.drivertraq.dialogs.TimeRemainingDialog;
import com.solnonia.drivertraq.dialogs.UncertifiedLogsDialog;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IHosEngineChangedListener;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.vtlib.AttrRes;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.MenuIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.authentication.SolnoniaReAuthenticateDialog;
import com.solnonia.vtlib.crash.CrashHandler;
import com.solnonia.vtlib.dialogs.LogoutDialogFragment;
import com.solnonia.vtlib.dialogs.LogoutListener;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.malfunction.MalfunctionListActivity;
import com.solnonia.vtlib.malfunction.MalfunctionNotifier;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.preferences.VbusPreferenceFragment;
import com.solnonia.vtlib.provider.EldMalfunctionTable;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.permissions.PermissionHelper;
import com.solnonia.vtlib.sync.AccountSyncListener;
import com.solnonia.vtlib.sync.SyncProgressDialog;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.vbus.service.VbusDataListener;
import com.solnonia.vtlib.vbus.service.VbusService;
import com.solnonia.vtlib.vbus.util.ConnectionStatusMonitor;
import com.solnonia.vtlib.vbus.util.DisconnectBanner;
import com.solnonia.vtlib.vbus.util.StateListener;
import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPreferences;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

public abstract class VtActivity extends VtBaseActivity implements LogoutListener, AccountSyncListener, VbusDataListener, StateListener {

    private SharedPreferences prefs;
    /**
     * Read from user preferences in onCreate and rewritten by PreferenceChangeHandler; it gates
     * the HOS listener, the menu indicators and several prompts.
     */
    boolean showDriverLogs;
    private Runnable clockTickRunnable = new ClockTickRunnable(this);
    private Runnable themeCheckRunnable = new ThemeCheckRunnable(this);
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeHandler(this);

    /**
     * True between onResume and onPause; showTimeRemainingClocks shows its dialog only while it is
     * true.
     */
    private boolean resumed;

    private PermissionHelper permissionHandler;
    private MalfunctionNotifier malfunctionNotifier = new MalfunctionNotifier();
    /**
     * Set only by the connection callback after it has added this activity as a listener.
     */
    boolean serviceBound;
    /**
     * Tracks the bind request on its own, so onStop unbinds even when the connection never
     * completed.
     */
    private boolean bindRequested;
    private ServiceConnection vbusConnection = new VbusServiceConnection(this);
    VbusService vbusService;
    private DriverHistoryProvider driverHistoryStore;
    /**
     * Package-private because ThemeCheckRunnable reschedules itself with it.
     */
    static final Duration themeCheckInterval = Duration.standardMinutes(1);
    private static final Duration refreshInterval = Duration.standardSeconds(30);
    /**
     * Created near the end of onCreate; the clock and theme tasks are posted on it, and onPause
     * clears them all at once.
     */
    Handler handler;
    private IHosEngineChangedListener hosEngineListener = new HosEngineChangeListener(this);
    private boolean vbusConnected;
    private ConnectionStatusMonitor vbusConnector;
    private DisconnectBanner vbusOverlay;
    private int themeRes;
    private int themeOverlayRes;
    private boolean nightModeEnabled;
    private int uiMode;
    /**
     * The Handler is made during field initialization, so change callbacks are delivered on the
     * thread that constructs the activity.
     */
    private ContentObserver contentObserver = new ContentChangeObserver(this, new Handler());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restore state members from saved instance
        if (getIntent().hasExtra("bundle") && (savedInstanceState == null)) {
            savedInstanceState = getIntent().getExtras().getBundle("bundle");
        }

        // Use our night/day mode preference
        nightModeEnabled = AppPreferences.isDayNightModeAuto(this);
        // The night-mode default is set before super.onCreate so it applies while this activity is
        // being created.
        if (!nightModeEnabled) {
            android.support.v7.app.AppCompatDelegate.setDefaultNightMode(1);
        } else {
            android.support.v7.app.AppCompatDelegate.setDefaultNightMode(0);
        }
        themeRes = AppPreferences.getColorScheme(this);
        themeOverlayRes = AppPreferences.getFontStyle(this);
        // Theme and font overlay are kept in fields so onRestart can compare them with the current
        // preferences.
        setTheme(themeRes);
        getTheme().applyStyle(themeOverlayRes, true);
        // Window features must be requested before super.onCreate and before any content is set.
        supportRequestWindowFeature(5);
        super.onCreate(savedInstanceState);
        permissionHandler = new PermissionHelper(this);
        driverHistoryStore = new DriverHistoryProvider(this);
        CrashHandler.install(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        showDriverLogs = getUserPrefs().showDriverLogs();

        if (getUserPrefs().keepScreenOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The monitor reports later changes through onStateChanged; the starting value comes from
        // a direct check, and onDestroy unregisters it.
        vbusConnector = new ConnectionStatusMonitor(getContext(), this);
        vbusConnector.register();
        vbusConnected = vbusConnector.checkConnected();
        // The banner is attached to the content root so it can overlay whatever layout a subclass
        // sets.
        vbusOverlay = new DisconnectBanner((ViewGroup)findViewById(android.R.id.content));

        // Handle our launch actions is this is an initial launch from the launcher
        if (getIntent().getIntExtra("launch_type", -1) == 0) {
            showPersonalUseWarning();
            onManualRequested();
            onScanRequested();
            // Starting without a bus connection switches the disconnected-banner preference back
            // on.
            if (!vbusConnected) {
                AppPreferences.setVbusShowDisconnectedNotification(getContext(), true);
            }
        }

        if (getIntent().getBooleanExtra("from_splash_screen", false)) {
            showExemptDriverPrompt();
            showEditSuggestions();
            reportMalfunctions();
            reportDiagnostics();
        }

        // onRestart relaunches with this same intent object, so removing the extras keeps a
        // relaunch from repeating the launch and splash prompts.
        getIntent().removeExtra("launch_type");
        getIntent().removeExtra("from_splash_screen");

        // Only the night bits are kept; refreshOnThemeChange compares against them to decide
        // whether to recreate.
        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        handler = new Handler();

        // The banner appears at startup only for driver-log screens with no bus connection and the
        // disconnected notification enabled.
        if (showDriverLogs && !vbusConnected && AppPreferences.isVbusShowDisconnectedNotification(getContext())) {
            showVbusOverlayIfNeeded();
        }
    }

    /**
     * The banner is shown only for background-service accounts, and only after the banner's own
     * delay.
     */
    protected void showVbusOverlayIfNeeded() {
        if (getAccount().isBackgroundServiceAccount()) {
            vbusOverlay.showAfterDelay();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // false means descendant URIs are not observed; onStop unregisters the observer.
        getContentResolver().registerContentObserver(EldMalfunctionTable.contentUri, false, contentObserver);

        if (AppPreferences.isVbusDeviceEnabled(this)) {
            Intent intent = new Intent(this, VbusService.class);
            // Flags 0 leave out auto-create, so this connects only if the service is running or
            // later gets started elsewhere.
            bindService(intent, vbusConnection, 0);
            // Set right after the request, before any connection arrives, so onStop's unbind
            // matches every bind.
            bindRequested = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showDriverLogs) getHosEngine().addOnHosEngineChangedListener(hosEngineListener);
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        resumed = true;
        // Both tasks are posted fresh on each resume: the clock tick after 30 seconds, the theme
        // check after one minute.
        handler.postDelayed(clockTickRunnable, refreshInterval.getMillis());
        handler.postDelayed(themeCheckRunnable, themeCheckInterval.getMillis());
        // After a server password change the user logs in again; the prompt, a VtActivity
        // itself, does not start another one.
        if (getUserPrefs().isServerPasswordChange() && !(this instanceof SolnoniaReAuthenticateDialog)) {
            startActivity(new Intent(this, SolnoniaReAuthenticateDialog.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending callback and message on this handler, including both
        // timed tasks.
        handler.removeCallbacksAndMessages(null);
        if (showDriverLogs) getHosEngine().removeOnHistoryChangedListener(hosEngineListener);
        prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
        // The listener is removed only if the connection actually completed, and before unbinding,
        // while vbusService is still set.
        if (serviceBound) {
            vbusService.removeListener(this);
            serviceBound = false;
        }
        if (bindRequested) {
            bindRequested = false;
            unbindService(vbusConnection);
        }
    }

    @Override
    protected void onRestart() {
        // If the color scheme, font style or day/night setting changed while stopped, the state is
        // saved into the intent and the screen is relaunched so onCreate applies the new theme;
        // super.onRestart still runs on this finishing instance.
        if (themeRes != AppPreferences.getColorScheme(this) ||
                themeOverlayRes != AppPreferences.getFontStyle(this) ||
                nightModeEnabled != AppPreferences.isDayNightModeAuto(this)) {
            Bundle state = new Bundle();
            onSaveInstanceState(state);
            Intent intent = getIntent();
            intent.putExtra("bundle", state);
            finish();
            startActivity(intent);
        }
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.actionbar_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (showDriverLogs) {
            menu.findItem(ViewIds.menu_settings).setVisible(false);
            menu.findItem(ViewIds.vbus_connection_indicator).setVisible(true);
            // Edit suggestions appear only for driver users who have pending or vehicle history
            // and are not the unidentified driver, the same test showEditSuggestions uses minus
            // the driver-logs check.
            menu.findItem(ViewIds.menu_edit_suggestions).setVisible(UserLookup.isDriverUser(
                    getUserPrefs()) && hasDriverHistory() && !getAccount().isUnidentifiedDriver());

            updateMalfunctionIndicators(menu);
            updateVbusIndicator(menu);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        vbusConnector.unregister();
        super.onDestroy();
    }

    /**
     * Without a vehicle asset id, both indicators keep whatever visibility the menu already had.
     */
    private void updateMalfunctionIndicators(Menu menu) {
        Long vehicleAssetId = AppPreferences.getVehicleAssetId(getContext());

        if (vehicleAssetId != null) {
            EldMalfunctionProvider provider =
                    new EldMalfunctionProvider(getContext());

            menu.findItem(ViewIds.menu_malfunction_indicator).setVisible(provider.hasActiveMalfunction());
            MenuItem diagIndicator = menu.findItem(ViewIds.menu_diagnostic_indicator);
            // The plain icon is set on every pass, so the tinted red icon shows only while
            // malfunctionNotifier still reports an unread alert.
            diagIndicator.setIcon(DrawableIds.ic_action_d);
            diagIndicator.setVisible(provider.hasActiveDiagnostic(getUserId4(), vehicleAssetId));

            if (malfunctionNotifier.hasUnreadAlert(getUserPrefs())) {
                Drawable diag = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(),
                        DrawableIds.ic_action_d_red, null);
                android.support.v4.graphics.drawable.DrawableCompat.setTint(android.support.v4.graphics.drawable.DrawableCompat.wrap(diag),
                        VtUtils.resolveThemeAttribute(this, AttrRes.colorAccent));
                diagIndicator.setIcon(diag);
            }
        }
    }

    private void updateVbusIndicator(Menu menu) {
        MenuItem indicator = menu.findItem(ViewIds.vbus_connection_indicator);
        if (vbusConnected) {
            indicator.setIcon(DrawableIds.ic_vbus_connected_white_36dp);
        } else {
            indicator.setIcon(DrawableIds.ic_vbus_disconnected_white_36dp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menu_edit_suggestions) {
            showEditSuggestions();
            return true;
        }

        if (item.getItemId() == ViewIds.menu_malfunction_indicator
                || item.getItemId() == ViewIds.menu_diagnostic_indicator) {
            // This branch does not return, so these items continue down to the final else, and
            // their result comes from super.onOptionsItemSelected.
            boolean isMalfunction = item.getItemId() == ViewIds.menu_malfunction_indicator;
            Long vehicleAssetId = AppPreferences.getVehicleAssetId(getContext());
            Intent intent = new Intent(getContext(), MalfunctionListActivity.class);
            intent.putExtra("asset_id", vehicleAssetId);
            intent.putExtra("is_malfunction", isMalfunction);
            // Opening the diagnostics list swaps the red unread icon back to the plain one.
            if (!isMalfunction) item.setIcon(DrawableIds.ic_action_d);
            startActivity(intent);
        }

        if (item.getItemId() == android.R.id.home) {
            Intent upIntent = android.support.v4.app.NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                android.support.v4.app.NavUtils.navigateUpTo(this, upIntent);
            }
        } else if (item.getItemId() == ViewIds.menu_logout) {
            // The prompts run straight after the logout check, without waiting for the dialog's
            // result.
            logout(AccountUtils.getCurrentAccount(this));
            showExemptDriverPrompt();
            showEditSuggestions();
            onScanRequested();
        } else if (item.getItemId() == ViewIds.menu_refresh) {
            SyncProgressDialog.newInstance(AccountUtils.getCurrentAccount(this), SyncRequestType.INCREMENTAL_SYNC, null, true).show(getFragmentManager(), "com.solnonia.vtlib.sync.SyncDialog");
        } else if (item.getItemId() == ViewIds.menu_settings) {
            Intent intent = new Intent(this, AppPreferencesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            if (item.getItemId() == ViewIds.vbus_connection_indicator) {
                Intent intent = new Intent(this, AppPreferencesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This extra asks the preferences screen to open directly on the bus fragment.
                intent.putExtra(":android:show_fragment", VbusPreferenceFragment.class.getName());
                startActivity(intent);
            }
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void logout(Account account) {
        // Logout is blocked only when the work-order feature is enabled and its state cannot log
        // out; in every other case the logout dialog opens.
        final boolean caLoggedOut = CommandAlkonPreferences.getInstance(this).getState().canLogout();
        final boolean caEnabled = getUserPrefs().showCommandAlkonActivity();

        if (caEnabled && !caLoggedOut) {
            String message = "You cannot logout while assigned a work order.";
            MessageDialogFragment.newInstance("Logout Not Allowed", message, "OK", null)
                    .show(getFragmentManager(), null);
        } else {
            showLogoutDialog(account);
        }
    }

    private void showLogoutDialog(Account account) {
        LogoutDialogFragment.newInstance(account)
                .show(getFragmentManager(), null);
    }

    @Override
    public void onLogout(DialogFragment dialogFragment, ArrayList<Account> accounts) {
        // Passes this activity along; it also implements AccountSyncListener, whose callbacks lead
        // to finishLogout.
        getApp().showLogoutDialog(accounts, this);
    }

    @Override
    public void onAccountsSynced(ArrayList<Account> accounts) {
        // Success and failure of the account sync both end the logout the same way.
        finishLogout(accounts);
    }

    @Override
    public void onAccountsFailed(ArrayList<Account> accounts) {
        finishLogout(accounts);
    }

    private void finishLogout(ArrayList<Account> accounts) {
        // Only a sync dialog under the "syncDialogLogout" tag ends this activity; the refresh
        // dialog uses another tag, so its results do nothing here.
        if (getFragmentManager().findFragmentByTag("syncDialogLogout") != null) {
            finish();
            getApp().logoutAccounts(accounts);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onScanRequested() {
        // Unidentified-driver sessions get no certification reminder.
        if (getApp().getActiveAccount().isUnidentifiedDriver()) return;

        // Today's date is worked out through the HOS algorithm, and the reminder shows when
        // hasNoRestBreakViolation returns false for that date.
        LocalDate today = getHosAlgorithm().toLocalDate(DateTime.now());
        if (!DriverDailyUtils.hasNoRestBreakViolation(getAccount(), today)) {
            UncertifiedLogsDialog.newInstance().show(getFragmentManager(), "LogCertificationReminder");
        }
    }

    private void onManualRequested() {
        boolean pcEnabled = AccountProperties.isPersonalConveyanceShown(this) &&
                getUserPrefs().showPersonalConveyance();
        boolean ymEnabled = AccountProperties.isYardMovesShown(this) &&
                getUserPrefs().showYardMoves();
        // Per-user keys remember the last personal-conveyance and yard-move authorization
        // announced to that user.
        String pcNotifyKey = "VtActivity_SHOW_PC_SNACKBAR." + getUserPrefs().getUsername();
        String ymNotifyKey = "VtActivity_SHOW_YM_SNACKBAR." + getUserPrefs().getUsername();
        boolean pcNotified = prefs.getBoolean(pcNotifyKey, false);
        boolean ymNotified = prefs.getBoolean(ymNotifyKey, false);

        // A snackbar shows only when a flag differs from what was stored: for example, stored PC
        // false with PC now enabled shows one and stores true, and the next launch with the same
        // flags shows none.
        if (pcEnabled != pcNotified || ymEnabled != ymNotified) {
            prefs.edit()
                    .putBoolean(pcNotifyKey, pcEnabled)
                    .putBoolean(ymNotifyKey, ymEnabled)
                    .apply();

            final View rootView = findViewById(android.R.id.content);
            final String template = getString(ResourceIds.pcym_authorize_use_notification_content);
            final String[] replacements = new String[] {
                    pcEnabled ? "Authorized" : "Not Authorized",
                    ymEnabled ? "Authorized" : "Not Authorized"
            };
            // The String[] is passed as the varargs array, so the template's first and second
            // arguments get the PC text and the YM text in that order.
            final String message = String.format(template, replacements);

            new SnackbarBuilder(this, rootView, message).setDuration(5000).show();
        }
    }

    private void showExemptDriverPrompt() {
        boolean canada = getUserPrefs().getRegion() == Region.Canada;

        // Canadian-region users never get the exempt-driver prompt.
        if (getUserPrefs().isExemptDriver() && showDriverLogs && !canada) {
            ConfirmExceptionDialog.newInstance().show(getFragmentManager(), "ExemptDriverPrompt");
        }
    }

    private void showPersonalUseWarning() {
        if (getUserPrefs().isPersonalConveyance() &&
                AppPreferences.isPersonalUseWarningDialogShown(getAccount())) {
            Intent intent = new Intent(this, PersonalUseWarningActivityDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private boolean hasDriverHistory() {
        // True when the user has pending change requests or, once a vehicle is selected, the
        // vehicle has active history; with no vehicle, only the requests count.
        List<IDriverHistory> requests = driverHistoryStore.findPendingChangeRequests(getUserId4());
        Long vehicleAssetId = AppPreferences.getVehicleAssetId(getContext());
        List<IDriverHistory> assets = new ArrayList<>();
        if (vehicleAssetId != null) assets = driverHistoryStore.findActiveByAsset(vehicleAssetId);
        return requests.size() > 0 || assets.size() > 0;
    }

    private void showEditSuggestions() {
        // Suggestions need a driver user with history, driver logs shown, and an account that is
        // not the unidentified driver.
        if (UserLookup.isDriverUser(getUserPrefs()) && hasDriverHistory() && showDriverLogs
                && !getAccount().isUnidentifiedDriver()) {
            EditSuggestionsDialog.newInstance().show(getFragmentManager(), EditSuggestionsDialog.class.getSimpleName());
        }
    }

    /**
     * Package-private so PreferenceChangeHandler can rerun it; the malfunction check takes no user
     * or vehicle, and the vehicle id is only required and passed on to the notification.
     */
    void reportMalfunctions() {
        Long vehicleAssetId = AppPreferences.getVehicleAssetId(getContext());
        EldMalfunctionProvider provider = new EldMalfunctionProvider(this);
        if (vehicleAssetId != null && provider.hasActiveMalfunction()) {
            malfunctionNotifier.showNotification(
                    getAccount(),
                    vehicleAssetId,
                    "Uncleared Malfunction(s)",
                    true);
        }
    }

    /**
     * Unlike reportMalfunctions, the active-diagnostic check is scoped to this user and vehicle.
     */
    void reportDiagnostics() {
        Long vehicleAssetId = AppPreferences.getVehicleAssetId(getContext());
        EldMalfunctionProvider provider = new EldMalfunctionProvider(this);
        if (vehicleAssetId != null
                && provider.hasActiveDiagnostic(getUserId4(), vehicleAssetId)) {
            malfunctionNotifier.showNotification(
                    getAccount(),
                    vehicleAssetId,
                    "Uncleared Diagnostic(s)",
                    false);
        }
    }

    /**
     * Swaps the normal clock dialog for the locked one: any "TimeRemainingClocks" dialog is
     * dismissed, then the locked one is shown unless it is already present or the activity is
     * paused.
     */
    private void showTimeRemainingClocks() {
        boolean isDefaultClockShown = getFragmentManager().findFragmentByTag("TimeRemainingClocks") != null;

        if (isDefaultClockShown) {
            TimeRemainingDialog f = (TimeRemainingDialog) getFragmentManager().findFragmentByTag("TimeRemainingClocks");
            if (f != null) {
                f.dismiss();
            }
        }

        boolean isScreenLockClockShown = getFragmentManager().findFragmentByTag("LockedTimeRemainingClocks") != null;

        if (!isScreenLockClockShown && resumed) {
            TimeRemainingDialog.newInstance(true).show(getFragmentManager(), "LockedTimeRemainingClocks");
            // Committing the show at once makes the tag findable right away, so a quick second
            // call does not add a duplicate dialog.
            getFragmentManager().executePendingTransactions();
        }
    }

    private void dismissLockedTimeRemainingClocks() {
        TimeRemainingDialog f = (TimeRemainingDialog) getFragmentManager().findFragmentByTag("LockedTimeRemainingClocks");
        if (f != null) {
            // Dismissing with state loss lets this run even after state has been saved, for
            // example when a connection callback arrives while stopped.
            f.dismissAllowingStateLoss();
        }
    }

    void updateTimeRemainingClocks(boolean vbusConnected) {
        // Locked clocks need a bus connection, a background-service account and an enabled lock
        // screen; every other case dismisses them.
        boolean shouldShow = vbusConnected && getAccount().isBackgroundServiceAccount() &&
                getUserPrefs() != null && !getUserPrefs().isLockScreenDisabled();
        if (shouldShow) {
            showTimeRemainingClocks();
        } else {
            dismissLockedTimeRemainingClocks();
        }
    }

    @Override
    public void onStateChanged(boolean connected) {
        // Only a reconnect dismisses the banner; the menu refresh switches the bus icon either
        // way.
        vbusConnected = connected;
        if (vbusConnected) vbusOverlay.dismiss();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onVbusData(VbusData vbusData) {

    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Removing before reposting restarts the 30-second tick instead of queueing a second one,
        // so the locked clocks are dismissed 30 seconds after the latest connection change while
        // resumed.
        handler.removeCallbacks(clockTickRunnable);
        handler.postDelayed(clockTickRunnable, refreshInterval.getMillis());
        updateTimeRemainingClocks(isConnected);
    }

    void refreshOnThemeChange() {
        // The delegate re-evaluates day or night first; the activity is recreated only when the
        // night bits differ from the recorded ones, for example when a one-minute check lands
        // after nightfall.
        getDelegate().applyDayNight();
        int newMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode != newMode) {
            uiMode = newMode;
            recreate();
        }
    }
}
