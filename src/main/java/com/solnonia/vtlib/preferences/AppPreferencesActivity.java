/*
 * Hosts the settings header list for the active account and places a custom toolbar above it.
 * onCreate reads the account's user preferences and hides the support action bar. onPostCreate
 * inserts the inflated toolbar into the existing layout. applyTheme sets night mode, colour scheme
 * and font, and onResume calls it again if the stored scheme no longer matches. Headers are
 * rebuilt from XML resources that depend on the user, resources and account type. Logout runs
 * through a dialog, then the session manager's sync dialog, whose success or failure callbacks log
 * the accounts out and close the screen.
 */
package com.solnonia.vtlib.preferences;

import android.accounts.Account;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPreferences;
import com.solnonia.vtlib.AttrRes;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.PreferenceIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.XmlIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.dialogs.LogoutListener;
import com.solnonia.vtlib.dialogs.LogoutDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.sync.AccountSyncListener;
import com.solnonia.vtlib.util.UserLookup;
import com.solnonia.vtlib.util.VersionUtils;
import com.solnonia.vtlib.util.VtUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AppPreferencesActivity extends PreferenceActivity implements View.OnClickListener, LogoutListener, AccountSyncListener {

    /**
     * Set before super.onCreate, because onBuildHeaders reads it and may run during that call.
     */
    private IUserPreferences userPrefs;
    private Toolbar toolbar;
    private LinearLayout contentLayout;

    /**
     * The colour-scheme style last applied by applyTheme; onResume compares it with the stored
     * scheme.
     */
    private int themeResId;
    private int nightMode;
    /**
     * Changing-configuration bitmask saved by the previous instance; it stays 0 on a fresh launch.
     */
    private int oldOrientation;
    private android.support.v7.app.AppCompatDelegate appCompatDelegate;
    private AccountSessionManager appComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are resolved before super.onCreate because PreferenceActivity can call
        // onBuildHeaders from there, and that method dereferences userPrefs and appComponent.
        appComponent = AccountSessionManager.getInstance(this);
        userPrefs = appComponent.getActiveAccount().getUserPrefs();

        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // UI_MODE_NIGHT_MASK keeps only the night bits of uiMode. A restored instance instead
            // takes the value and the saved changing-configurations mask from onSaveInstanceState.
            nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        } else {
            nightMode = savedInstanceState.getInt("CurrentNightMode");
            oldOrientation = savedInstanceState.getInt("OldConfigOrientation");
        }

        // If the previous instance was torn down by a rotation, its CONFIG_ORIENTATION bit is set
        // and the activity recreates itself. On a fresh launch oldOrientation is 0, so no recreate
        // happens.
        if ((oldOrientation & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION) {
            recreate();
        }

        if (userPrefs.keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The support action bar is hidden because onPostCreate supplies its own toolbar.
        android.support.v7.app.ActionBar bar = getAppCompatDelegate().getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    /**
     * Runs after onCreate and before onResume, so toolbar and contentLayout exist before
     * onResume's applyTheme reads them.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Climbs three parents up from the header ListView to the enclosing LinearLayout. The cast
        // depends on the framework's PreferenceActivity layout having that shape.
        contentLayout = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        // Inflated with attachToRoot false so layout params come from contentLayout, then added at
        // index 0 so it sits above the list.
        LinearLayout inflated = (LinearLayout) LayoutInflater.from(this).inflate(LayoutIds.settings_toolbar, contentLayout, false);
        toolbar = (Toolbar) inflated.findViewById(ViewIds.toolbar);

        contentLayout.addView(inflated, 0);

        toolbar.setNavigationIcon(DrawableIds.ic_arrow_left_white_36dp);
        toolbar.setNavigationOnClickListener(new BackButtonListener(this));
        applyTheme();
        applyTitleColor();
        // Makes onBuildHeaders run again so the header list is rebuilt after the layout changes.
        invalidateHeaders();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("CurrentNightMode", nightMode);
        // getChangingConfigurations reports which configuration changes are destroying this
        // instance; the next onCreate tests its orientation bit.
        outState.putInt("OldConfigOrientation", getChangingConfigurations());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-apply the theme if the color scheme has changed
        if (this.themeResId != AppPreferences.getColorScheme(getApplicationContext())) {
            // Only a changed scheme triggers the work, so returning from a sub-screen with the
            // same scheme leaves the theme alone.
            applyTheme();
        }
    }

    /**
     * Sets the private mTextColor field of the view with android.R.id.title through reflection,
     * using the theme's primary text colour. Any failure, such as a missing field or a refused
     * access, is logged and the colour is left unchanged.
     */
    private void applyTitleColor() {
        View title = findViewById(android.R.id.title);
        if (title != null) {
            try {
                Field mTextColor = title.getClass().getDeclaredField("mTextColor");
                mTextColor.setAccessible(true);
                mTextColor.setInt(title, VtUtils.resolveThemeAttribute(this, AttrRes.dayNightTextColorPrimary));
            } catch (Exception e) {
                Log.e(AppPreferencesActivity.class.getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * Order matters: day/night is applied first, then the colour scheme, then the font style with
     * force=true so it overrides matching scheme attributes. Colours are then resolved from the
     * resulting theme. toolbar and contentLayout must be set, so this can run only after
     * onPostCreate.
     */
    public void applyTheme() {
        getAppCompatDelegate().applyDayNight();

        this.themeResId = AppPreferences.getColorScheme(getApplicationContext());

        setTheme(this.themeResId);

        getTheme().applyStyle(AppPreferences.getFontStyle(getApplicationContext()), true);

        toolbar.setBackgroundColor(VtUtils.resolveThemeAttribute(this, AttrRes.colorPrimary));

        getListView().setBackgroundColor(VtUtils.resolveThemeAttribute(this, android.R.attr.windowBackground));
        ((View) getListView().getParent()).setBackgroundColor(VtUtils.resolveThemeAttribute(this, android.R.attr.windowBackground));
        contentLayout.setBackgroundColor(VtUtils.resolveThemeAttribute(this, android.R.attr.windowBackground));
    }

    public void restartActivity() {
        // Restarts on the launching intent, with transitions suppressed around both finish and
        // start so the swap is not animated.
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Header order is fixed: the HOS or user set (HOS only for drivers with driver logs shown),
     * the common set, communications when the boolean resource allows, then About. Last, for any
     * account that is not a background-service account, the GPS and vehicle-data headers are
     * removed.
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        if (userPrefs.showDriverLogs() && UserLookup.isDriverUser(userPrefs)) {
            loadHeadersFromResource(XmlIds.preference_headers_hos, target);
        } else {
            loadHeadersFromResource(XmlIds.preference_headers_user, target);
        }

        loadHeadersFromResource(XmlIds.preference_headers, target);

        if (getResources().getBoolean(PreferenceIds.settings_show_communications_header)) {
            loadHeadersFromResource(XmlIds.preference_headers_communications, target);
        }

        addAboutHeader(target);

        if (!appComponent.getActiveAccount().isBackgroundServiceAccount()) {
            removeHiddenHeaders(target);
        }
    }

    /**
     * No header is added when the version name is empty. For example, a version name of 3.4 gives
     * the title "Version 3.4".
     */
    private void addAboutHeader(List<Header> target) {
        String version = VersionUtils.getVersionName(this);

        if (!TextUtils.isEmpty(version)) {
            Header aboutHeader = new Header();
            aboutHeader.summaryRes = ResourceIds.app_about_summary;
            aboutHeader.title = "Version " + version;
            target.add(aboutHeader);
        }
    }

    private void removeHiddenHeaders(List<Header> target) {
        // header.titleRes is boxed for contains, and contains compares with equals, so matching is
        // by value. Removal goes through the iterator so the list can be changed while it is
        // walked.
        final List<Integer> hiddenHeaders = Arrays.asList(new Integer[]{ResourceIds.preference_title_gps, ResourceIds.preference_title_vehicle_data_settings});

        Iterator<Header> headerIterator = target.iterator();
        while (headerIterator.hasNext()) {
            Header header = headerIterator.next();
            if (hiddenHeaders.contains(header.titleRes)) {
                headerIterator.remove();
            }
        }
    }

    /**
     * Whitelist of fragment classes the activity will create for a header or intent; any other
     * name is refused. A fragment added to a headers XML must also be added here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return CommunicationsPreferenceFragment.class.getName().equals(fragmentName) ||
                DebuggingPreferenceFragment.class.getName().equals(fragmentName) ||
                DevicePreferenceFragment.class.getName().equals(fragmentName) ||
                HosPreferenceFragment.class.getName().equals(fragmentName) ||
                GpsPreferenceFragment.class.getName().equals(fragmentName) ||
                UserPreferenceFragment.class.getName().equals(fragmentName) ||
                VbusPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Only the back and logout button ids are handled; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.prefBackBtn) {
            onBackPressed();
        } else if (id == ViewIds.prefLogoutBtn) {
            Account account = AccountUtils.getCurrentAccount(AppPreferencesActivity.this);
            handleLogout(account);
        }
    }

    /**
     * Finishes outright instead of using PreferenceActivity's default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    private void handleLogout(Account account) {
        // Logout is blocked only when the user preference shows that activity and the work-order
        // state disallows logout. In every other case the logout dialog opens and reports back
        // through onLogout.
        boolean canLogout = CommandAlkonPreferences.getInstance(this).getState().canLogout();

        if (userPrefs.showCommandAlkonActivity() && !canLogout) {
            MessageDialogFragment messageDialog = MessageDialogFragment.newInstance("Logout Not Allowed", "You cannot logout while assigned a work order.", "OK", null);
            messageDialog.show(getFragmentManager(), null);
        } else {
            LogoutDialogFragment logoutDialog = LogoutDialogFragment.newInstance(account);
            logoutDialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Passes this activity as the sync listener, so the session manager's result arrives in
     * onAccountsSynced or onAccountsFailed.
     */
    @Override
    public void onLogout(DialogFragment dialog, ArrayList<Account> logoutAccounts) {
        appComponent.showLogoutDialog(logoutAccounts, this);

    }

    @Override
    public void onAccountsSynced(ArrayList<Account> logoutAccounts) {
        finishIfLogoutSynced(logoutAccounts);
    }

    /**
     * A failed sync is handled the same way as a successful one, so logout still goes ahead.
     */
    @Override
    public void onAccountsFailed(ArrayList<Account> logoutAccounts) {
        finishIfLogoutSynced(logoutAccounts);
    }

    /**
     * Acts only while a fragment tagged "syncDialogLogout" is attached; callbacks with no such
     * fragment neither log out nor finish.
     */
    private void finishIfLogoutSynced(ArrayList<Account> logoutAccounts) {
        if (getFragmentManager().findFragmentByTag("syncDialogLogout") != null) {
            appComponent.logoutAccounts(logoutAccounts);
            finish();
        }
    }

    /**
     * Created lazily on first use, with no callback, and reused for night mode and the support
     * action bar.
     */
    private android.support.v7.app.AppCompatDelegate getAppCompatDelegate() {
        if (appCompatDelegate == null) appCompatDelegate = android.support.v7.app.AppCompatDelegate.create(this, null);
        return appCompatDelegate;
    }
}
