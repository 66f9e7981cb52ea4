package com.solnonia.vtlib.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.freeregistration.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void driverLoginReachesDrawerHome() {
        // Runs the whole start path, so the active account, its preferences and the background
        // account below are those the settings sync left.
        TestSession.loginDriver();
        AccountSessionManager session = AccountSessionManager.getInstance(app);
        assertEquals(TestSession.DRIVER, session.getActiveAccount().getAccountName());
        assertTrue(session.getActiveAccount().getUserPrefs().showDriverLogs());
        // Driver logs need the unidentified-driver account, logged in with its derived password.
        assertNotNull(AccountUtils.findUnidentifiedDriverAccount(app));
        assertNotNull(session.getBackgroundAccount());
        // The splash screen asks for the drawer but nothing starts it, so it is still the next
        // Intent.
        assertEquals(MainActivityDrawer.class.getName(), TestSession.nextIntent().getComponent().getClassName());
    }

    @Test
    public void aMinimumVersionWithAnExtraZeroComponentLetsThisBuildIn() {
        // The minimum version 1.0.0 has one more zero component than this build's 1.0, and the
        // test expects the login to pass, so the two must compare as equal.
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, s -> s.put("api_account_properties",
                "{\"id\": 5001, \"name\": \"app.version.minimum\", \"value\": \"1.0.0\"}"));
        assertEquals(MainActivityDrawer.class.getName(), TestSession.nextIntent().getComponent().getClassName());
    }

    @Test
    public void loginErrorsShowTheAppsMessages() {
        AuthenticatorActivity screen = loginScreen();
        // submitLogin clears both field errors first, so each check sees only the error this
        // submit sets.
        TestSession.submitLogin(screen, "", "x");
        assertEquals("User ID is required.", field(screen, ViewIds.accountNameEt).getError().toString());
        TestSession.submitLogin(screen, TestSession.DRIVER, "");
        assertEquals("Password is required.", field(screen, ViewIds.passwordEt).getError().toString());

        TestSession.submitLogin(screen, TestSession.DRIVER, "wrong");
        // Both fields are filled here, so the refusal comes from the server and shows as a toast
        // rather than a field error.
        assertEquals("Invalid user id or password.", ShadowToast.getTextOfLatestToast());

        // The minimum-version check stays in force.
        StubServer.start().put("api_account_properties", "{\"id\": 5001, \"name\": \"app.version.minimum\", \"value\": \"9.0\"}");
        TestSession.submitLogin(screen, TestSession.DRIVER, TestSession.DRIVER_PASSWORD);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("version is 1.0. This version is no longer supported"));

        StubServer.stop();
        TestSession.submitLogin(screen, TestSession.DRIVER, TestSession.DRIVER_PASSWORD);
        assertEquals("Authentication Failed. Check your network connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void savedPasswordIsFilledInAndShowPasswordRevealsIt() {
        AuthenticatorActivity screen = loginScreen();
        ((CheckBox) screen.findViewById(ViewIds.savePasswordCb)).setChecked(true);
        // "remembered" is not the seed password, so the screen answers with a refusal; the
        // assertions below still expect it saved.
        TestSession.submitLogin(screen, TestSession.DRIVER, "remembered");

        // A new activity from the same Intent, as when the screen is opened again.
        AuthenticatorActivity again = (AuthenticatorActivity) TestSession.start(screen.getIntent());
        assertEquals(TestSession.DRIVER, field(again, ViewIds.accountNameEt).getText().toString());
        assertEquals("remembered", field(again, ViewIds.passwordEt).getText().toString());
        ((CheckBox) again.findViewById(ViewIds.showPasswordCb)).setChecked(true);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field(again, ViewIds.passwordEt).getInputType());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        AuthenticatorActivity screen = loginScreen();
        screen.findViewById(ViewIds.forgotPasswordTv).performClick();
        // Runs the main looper so the dialog the click asked for is shown.
        TestSession.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        ((EditText) dialog.findViewById(ViewIds.username)).setText("nobody@fleet.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView error = dialog.findViewById(ViewIds.errorMessage);
        // The error only appears once the server's reply is delivered, so the looper is run until
        // it does.
        TestSession.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No user with this e-mail address.", error.getText().toString());

        ((EditText) dialog.findViewById(ViewIds.username)).setText("driver1@fleet.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.idleUntil(() -> !dialog.isShowing());
        // Index 1 is the second reset request, the first being the unknown address; the form
        // encoding turns the @ into %40.
        assertTrue(StubServer.start().posted("api_password_reset").get(1).contains("email=driver1%40fleet.example"));
        assertTrue(message().startsWith("Thank you. An email has been sent to 'driver1@fleet.example'"));
    }

    @Test
    public void signUpAndResendEmail() {
        AuthenticatorActivity screen = loginScreen();
        screen.findViewById(ViewIds.signupTv).performClick();
        // Only peeked, so startNext can still start it; the Intent is kept to hand the result back
        // to the screen later.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        SignUpActivity signUp = (SignUpActivity) TestSession.startNext();

        ((EditText) signUp.findViewById(ViewIds.etEmailAddress)).setText("not an address");
        signUp.findViewById(ViewIds.btnSignUp).performClick();
        TestSession.idle();
        assertEquals("Enter a valid e-mail address.", message());

        ((EditText) signUp.findViewById(ViewIds.etFirstName)).setText("Nia");
        ((EditText) signUp.findViewById(ViewIds.etEmailAddress)).setText("new@fleet.example");
        signUp.findViewById(ViewIds.btnSignUp).performClick();
        // Index 0 below carries the first name, so the earlier attempt with a bad address was
        // refused before anything was posted.
        TestSession.idleUntil(signUp::isFinishing);
        assertTrue(StubServer.start().posted("api_free_account_registration").get(0).contains("firstName=Nia"));

        // The result is not delivered to the caller on its own, so it is handed to the login
        // screen by hand.
        shadowOf(screen).receiveResult(request, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.signUpSuccessLL).getVisibility());
        screen.findViewById(ViewIds.resendTv).performClick();
        // The resend is a second registration post, marked with resetPassword=true.
        TestSession.idleUntil(() -> StubServer.start().posted("api_free_account_registration").size() == 2);
        assertTrue(StubServer.start().posted("api_free_account_registration").get(1).contains("resetPassword=true"));
        TestSession.idleUntil(() -> screen.getFragmentManager().findFragmentByTag("Reset Email") != null);
        assertEquals("Another email was sent to: new@fleet.example. Thank you.", message());

        // The same name cannot sign up again.
        screen.findViewById(ViewIds.signupTv).performClick();
        SignUpActivity again = (SignUpActivity) TestSession.startNext();
        ((EditText) again.findViewById(ViewIds.etEmailAddress)).setText("new@fleet.example");
        again.findViewById(ViewIds.btnSignUp).performClick();
        // The refusal shows as a dialog fragment, and the screen stays open.
        TestSession.idleUntil(() -> again.getFragmentManager().findFragmentByTag("SignUpActivity") != null);
        assertEquals("Already exist", message());
        assertFalse(again.isFinishing());
    }

    /** Fresh install: EULA accepted, the login screen the start path opens. */
    private static AuthenticatorActivity loginScreen() {
        TestSession.begin();
        TestSession.launch(null);
        // The launcher's first request is the EULA, accepted here by its button.
        TestSession.startNext().findViewById(ViewIds.acceptBtn).performClick();
        // Starts the activity the accepted EULA asks for; its request for an account is what opens
        // the login screen.
        TestSession.startNext();
        return TestSession.openLoginScreen();
    }

    private static EditText field(Activity activity, int id) {
        // Casts without checking, so the id must belong to an EditText on that screen.
        return (EditText) activity.findViewById(id);
    }

    private static String message() {
        // Runs pending work first so the latest dialog is the one just asked for, then reads its
        // platform message view.
        TestSession.idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
