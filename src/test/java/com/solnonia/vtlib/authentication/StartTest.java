/*
 * Robolectric tests of how the app starts. They cover the licence gate on a fresh install, a
 * database stamped with a higher version, the splash route for a signed-in driver, logging out and
 * signing in again, and adding a co-driver beside a signed-in manager. Each test sets up a
 * TestSession state, launches the entry screen with launch, then follows the screens the app
 * starts in sequence. startNext builds the next started screen, and assertHome reads the next
 * started intent. Calls that read started intents, including the bare nextIntent after
 * loginDriver, keep the test and the app's sequence of starts in step.
 */
package com.solnonia.vtlib.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;

import com.solnonia.hvat.main_activity.MainActivity;
import com.solnonia.hvat.main_activity.SplashActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.eula.EulaActivity;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.VtLibDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application that preferences, the database helper and the session manager
     * all read from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newInstallShowsEulaAndDeclineClosesTheApp() {
        TestSession.begin();
        // The entry screen finishing at once means it has handed control to another screen, which
        // startNext then builds.
        assertTrue(TestSession.launch(null).isFinishing());
        Activity eula = TestSession.startNext();
        assertTrue(eula instanceof EulaActivity);

        // Declining must finish the licence screen, start nothing else and leave the acceptance
        // flag unset, so the app simply closes.
        eula.findViewById(ViewIds.declineBtn).performClick();
        assertTrue(eula.isFinishing());
        assertNull(TestSession.nextIntent());
        assertFalse(AppPreferences.isEulaAccepted(app));

        // The gate stays in force on the next start.
        assertTrue(TestSession.launch(null).isFinishing());
        // assertHome reads the next started intent; on this second start it is the licence screen
        // again.
        assertHome(EulaActivity.class);
    }

    @Test
    public void databaseOfANewerVersionIsBuiltAgainOnStart() {
        TestSession.begin();
        // The database file was left by a newer version of the app.
        SQLiteDatabase newer = new VtLibDatabaseHelper(app).getWritableDatabase();
        // With the file stamped one above DATABASE_VERSION, the helper meets a downgrade on the
        // next open; the launch must still finish and lead on to the licence screen.
        newer.setVersion(VtLibDatabaseHelper.DATABASE_VERSION + 1);
        newer.close();

        assertTrue(TestSession.launch(null).isFinishing());
        assertHome(EulaActivity.class);
    }

    @Test
    public void secondStartGoesStraightHome() {
        // loginDriver leaves the drawer home screen as the next started intent, and it is checked
        // before relaunching.
        TestSession.loginDriver();
        assertHome(MainActivityDrawer.class);

        TestSession.launch(null);
        Activity splash = TestSession.startNext();
        assertTrue(splash instanceof SplashActivity);
        // The splash finishes on its own after background work, so the looper is idled until then;
        // only after that is the home intent there to read.
        TestSession.idleUntil(splash::isFinishing);
        assertHome(MainActivityDrawer.class);
    }

    @Test
    public void logoutAndLoginAgain() {
        Account driver = TestSession.loginDriver();
        // Reads past the home intent left by the login, so the following startNext builds the
        // screen that the logout starts.
        TestSession.nextIntent();
        AccountSessionManager session = AccountSessionManager.getInstance(app);

        // logoutAccounts receives a mutable list holding the single driver account.
        session.logoutAccounts(new ArrayList<>(Collections.singletonList(driver)));
        Activity splash = TestSession.startNext();
        TestSession.idleUntil(splash::isFinishing);
        // The signed-out account is removed from the session, not just made inactive.
        assertNull(session.findAccountByName(TestSession.DRIVER));
        // The session falls back to the unidentified driver, and the start asks for a login.
        assertTrue(session.getActiveAccount().isUnidentifiedDriver());

        TestSession.startNext();
        // signInToSplash returns the screen that took the credentials; its finishing shows the
        // login went through, and the driver then becomes the active account with the drawer home
        // screen.
        assertTrue(TestSession.signInToSplash(TestSession.DRIVER, TestSession.DRIVER_PASSWORD).isFinishing());
        assertEquals(TestSession.DRIVER, session.getActiveAccount().getAccountName());
        assertHome(MainActivityDrawer.class);
    }

    @Test
    public void coDriverLoginAcceptsOnlyDrivers() {
        TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD);
        // A manager's home is MainActivity, not the drawer opened for drivers.
        assertHome(MainActivity.class);
        AccountSessionManager session = AccountSessionManager.getInstance(app);

        // The is_add_account extra runs the sign-in as adding a second account beside the
        // signed-in manager.
        TestSession.launch(new Intent().putExtra("is_add_account", true));
        Activity refused = TestSession.signInToSplash("tech1", "tech1pass");
        // A technician is refused: the screen stays open, no account is created and an alert is
        // shown.
        assertFalse(refused.isFinishing());
        assertNull(session.findAccountByName("tech1"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the alert's positive button, idling lets the app start StartMainActivity, which
        // assertHome then reads.
        TestSession.idle();
        assertHome(StartMainActivity.class);

        // Adding a driver as co-driver makes the driver active, while the manager's account stays
        // in the session.
        TestSession.addCoDriver(TestSession.DRIVER, TestSession.DRIVER_PASSWORD);
        assertEquals(TestSession.DRIVER, session.getActiveAccount().getAccountName());
        assertEquals(TestSession.MANAGER, session.findAccountByName(TestSession.MANAGER).getAccountName());
        assertHome(MainActivityDrawer.class);

        // Switching back resumes the first session (launch_type 1).
        session.switchAccount(TestSession.MANAGER, false);
        // The switch goes through the splash again; only once it finishes is the manager active
        // with the manager's home screen.
        Activity splash = TestSession.startNext();
        TestSession.idleUntil(splash::isFinishing);
        assertEquals(TestSession.MANAGER, session.getActiveAccount().getAccountName());
        assertHome(MainActivity.class);
    }

    /**
     * Compares class names rather than intents, and turns a missing intent into a null name, so a
     * start that opened nothing fails as a readable mismatch instead of a NullPointerException.
     */
    private static void assertHome(Class<? extends Activity> expected) {
        Intent next = TestSession.nextIntent();
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
