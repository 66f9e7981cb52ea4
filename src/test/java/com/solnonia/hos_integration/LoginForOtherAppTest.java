/*
 * Tests the exported login activity that other apps start with an id, a password and a flag for
 * the failure dialog, and reads back the result code it sets. Each test begins a fresh session
 * with storage and location already granted, so no permission prompt holds up the login. The login
 * helper builds and sets up the activity. It then idles until the activity finishes or shows the
 * failure dialog, whichever comes first.
 */
package com.solnonia.hos_integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.solnonia.hos_integration.main.LoginTaskActivityDialog;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Another app logs a user in through the exported login activity and reads its result code. */
@RunWith(RobolectricTestRunner.class)
public class LoginForOtherAppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSession.begin();
        // The user granted storage and location to the app before.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /** Sends the login intent as another app would and waits until the activity finishes or shows its error. */
    private Activity login(String id, String password, boolean showDialog) {
        Intent intent = new Intent().setClassName(app, LoginTaskActivityDialog.class.getName())
                .putExtra("vt_login_id", id).putExtra("vt_password", password)
                .putExtra("isShowLoginFailedDialog", showDialog);
        Activity activity = TestSession.build(LoginTaskActivityDialog.class, intent).setup().get();
        // With isShowLoginFailedDialog set, a failed login can stay open behind its dialog instead
        // of finishing, so either outcome ends the wait.
        TestSession.idleUntil(() -> activity.isFinishing()
                || activity.getFragmentManager().findFragmentByTag("LoginFailedDialog") != null);
        return activity;
    }

    @Test
    public void missingIdOrPasswordIsRefused() {
        // A whitespace-only id gives code 3. An empty password gives 5 and, with the flag on,
        // leaves the failure dialog showing.
        assertEquals(3, shadowOf(login(" ", "x", false)).getResultCode());
        Activity noPassword = login(TestSession.DRIVER, "", true);
        assertEquals(5, shadowOf(noPassword).getResultCode());
        assertNotNull(noPassword.getFragmentManager().findFragmentByTag("LoginFailedDialog"));
    }

    @Test
    public void serverRefusalsReturnTheirCodes() {
        // A wrong password gives code 2; with the server stopped, valid credentials give 4.
        assertEquals(2, shadowOf(login(TestSession.DRIVER, "wrong", false)).getResultCode());
        StubServer.stop();
        assertEquals(4, shadowOf(login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, false)).getResultCode());
    }

    @Test
    public void loginSetsUpTheAccountAndASecondLoginIsRefused() {
        Activity activity = login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, false);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(TestSession.DRIVER, AccountSessionManager.getInstance(app).getActiveAccount().getAccountName());
        // A successful login also leaves an unidentified-driver account alongside the driver's.
        assertNotNull(AccountUtils.findUnidentifiedDriverAccount(app));
        // A second login while the driver is active is refused with code 1.
        assertEquals(1, shadowOf(login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, false)).getResultCode());
    }

    @Test
    public void aLoginLeftForAMomentStillFinishes() {
        Intent intent = new Intent().setClassName(app, LoginTaskActivityDialog.class.getName())
                .putExtra("vt_login_id", TestSession.DRIVER).putExtra("vt_password", TestSession.DRIVER_PASSWORD);
        ActivityController<LoginTaskActivityDialog> screen = TestSession.build(LoginTaskActivityDialog.class, intent).setup();
        // The user glances at another app while the login runs.
        screen.pause().resume();
        Activity activity = screen.get();
        TestSession.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
