/*
 * Logs a driver in, then runs VtTaskService's periodic tasks by advancing the main looper. The
 * first test ages the driver's and the unidentified driver's last logout past the keep period. It
 * then restarts the app session and lets a day pass: the driver account and its history go, the
 * unidentified account stays. The second test makes a stub server refuse one push-registration
 * post and follows the retry by counting posts and stored registration ids.
 */
package com.solnonia.vtlib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.gcm.VtInstanceIdListenerService;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scheduled tasks of VtTaskService, run by the GCM scheduler as their periods pass. */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {

    /**
     * The stub server's endpoint key, used both to inject the failure and to read the posts.
     */
    private static final String REGISTRATION = "api_google_cloud_messaging_registration";

    @Test
    public void dailyCleanupRemovesAccountLoggedOutLongAgo() {
        Context app = RuntimeEnvironment.getApplication();
        Account driver = TestSession.loginDriver();
        Account unidentified = AccountUtils.findUnidentifiedDriverAccount(app);
        int keepDays = app.getResources().getInteger(IntegerRes.num_days_keep_inactive_account);
        // One day past the keep period, so both accounts qualify by age alone.
        String longAgo = String.valueOf(DateTime.now().minusDays(keepDays + 1).getMillis());
        AccountManager.get(app).setUserData(driver, "LAST_LOGOUT_TIME", longAgo);
        AccountManager.get(app).setUserData(unidentified, "LAST_LOGOUT_TIME", longAgo);
        // Confirms history exists first, so the zero at the end shows the cleanup deleted it.
        assertTrue(new DriverHistoryProvider(app).findAllForUser(1001).size() > 0);
        // The app starts again (a new process) with the account logged out since.
        TestSession.begin();
        AccountSessionManager.getInstance(app);

        // One simulated day lets the daily task come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        TestSession.idleUntil(() -> AccountUtils.findAccount(app, "driver1") == null);

        // The unidentified account survives even though its logout time is just as old.
        assertNotNull(AccountUtils.findUnidentifiedDriverAccount(app));
        assertEquals(0, new DriverHistoryProvider(app).findAllForUser(1001).size());
    }

    @Test
    public void pushRegistrationRetriesWithDoubledPeriod() {
        Context app = RuntimeEnvironment.getApplication();
        TestSession.loginDriver();
        StubServer server = StubServer.start();
        // Only the next registration post fails, with 503.
        StubServer.failNext(REGISTRATION, 503);
        Robolectric.buildService(VtInstanceIdListenerService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        List<Account> accounts = Arrays.asList(AccountUtils.getAccounts(app));
        // Re-reads the account data on each call, counting accounts whose stored registration id
        // equals the token.
        Supplier<List<Account>> registered = () -> accounts.stream()
                .filter(a -> token.equals(AccountManager.get(app).getUserData(a, "GCM_REGISTRATION_ID"))).collect(Collectors.toList());

        // The first run registers every account but the one the server refused, then waits twice as long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // All accounts but the refused one now hold the token.
        TestSession.idleUntil(() -> registered.get().size() == accounts.size() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSession.idle();
        // Sixty seconds in, each account has been posted once, the refused one included, and no
        // retry has yet been made.
        assertEquals(accounts.size(), server.posted(REGISTRATION).size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After another 60 s the retry stores the token for the last account.
        TestSession.idleUntil(() -> registered.get().size() == accounts.size());
        // The retry adds exactly one post.
        assertEquals(accounts.size() + 1, server.posted(REGISTRATION).size());
        assertTrue(server.posted(REGISTRATION).get(0).contains("registrationId=" + token));
    }
}
