/*
 * Runs the main screen: a left drawer that switches between navigation items and logged-in
 * accounts, a right drawer holding the driver logs fragment, and a content frame. onCreate builds
 * the views, the full catalogue of navigation items and the account list. onResume reloads
 * accounts, listens for account and preference changes and calls refreshSelection, which filters
 * the catalogue by user preferences and passes the chosen item to selectItem. selectItem either
 * swaps the fragment in frame_container or, for a few ids, runs an action and keeps the current
 * content. currentPosition holds the shown item's id and survives recreation.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.accounts.Account;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.drivertraq.adapter.DriverLogsFragment;
import com.solnonia.drivertraq.dialogs.DialogActionType;
import com.solnonia.drivertraq.dialogs.SwitchDriverDialog;
import com.solnonia.drivertraq.dialogs.SwitchDriverListener;
import com.solnonia.drivertraq.dialogs.AccountRemovedListener;
import com.solnonia.drivertraq.dialogs.SwitchTruckDialog;
import com.solnonia.drivertraq.dialogs.DialogResultListener;
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog;
import com.solnonia.drivertraq.driver_documents.DriverDocumentsFragment;
import com.solnonia.drivertraq.form.InspectionFormFragment;
import com.solnonia.drivertraq.hos_tile.DriverHosTileFragment;
import com.solnonia.drivertraq.log_review.RoadsideInspectionStartFragment;
import com.solnonia.drivertraq.switchtruck.EquipmentListFragment;
import com.solnonia.drivertraq.user_help.HelpAndSupportFragment;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hvat.alerts.AlertFragment;
import com.solnonia.hvat.asset.lastreport.LastReportFragment;
import com.solnonia.hvat.asset.map.AssetMapFragment;
import com.solnonia.hvat.jobsite.JobSiteListFragment;
import com.solnonia.hvat.message.main.MessageFragment;
import com.solnonia.hvat.workorder.WorkOrderListFragment;
import com.solnonia.vtlib.ArrayResourceIds;
import com.solnonia.vtlib.AttrRes;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.dialogs.ButtonResultListener;
import com.solnonia.vtlib.model.VtAccount;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.provider.LoggedInUserTable;
import com.solnonia.vtlib.service_violation.DriverViolationActivityDialog;
import com.solnonia.vtlib.util.AccountProperties;
import com.solnonia.vtlib.util.UserLookup;
import com.solnonia.vtlib.util.VtActivity;
import com.solnonia.vtlib.util.VtUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class MainActivityDrawer extends VtActivity implements SwitchDriverListener, AccountRemovedListener, DialogResultListener, AccountLogoutListener, ButtonResultListener {

    public static final String TAG = MainActivityDrawer.class.getSimpleName();
    DrawerItemAdapter drawerAdapter;
    AccountListAdapter accountAdapter;
    /**
     * Filled in onCreate with the seven show-section preference keys; it is package-visible, so
     * other classes in this package can read it.
     */
    Set<String> alertPreferenceKeys;
    /**
     * Backing list of accountAdapter. It is refilled in place and never reassigned, so the adapter
     * and AccountsObserver always see the same instance.
     */
    List<IVtAccount> accounts;
    CharSequence title;
    DrawerLayout drawerLayout;
    View leftMenuView;
    /**
     * Id of the shown drawer item, compared with DrawerItem ids rather than list positions. It is
     * -1 until something is selected; restoring state reads it back, with 2 used when the key is
     * missing.
     */
    private int currentPosition = -1;
    private ListView navigationList;
    /**
     * Driver HOS tile item (id 3), the first choice when nothing else fits.
     */
    private DrawerItem defaultItem;
    /**
     * Item that back navigation returns to; refreshSelection resets it.
     */
    private DrawerItem currentItem;
    private TextView descriptionView;
    private ListView accountList;
    private View primaryDriverFooter;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private SharedPreferences preferences;
    private List<DrawerItem> navItems;
    private View rightMenuView;
    private WebView helpWebView;
    /**
     * The Handler is made on the thread constructing the activity, so onChange calls arrive there.
     * The observer is registered only from onResume to onPause.
     */
    private ContentObserver accountsObserver = new AccountsObserver(this, new Handler());
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener2 = new DrawerPreferenceListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A bundle passed in the launch intent is used as the saved state when the activity is not
        // being restored, so both super.onCreate and the currentPosition read below see it.
        if (getIntent().hasExtra("bundle") && savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras().getBundle("bundle");
        }

        super.onCreate(savedInstanceState);
        alertPreferenceKeys = new HashSet<>();
        alertPreferenceKeys.add(getString(ResourceIds.preference_show_alerts_key));
        alertPreferenceKeys.add(getString(ResourceIds.preference_show_assets_key));
        alertPreferenceKeys.add(getString(ResourceIds.preference_show_driverlogs_key));
        alertPreferenceKeys.add(getString(ResourceIds.preference_show_jobsite_key));
        alertPreferenceKeys.add(getString(ResourceIds.preference_show_map_key));
        alertPreferenceKeys.add(getString(ResourceIds.preference_show_insp_key));
        alertPreferenceKeys.add(getString(ResourceIds.preference_show_workorder_key));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        title = getTitle();
        // Sets the default time zone before anything reads the clock.
        showExemptDriverPrompt();
        setContentView(LayoutIds.drawer_nav_activity);
        // These steps depend on the content view, and showTimeRemainingClocks assigns
        // drawerLayout, which the toggle below needs.
        showPersonalUseWarning();
        showEditSuggestions();
        reportDiagnostics();
        showTimeRemainingClocks();
        drawerToggle =
                new DrawerToggleListener(this, this, drawerLayout, ResourceIds.app_name, ResourceIds.app_name);
        drawerLayout.setDrawerListener(drawerToggle);

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("key_default_drawer_item_position", 2);
        }

        showUhPage();
        // A launch may ask to log every account out right away.
        handleLogoutIntent(getIntent());
    }

    /**
     * Makes the user's home terminal zone Joda's process-wide default. DateTime.now() then works
     * in that zone, for example in the certified check in selectItem and the once-a-day help
     * check.
     */
    private void showExemptDriverPrompt() {
        IUserPreferences prefs = getUserPrefs();
        DateTimeZone.setDefault(prefs.getHomeTerminalTimeZone());
    }

    /**
     * Both footers are added before setAdapter, which older ListView versions require. The
     * add-driver footer is not kept, but the make-primary footer is, so its label and state can
     * change later.
     */
    private void showPersonalUseWarning() {
        accountList = (ListView) findViewById(ViewIds.account_items);
        addFooterItem(ResourceIds.add_driver, DrawableIds.ic_plus_grey600_24dp, new AddAccountClickListener(this));
        primaryDriverFooter = addFooterItem(ResourceIds.make_primary_driver, DrawableIds.ic_plus_grey600_24dp, new PrimaryDriverClickListener(this));
        primaryDriverFooter.setPadding(0, 10, 0, 0);
        updateTimeRemainingClocks(false);
        accounts = new ArrayList<>();
        accountAdapter = new AccountListAdapter(this, accounts);
        accountList.setAdapter(accountAdapter);
        accountList.setOnItemClickListener(new SwitchDriverItemClickListener(this));
        hasDriverHistory();
    }

    /**
     * Inflated with no parent, then added as a footer of accountList; the view is returned so the
     * caller can keep a handle.
     */
    private View addFooterItem(int textId, int imageId, View.OnClickListener listener) {

        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(LayoutIds.drawer_list_item, null);
        ((ImageView) v.findViewById(ViewIds.drawer_icon)).setImageResource(imageId);
        ((TextView) v.findViewById(ViewIds.drawer_title)).setText(textId);
        v.setOnClickListener(listener);

        accountList.addFooterView(v);
        return v;
    }

    /**
     * Example: with showTimeUpdated false and the last duty event OffDuty, the footer reads
     * make_primary_driver and is enabled. If the last event is Driving, or a caller passes true,
     * it shows updated_string_id and is disabled. Background service accounts never see the
     * footer, and the null check skips all of this until the footer is built.
     */
    private void updateTimeRemainingClocks(boolean showTimeUpdated) {
        if (primaryDriverFooter != null) {
            EventType eventType = getApp().getActiveAccount().getHosAlg().getLastHosDuty().getEventType();
            boolean isDriving = showTimeUpdated || eventType == EventType.Driving;

            if (isDriving) {
                ((TextView) primaryDriverFooter.findViewById(ViewIds.drawer_title)).setText(ResourceIds.updated_string_id);
            } else {
                ((TextView) primaryDriverFooter.findViewById(ViewIds.drawer_title)).setText(ResourceIds.make_primary_driver);
            }

            primaryDriverFooter.setVisibility(getAccount().isBackgroundServiceAccount() ? View.GONE : View.VISIBLE);
            primaryDriverFooter.setEnabled(!isDriving);
        }
    }

    public void onDrivingStateChanged(boolean showTimeUpdated) {
        updateTimeRemainingClocks(showTimeUpdated);
    }

    /**
     * Copies the app's current accounts into the shared list in name order and tells the adapter
     * to redraw.
     */
    final void hasDriverHistory() {
        accounts.clear();
        accounts.addAll(getApp().getAccounts());
        Collections.sort(accounts, VtAccount.ACCOUNT_NAME_COMPARATOR);
        accountAdapter.notifyDataSetChanged();
    }

    private void showEditSuggestions() {
        reportMalfunctions();
        descriptionView = (TextView) findViewById(ViewIds.list_view_description);

        // The header opens the account list only with team driving; otherwise its description is
        // hidden and no toggle is set.
        if (AccountProperties.isTeamDrivingEnabled(this)) {
            findViewById(ViewIds.account_container).setOnClickListener(new StatusToggleClickListener(this));
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    private void reportMalfunctions() {
        TextView t = (TextView) findViewById(ViewIds.primary_account_name);
        t.setText(getAccount().getAccountName());
    }

    /**
     * Only an alert notification tap (ALERT_NOTIFICATION_CLICKED true) opens the violation dialog.
     * Missing title or message extras are passed on as null, and a missing image as 0.
     */
    private void reportDiagnostics() {
        Bundle b = getIntent().getExtras();

        if (b != null) {
            boolean needToShowFragment = b.getBoolean("ALERT_NOTIFICATION_CLICKED");
            String title = b.getString("VIOLATION_RULE_TITLE");
            String message = b.getString("VIOLATION_MESSAGE");
            int imageRes = b.getInt("VIOLATION_RULE_IMAGE");

            if (needToShowFragment) {
                showViolationDialog(title, message, imageRes);
            }
        }
    }

    private void showTimeRemainingClocks() {
        String[] navTitles = getResources().getStringArray(ArrayResourceIds.nav_drawer_items);
        TypedArray navIcons = getResources().obtainTypedArray(ArrayResourceIds.nav_drawer_icons_grey);
        //Left Menu Right Menu
        drawerLayout = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        drawerLayout.setDrawerShadow(DrawableIds.drawer_shadow_start, Gravity.LEFT);
        drawerLayout.setDrawerShadow(DrawableIds.drawer_shadow_end, Gravity.RIGHT);
        leftMenuView = findViewById(ViewIds.slider_menu_left);
        rightMenuView = findViewById(ViewIds.slider_menu_right);
        IUserPreferences userPreferences = getUserPrefs();

        if (!UserLookup.isDriverUser(userPreferences)) {
            // Lock mode 1 is LOCK_MODE_LOCKED_CLOSED, so non-drivers cannot open the right drawer.
            drawerLayout.setDrawerLockMode(1, Gravity.RIGHT);
        }

        // After recreation the fragment manager already holds the tagged fragment, so it is added
        // only when absent, avoiding a second copy.
        Fragment fragment = getFragmentManager().findFragmentByTag(DriverLogsFragment.class.getSimpleName());

        if (fragment == null) {
            fragment = DriverLogsFragment.newInstance();
            getFragmentManager().beginTransaction().add(ViewIds.slider_menu_right, fragment, DriverLogsFragment.class.getSimpleName()).commit();
        }

        // Each id indexes navTitles and navIcons, and the add order is the drawer order, not the
        // id order; for example the map item, id 6, comes third. Ids 9 and 5 carry no fragment
        // class, and selectItem handles them as settings and logout actions. Id 12 is added only
        // for background service accounts.
        navItems = new ArrayList<>();
        defaultItem = new DrawerItem(3, navTitles[3],
                navIcons.getResourceId(3, -1), DriverHosTileFragment.class);
        navItems.add(new DrawerItem(0, navTitles[0],
                navIcons.getResourceId(0, -1), AlertFragment.class));
        navItems.add(new DrawerItem(1, navTitles[1],
                navIcons.getResourceId(1, -1), LastReportFragment.class));
        navItems.add(new DrawerItem(6, navTitles[6],
                navIcons.getResourceId(6, -1), AssetMapFragment.class));
        navItems.add(defaultItem);
        navItems.add(new DrawerItem(4, navTitles[4],
                navIcons.getResourceId(4, -1), JobSiteListFragment.class));
        navItems.add(new DrawerItem(10, navTitles[10],
                navIcons.getResourceId(10, -1), InspectionFormFragment.class));
        navItems.add(new DrawerItem(11, navTitles[11],
                navIcons.getResourceId(11, -1), WorkOrderListFragment.class));
        navItems.add(new DrawerItem(8, navTitles[8],
                navIcons.getResourceId(8, -1), MessageFragment.class));

        if (getAccount().isBackgroundServiceAccount()) {
            navItems.add(new DrawerItem(12, navTitles[12],
                    navIcons.getResourceId(12, -1), EquipmentListFragment.class));
        }

        navItems.add(new DrawerItem(13, navTitles[13],
                navIcons.getResourceId(13, -1), RoadsideInspectionStartFragment.class));
        navItems.add(new DrawerItem(2, navTitles[2],
                navIcons.getResourceId(2, -1), DriverDocumentsFragment.class));
        navItems.add(new DrawerItem(9, navTitles[9],
                navIcons.getResourceId(9, -1), null));
        navItems.add(new DrawerItem(14, navTitles[14],
                navIcons.getResourceId(14, -1), HelpAndSupportFragment.class));
        navItems.add(new DrawerItem(5, navTitles[5],
                navIcons.getResourceId(5, -1), null));
        navIcons.recycle();
        // The adapter starts empty; refreshSelection fills it with the items the user may see.
        drawerAdapter = new DrawerItemAdapter(this, new ArrayList<DrawerItem>());
        navigationList = (ListView) findViewById(ViewIds.navigation_items);
        navigationList.setOnItemClickListener(new DrawerItemClickListener(this));
        navigationList.setAdapter(drawerAdapter);
    }

    /**
     * Switches the left drawer to the account list. INVISIBLE keeps the navigation list's space in
     * the layout, and refreshSelection then checks the primary account row.
     */
    final void dismissLockedTimeRemainingClocks() {
        descriptionView.setText(getString(ResourceIds.show_view_list));
        accountList.setVisibility(View.VISIBLE);
        navigationList.setVisibility(View.INVISIBLE);
        refreshSelection();
    }

    /**
     * Switches back to navigation; refreshSelection then rebuilds the filtered items and
     * reselects.
     */
    final void refreshOnThemeChange() {
        descriptionView.setText(getString(ResourceIds.add_change_account));
        accountList.setVisibility(View.INVISIBLE);
        navigationList.setVisibility(View.VISIBLE);
        refreshSelection();
    }

    final boolean isAccountListShown() {
        return accountList.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the index of the first primary account in the sorted list, or -1 when none is
     * primary.
     */
    final int findPrimaryIndex() {
        for (int i = 0; i < accounts.size(); i++) {

            if (accounts.get(i).isPrimary()) {
                return i;
            }
        }

        return -1;
    }

    private void showViolationDialog(String title, String message, int rule) {
        Intent violationDialogIntent = new Intent(this, DriverViolationActivityDialog.class);
        violationDialogIntent.putExtra("VIOLATION_RULE_TITLE", title);
        violationDialogIntent.putExtra("VIOLATION_MESSAGE", message);
        violationDialogIntent.putExtra("VIOLATION_RULE_IMAGE", rule);
        violationDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(violationDialogIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("key_default_drawer_item_position", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLogoutIntent(intent);
    }

    /**
     * Runs for the launch intent and for each new one. With EXTRA_LOGOUT true, every logged-in
     * account is mapped by name to its system account, and the whole list goes to the app's logout
     * dialog.
     */
    private void handleLogoutIntent(Intent intent) {
        boolean logout = intent != null && intent.getBooleanExtra("EXTRA_LOGOUT", false);

        if (logout) {
            Set<IVtAccount> accounts = getApp().getAccounts();
            ArrayList<Account> logoutAccounts = new ArrayList<>();

            for (IVtAccount account : accounts) {
                logoutAccounts.add(AccountUtils.findAccount(this, account.getAccountName()));
            }

            getApp().showLogoutDialog(logoutAccounts, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Accounts are reloaded here because the observer is off while paused and would miss any
        // changes made then.
        hasDriverHistory();
        // With false, only changes to this exact URI are reported, not changes to URIs below it.
        getContentResolver().registerContentObserver(LoggedInUserTable.contentUri, false, accountsObserver);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener2);
        refreshSelection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(accountsObserver);
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener2);
    }

    /**
     * In account mode the primary row is selected and checked. In navigation mode the adapter is
     * refilled with available items, and the pick is the item whose id equals currentPosition,
     * else defaultItem, else the first available item. Example: on first launch currentPosition is
     * -1 and matches nothing, so the HOS tile (id 3) is picked if available; after messages were
     * shown, currentPosition 8 keeps the message item. At least one item must be available, since
     * getItem(0) is the last fallback.
     */
    final void refreshSelection() {
        if (isAccountListShown()) {
            int primaryIndex = findPrimaryIndex();
            accountList.setSelection(primaryIndex);
            accountList.setItemChecked(primaryIndex, true);
        } else {
            currentItem = defaultItem;
            DrawerItem selected = currentItem;
            drawerAdapter.clear();
            List<DrawerItem> supported = new ArrayList<>();

            // Keep the last selected item if it is still available to this user
            for (DrawerItem item : navItems) {

                if (item.isAvailable(getUserPrefs())) {
                    supported.add(item);

                    if (item.getItemId() == currentPosition) {
                        selected = item;
                    }
                }
            }

            drawerAdapter.addAll(supported);

            if (!currentItem.isAvailable(getUserPrefs())) {
                currentItem = drawerAdapter.getItem(0);
            }

            if (!selected.isAvailable(getUserPrefs())) {
                selected = currentItem;
            }

            // When the id already equals currentPosition, selectItem only rechecks the row, so the
            // fragment already in the frame, such as one restored after recreation, is kept.
            selectItem(selected.getItemId(), drawerAdapter.getPosition(selected));
            setTitle(selected.getTitle());
        }
    }

    /**
     * Adapter rows hand over their own account model, which is mapped by name to the system
     * account before logout.
     */
    @Override
    public void logoutAccount(IVtAccount account) {
        logout(AccountUtils.findAccount(this, account.getAccountName()));
    }

    /**
     * On any dialog result the equipment item (id 12) is shown, but only if it is in the filtered
     * adapter and not already shown. pos is -1 when the account has no such item.
     */
    @Override
    public void onDialogResult(DialogFragment fragment) {
        int pos =
                findItemPosition(12);

        if (12 != currentPosition) {

            if (pos != -1) {
                DrawerItem drawerItem = drawerAdapter.getItem(pos);
                Fragment frag = drawerItem.createFragment();
                getFragmentManager().beginTransaction().replace(ViewIds.frame_container, frag).commit();
                setTitle(ResourceIds.activity_switchtruck);
                currentPosition = 12;
                navigationList.setItemChecked(pos, true);
                navigationList.setSelection(pos);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    private void showUncertifyDialog(LocalDate date) {
        UncertifyLogDialog.newInstance(date).show(getFragmentManager(), "ConfirmUncertifyDialog");
    }

    /**
     * Home closes the right drawer and then still falls through to the toggle, which handles the
     * left drawer. The right drawer menu item is consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.closeDrawer(rightMenuView);
        } else if (item.getItemId() == ViewIds.showRightDrawerMenuItem) {
            onScanRequested();
            return true;
        }

        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the right drawer and always closes the left one, so opening from here leaves only
     * the right drawer open.
     */
    public void onScanRequested() {
        if (drawerLayout.isDrawerOpen(rightMenuView)) {
            drawerLayout.closeDrawer(rightMenuView);
        } else {
            drawerLayout.openDrawer(rightMenuView);
        }

        drawerLayout.closeDrawer(leftMenuView);
    }

    public boolean onManualRequested() {
        return drawerLayout.isDrawerOpen(leftMenuView);
    }

    /**
     * item is a drawer id and position is its row in drawerAdapter. Ids 5, 9 and 12, and id 10
     * when today's daily is certified, run an action instead of changing the content: logout,
     * settings, the switch truck dialog, or the uncertify prompt. After the logout, switch truck
     * and uncertify actions, the check moves back to the row of the shown item. Any other id
     * replaces frame_container with the item's fragment; for example, id 8 at row 7 shows
     * messages, sets currentPosition to 8 and checks row 7.
     */
    void selectItem(int item, int position) {
        if (currentPosition != item) {

            switch (item) {
                case 5:
                    logout(AccountUtils.getCurrentAccount(this));
                    position = findItemPosition(currentPosition);
                    navigationList.setItemChecked(position, true);
                    navigationList.setSelection(position);
                    return;

                case 9:
                    Intent settingsIntent = new Intent(getApplicationContext(), AppPreferencesActivity.class);
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(settingsIntent);
                    // The settings row itself stays checked while the content is unchanged.
                    navigationList.setItemChecked(position, true);
                    navigationList.setSelection(position);
                    return;

                case 12:
                    SwitchTruckDialog.newInstance(true, null, true, DialogActionType.SWITCH).show(getFragmentManager(), "switchTruckDialogFragment");
                    // The equipment item is never shown from here; within this class only
                    // onDialogResult puts it in the frame.
                    position = findItemPosition(currentPosition);
                    navigationList.setItemChecked(position, true);
                    navigationList.setSelection(position);
                    return;

                case 10:
                    // Today's daily in the default zone. When it is not certified, the case falls
                    // out of the switch and the inspection form opens normally.
                    IDriverDaily lastDaily = getHosAlgorithm().getDaily(DateTime.now());

                    if (lastDaily.isCertified()) {
                        showUncertifyDialog(lastDaily.getDate());
                        position = findItemPosition(currentPosition);
                        navigationList.setItemChecked(position, true);
                        navigationList.setSelection(position);
                        return;
                    }
            }

            DrawerItem newNavItem = drawerAdapter.getItem(position);
            Fragment frag = newNavItem.createFragment();
            getFragmentManager().beginTransaction().replace(ViewIds.frame_container, frag).commit();
            setTitle(drawerAdapter.getItem(position).getTitle());
            currentPosition = item;
        }

        navigationList.setItemChecked(position, true);
        navigationList.setSelection(position);
    }

    /**
     * Linear scan of the filtered adapter; returns -1 when the id is absent, for example 12 for an
     * account without the equipment item.
     */
    private int findItemPosition(int item) {

        for (int i = 0; i < drawerAdapter.getCount(); i++) {

            if (item == drawerAdapter.getItem(i).getItemId()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Also reached from setTitle(int), which Activity routes through this method, so the field and
     * the action bar stay in step.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        getSupportActionBar().setTitle(this.title);
    }

    // Preloads the help page at most once a day
    private void showUhPage() {
        long lastCacheDate = AppPreferences.getHelpPageLastCacheDate(this);
        DateTime lastCache = new DateTime(lastCacheDate);
        boolean showUh = VtUtils.isHelpAvailable(this);

        // Example: a last cache time of 09:00 today is after today's midnight, so loading is
        // skipped, while a cache time from yesterday lets the page load again.
        if (!showUh || lastCache.isAfter(DateTime.now().withTimeAtStartOfDay())) {
            return;
        }

        int primaryColor = VtUtils.resolveThemeAttribute(this, AttrRes.colorPrimary);
        // The WebView is never attached to a layout; it only loads the page and is kept in
        // helpWebView so onDestroy can destroy it.
        WebView webview = new WebView(this);
        helpWebView = webview;
        WebSettings webSettings = webview.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Six hex digits of the theme color without alpha; for example red 0x3F, green 0x51 and
        // blue 0xB5 give 3F51B5.
        String primaryColorHex = String.format("%02X%02X%02X", Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor));
        String url = getResources().getString(ResourceIds.uh_url) + "?primaryColor=" + primaryColorHex;
        webview.setWebViewClient(new HelpWebViewClient(this));
        webview.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (helpWebView != null) {
            helpWebView.destroy();
            helpWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer state after restoration has finished.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open drawer, then returns to currentItem if another item is shown.
        // Only after that does it move the task to the background instead of finishing.
        if (drawerLayout.isDrawerOpen(leftMenuView) || drawerLayout.isDrawerOpen(rightMenuView)) {
            drawerLayout.closeDrawer(rightMenuView);
            drawerLayout.closeDrawer(leftMenuView);
        } else if (currentPosition != currentItem.getItemId()) {
            selectItem(currentItem.getItemId(), drawerAdapter.getPosition(currentItem));
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onPositiveClicked(DialogFragment fragment) {
        // Switches the app to this screen's own account, passing true where
        // onSwitchDriverConfirmed passes skipConfirm.
        getApp().switchAccount(getAccount().getAccountName(), true);
    }

    @Override
    public void onNegativeClicked(DialogFragment fragment) {
    }

    @Override
    public void onNeutralClicked(DialogFragment fragment) {
    }

    @Override
    public void onAccountRemoved(String accountName) {
        // Reloads the accounts and reapplies the selection for the ones that remain.
        hasDriverHistory();
        refreshSelection();
    }

    @Override
    public void onSwitchDriverConfirmed(String accountName, SwitchDriverDialog dialog, boolean skipConfirm) {
        getApp().switchAccount(accountName, skipConfirm);
    }
}
