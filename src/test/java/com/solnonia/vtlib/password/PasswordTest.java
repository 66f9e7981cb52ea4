/*
 * Robolectric tests for password handling, each starting with a driver logged in through
 * TestSession. The first test uses one change-password dialog for three attempts: a wrong current
 * password, a mismatched confirmation, then a valid change. After the valid change it checks the
 * stub server's stored password, the saved preference and the account's server-password-change
 * flag. The second test opens the re-authenticate screen and checks that back leaves it open. It
 * then checks that its button closes the screen, removes the driver's account and starts
 * StartMainActivity.
 */
package com.solnonia.vtlib.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;

import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.authentication.SolnoniaReAuthenticateDialog;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void changePasswordChecksTheCurrentOneAndSendsTheNewOne() {
        TestSession.loginDriver();
        Activity host = TestSession.build(Activity.class, null).setup().get();
        // The dialog is shown through a fragment transaction, so the looper must idle before
        // getLatestDialog can return it.
        ChangePasswordDialog.newInstance().show(host.getFragmentManager(), null);
        TestSession.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // The refused attempts keep the dialog open, which is why the same dialog reference is
        // filled again for the next two attempts.
        fill(dialog, "wrong", "new1", "new1");
        assertEquals("Invalid current password", ShadowToast.getTextOfLatestToast());
        fill(dialog, TestSession.DRIVER_PASSWORD, "new1", "new2");
        assertEquals("New Password Mismatch", ShadowToast.getTextOfLatestToast());

        // The accepted change runs asynchronously, so waiting until the dialog closes is what lets
        // the toast and stored values below be checked.
        fill(dialog, TestSession.DRIVER_PASSWORD, "new1", "new1");
        TestSession.idleUntil(() -> !dialog.isShowing());
        assertEquals("Password changed!", ShadowToast.getTextOfLatestToast());
        assertEquals("new1", StubServer.start().password(TestSession.DRIVER));
        assertEquals("new1", AppPreferences.getPassword(app));
        assertTrue(AccountSessionManager.getInstance(app).getActiveAccount().getUserPrefs().isServerPasswordChange());
    }

    @Test
    public void reAuthenticateRemovesTheAccountAndReturnsToLogin() {
        TestSession.loginDriver();
        // Drains the intent queued by the login, so the nextIntent read after the button press
        // returns the one the prompt itself started.
        TestSession.nextIntent();
        Activity prompt = TestSession.build(SolnoniaReAuthenticateDialog.class, null).setup().get();
        // Back must be ignored here; the screen can only be left through its button.
        prompt.onBackPressed();
        assertFalse(prompt.isFinishing());

        prompt.findViewById(ViewIds.reauthenticate_btn).performClick();
        TestSession.idle();
        assertTrue(prompt.isFinishing());
        assertNull(AccountUtils.findAccount(app, TestSession.DRIVER));
        assertEquals(StartMainActivity.class.getName(), TestSession.nextIntent().getComponent().getClassName());
    }

    /**
     * Sets all three fields before pressing the positive button, since the dialog reads them only
     * when that button is clicked.
     */
    private static void fill(AlertDialog dialog, String current, String newPassword, String confirm) {
        ((EditText) dialog.findViewById(ViewIds.currentPasswordET)).setText(current);
        ((EditText) dialog.findViewById(ViewIds.newPasswordET)).setText(newPassword);
        ((EditText) dialog.findViewById(ViewIds.confirmPasswordET)).setText(confirm);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
