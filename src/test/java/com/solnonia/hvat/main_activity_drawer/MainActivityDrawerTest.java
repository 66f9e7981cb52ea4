/*
 * Drives the drawer home screen from start to finish under Robolectric. The first test turns on
 * the screens the user preferences control and clicks each navigation row in turn. For each row it
 * checks which fragment fills the content frame, or which dialog or activity appears. It then
 * toggles the right drawer and opens a violation alert. The second test adds a co-driver, makes
 * that driver primary and switches back by password. Both tests start from TestSession's login and
 * follow the intents it queues. The private helpers open the account list, step past the splash
 * screen and close a dialog.
 */
package com.solnonia.hvat.main_activity_drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solnonia.drivertraq.adapter.DriverLogsFragment;
import com.solnonia.drivertraq.dialogs.SwitchTruckDialog;
import com.solnonia.drivertraq.driver_documents.DriverDocumentsFragment;
import com.solnonia.drivertraq.form.InspectionFormFragment;
import com.solnonia.drivertraq.hos_tile.DriverHosTileFragment;
import com.solnonia.drivertraq.log_review.RoadsideInspectionStartFragment;
import com.solnonia.drivertraq.user_help.HelpAndSupportFragment;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hvat.alerts.AlertFragment;
import com.solnonia.hvat.asset.lastreport.LastReportFragment;
import com.solnonia.hvat.asset.map.AssetMapFragment;
import com.solnonia.hvat.jobsite.JobSiteListFragment;
import com.solnonia.hvat.message.main.MessageFragment;
import com.solnonia.hvat.workorder.WorkOrderListFragment;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.LogoutDialogFragment;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.service_violation.DriverViolationActivityDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    @Test
    public void everyDrawerItemOpensItsScreen() {
        // The active account, whose preferences are set next, exists only after this login.
        TestSession.loginDriver();
        Application app = RuntimeEnvironment.getApplication();
        IUserPreferences prefs = AccountSessionManager.getInstance(app).getActiveAccount().getUserPrefs();
        prefs.setShowAlertsActivity(true);
        prefs.setShowAssetsActivity(true);
        prefs.setShowMapActivity(true);
        prefs.setShowJobSiteActivity(true);
        prefs.setShowWorkOrderActivity(true);
        prefs.setShowPanicActivity(true);
        // The package manager reports telephony and this feature info before the drawer starts, so
        // any check made while the drawer is created sees them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        FeatureInfo openGlEs2 = new FeatureInfo();
        openGlEs2.reqGlEsVersion = 0x20000;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(openGlEs2);
        // Starts the activity named by the intent that login queued; the cast holds only if that
        // intent names MainActivityDrawer.
        MainActivityDrawer drawer = (MainActivityDrawer) TestSession.start(TestSession.nextIntent());

        // The default item and, in the right drawer, the driver's logs.
        assertTrue(drawer.getFragmentManager().findFragmentById(ViewIds.frame_container) instanceof DriverHosTileFragment);
        assertTrue(drawer.getFragmentManager().findFragmentById(ViewIds.slider_menu_right) instanceof DriverLogsFragment);

        // Keys are drawer item ids, not list positions. Each entry is removed when its screen is
        // seen, so any entries left at the end name items the drawer never offered. These eleven
        // ids plus the three action ids 5, 9 and 12 make the 14 rows asserted below.
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(0, AlertFragment.class);
        screens.put(1, LastReportFragment.class);
        screens.put(2, DriverDocumentsFragment.class);
        screens.put(3, DriverHosTileFragment.class);
        screens.put(4, JobSiteListFragment.class);
        screens.put(6, AssetMapFragment.class);
        screens.put(8, MessageFragment.class);
        screens.put(10, InspectionFormFragment.class);
        screens.put(11, WorkOrderListFragment.class);
        screens.put(13, RoadsideInspectionStartFragment.class);
        screens.put(14, HelpAndSupportFragment.class);
        ListView list = (ListView) drawer.findViewById(ViewIds.navigation_items);
        assertEquals(14, list.getCount());
        // Settings, switch truck and logout act instead of replacing the screen.
        for (int position = 0; position < list.getCount(); position++) {
            // The branch below uses the item's id, which need not match its position in the list.
            int id = ((DrawerItem) list.getItemAtPosition(position)).getItemId();
            // performItemClick needs a bound row view; the position is passed as both the position
            // and the row id.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            // Runs the queued fragment transactions and activity starts, so the checks below see
            // what the click did.
            TestSession.idle();
            if (id == 9) {
                // nextIntent takes this started intent off the queue, so it cannot be mistaken for
                // a later item's intent.
                assertEquals(AppPreferencesActivity.class.getName(), TestSession.nextIntent().getComponent().getClassName());
            } else if (id == 12) {
                // Each dialog is closed before the next click, so the next lookup cannot find a
                // leftover one.
                dismiss(drawer, drawer.getFragmentManager().findFragmentByTag("switchTruckDialogFragment"), SwitchTruckDialog.class);
            } else if (id == 5) {
                // The logout dialog is looked up by type, because no tag is used for it here.
                Fragment logout = drawer.getFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof LogoutDialogFragment).findFirst().orElse(null);
                dismiss(drawer, logout, LogoutDialogFragment.class);
            } else {
                Fragment shown = drawer.getFragmentManager().findFragmentById(ViewIds.frame_container);
                // remove returns null for an id that is absent or already seen, which fails the
                // comparison and names the item in the message. Id 3 re-selects the default
                // DriverHosTileFragment.
                assertEquals("item " + id, screens.remove(id), shown.getClass());
                // A non-null view shows that the fragment was created, not only added.
                assertTrue(shown.getView() != null);
            }
        }
        // The message prints any ids left over, naming each item that was never clicked.
        assertTrue(screens.toString(), screens.isEmpty());

        // The action bar's driver-logs item toggles the right drawer.
        DrawerLayout layout = (DrawerLayout) drawer.findViewById(ViewIds.drawer_layout);
        // The menu is built by hand and run through create, prepare and select, as the framework
        // would, so the showRightDrawerMenuItem entry exists when it is looked up.
        Menu menu = new MenuBuilder(drawer);
        drawer.onCreateOptionsMenu(menu);
        drawer.onPrepareOptionsMenu(menu);
        drawer.onOptionsItemSelected(menu.findItem(ViewIds.showRightDrawerMenuItem));
        // The slide runs on drawn frames; the host draws none, so one frame is played after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll();
        TestSession.idle();
        assertTrue(layout.isDrawerOpen(drawer.findViewById(ViewIds.slider_menu_right)));

        // A violation notification's extras open the violation dialog.
        TestSession.start(new Intent(app, MainActivityDrawer.class).putExtra("ALERT_NOTIFICATION_CLICKED", true)
                .putExtra("VIOLATION_RULE_TITLE", "11 hour rule").putExtra("VIOLATION_MESSAGE", "Driving limit"));
        // Extras naming a clicked alert make the drawer start the violation dialog activity; the
        // message extra is checked to pass through unchanged.
        Intent violation = TestSession.nextIntent();
        assertEquals(DriverViolationActivityDialog.class.getName(), violation.getComponent().getClassName());
        assertEquals("Driving limit", violation.getStringExtra("VIOLATION_MESSAGE"));
        // The screens' own syncs end before the next test's stand-in reset.
        TestSession.idleUntil(() -> true);
    }

    @Test
    public void coDriverIsAddedMadePrimaryAndSwitchedTo() {
        // The lambda adds a server response under api_account_properties that sets team driving to
        // true for the account being logged in.
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, s -> s.put("api_account_properties",
                "{\"name\":\"account_prop_hos_teamdriving_enable\",\"value\":\"true\"}"));
        AccountSessionManager session = AccountSessionManager.getInstance(RuntimeEnvironment.getApplication());
        MainActivityDrawer drawer = (MainActivityDrawer) TestSession.start(TestSession.nextIntent());

        // The drawer's header swaps the navigation for the account list; its footer adds a driver.
        ListView accounts = showAccounts(drawer);
        // The adapter holds the accounts followed by two action rows, so the count minus 2 is the
        // number of accounts: one here. Position 1, the first row after it, is the add-driver row.
        assertEquals(1, accounts.getAdapter().getCount() - 2);
        accounts.getAdapter().getView(1, null, accounts).performClick();
        Intent add = TestSession.nextIntent();
        assertEquals(StartMainActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("is_add_account", false));
        // Logs the second driver in through the add-account flow. Afterwards the new driver is the
        // active account and the first driver keeps the background service account.
        TestSession.addCoDriver("driver2", "driver2pass");
        drawer = (MainActivityDrawer) TestSession.start(TestSession.nextIntent());
        assertEquals("driver2", session.getActiveAccount().getAccountName());
        assertEquals("driver1", session.getBackgroundServiceAccount().getAccountName());

        // Make primary driver: the new driver takes over the vehicle.
        accounts = showAccounts(drawer);
        assertEquals(2, accounts.getAdapter().getCount() - 2);
        // With two accounts, position 3 is the second action row. Its ButtonDialogFragment
        // confirmation is accepted with the positive button.
        accounts.getAdapter().getView(3, null, accounts).performClick();
        TestSession.idle();
        TestSession.press((DialogFragment) drawer.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ButtonDialogFragment).findFirst().get(), DialogInterface.BUTTON_POSITIVE);
        // Accepting goes through the splash screen again, so the new home activity comes from
        // afterSplash.
        drawer = (MainActivityDrawer) afterSplash();
        assertEquals("driver2", session.getBackgroundServiceAccount().getAccountName());

        // Switch back to the first driver with that driver's password.
        accounts = showAccounts(drawer);
        // This test does not fix the order of accounts, so the row holding driver1 is picked from
        // the first two.
        int row = ((IVtAccount) accounts.getItemAtPosition(0)).getAccountName().equals("driver1") ? 0 : 1;
        accounts.performItemClick(accounts.getAdapter().getView(row, null, accounts), row, row);
        TestSession.idle();
        // The password dialog is found by its tag, and its field gets driver1's password before
        // the positive press.
        DialogFragment password = (DialogFragment) drawer.getFragmentManager().findFragmentByTag("SwitchDriverAuthenticationDialog");
        ((EditText) password.getDialog().findViewById(ViewIds.passwordField)).setText(TestSession.DRIVER_PASSWORD);
        TestSession.press(password, DialogInterface.BUTTON_POSITIVE);
        afterSplash();
        assertEquals("driver1", session.getActiveAccount().getAccountName());
        // Switching the active account keeps both accounts.
        assertEquals(2, session.getAccounts().size());
        TestSession.idleUntil(() -> true);
    }

    /**
     * Clicking the account header swaps the navigation list for the account list, which must be
     * visible before it is returned.
     */
    private static ListView showAccounts(MainActivityDrawer drawer) {
        drawer.findViewById(ViewIds.account_container).performClick();
        ListView accounts = (ListView) drawer.findViewById(ViewIds.account_items);
        assertEquals(View.VISIBLE, accounts.getVisibility());
        return accounts;
    }

    /** The splash screen the session manager starts, then the home screen it opens. */
    private static Activity afterSplash() {
        // Starts the splash activity that the session manager queued, idles until it finishes,
        // then starts the home intent it queued.
        Activity splash = TestSession.startNext();
        TestSession.idleUntil(splash::isFinishing);
        return TestSession.start(TestSession.nextIntent());
    }

    /**
     * Fails with the type's simple name if the dialog is missing, and requires that exact class,
     * not a subclass. The idle afterwards lets the dismissal commit before the next click.
     */
    private static void dismiss(MainActivityDrawer drawer, Fragment dialog, Class<?> type) {
        assertNotNull(type.getSimpleName(), dialog);
        assertEquals(type, dialog.getClass());
        ((DialogFragment) dialog).dismiss();
        TestSession.idle();
    }
}
