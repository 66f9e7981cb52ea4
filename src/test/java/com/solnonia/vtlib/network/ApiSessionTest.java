/*
 * Exercises the REST layer against StubServer. The cases are a form sync over an expired session,
 * a forced server error coming out of ApiRequests.getResource, one refused upload in a preference
 * sync, and token renewal once the stored password no longer works. Calls that block run on their
 * own thread through FutureTask, while the main thread idles the looper until the task is done.
 * Results are read back from the providers or from AccountManager.
 */
package com.solnonia.vtlib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.authentication.AccountAuthenticator;
import com.solnonia.vtlib.authentication.AuthenticatorActivity;
import com.solnonia.vtlib.error.ObjectNotFoundException;
import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.provider.dao.UserPreferenceDao;
import com.solnonia.vtlib.provider.forms.FormProvider;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Token renewal and server errors, as a sync and the REST client's callers meet them. */
@RunWith(RobolectricTestRunner.class)
public class ApiSessionTest {

    @Test
    public void expiredSessionRenewsTokenAndRetries() {
        Context app = RuntimeEnvironment.getApplication();
        Account account = TestSession.loginDriver();
        StubServer server = StubServer.start();
        // Token stored for the "Full access" type before the session expires; it must differ once
        // renewed.
        String oldToken = AccountManager.get(app).peekAuthToken(account, "Full access");
        server.put("api_forms", "{\"id\":4003,\"name\":\"Trailer check\",\"description\":\"\",\"tag\":\"DVIR\"}");
        // From here the stub treats existing sessions as expired, so the sync only gets its data
        // by renewing the token and retrying.
        server.expireSessions();

        SyncRequester.getInstance(app).requestAccountSync(account, SyncObjectType.FORM, SyncRequestType.INCREMENTAL_SYNC);
        // Idles the looper so the queued sync runs; the condition is already met.
        TestSession.idleUntil(() -> true);

        // The form can only be present if the retry after renewal succeeded.
        assertEquals("Trailer check", ((Form) new FormProvider(app).findByServerId(4003)).getName());
        assertNotEquals(oldToken, AccountManager.get(app).peekAuthToken(account, "Full access"));
    }

    @Test
    public void serverErrorReachesCallerAsServiceException() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Account account = TestSession.loginDriver();
        // The stub answers the next api_forms request with error 3000, which must reach the caller
        // as ObjectNotFoundException.
        StubServer.failNext("api_forms", 3000);

        // getResource blocks on the network, so it runs on a separate thread while the main looper
        // is idled.
        FutureTask<String> call = new FutureTask<>(() -> ApiRequests.getResource(app, account, app.getString(ResourceIds.api_forms), null));
        new Thread(call).start();
        TestSession.idleUntil(call::isDone);

        try {
            // A normal return falls through to the AssertionError; the test passes only on an
            // ExecutionException whose cause is ObjectNotFoundException carrying the stub's
            // message.
            call.get();
        } catch (ExecutionException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof ObjectNotFoundException);
            assertEquals("Failure requested by the test", e.getCause().getMessage());
            return;
        }
        throw new AssertionError("no error reached the caller");
    }

    @Test
    public void refusedUploadLeavesTheOthersTheirServerRecords() {
        Context app = RuntimeEnvironment.getApplication();
        Account account = TestSession.loginDriver();
        UserPreferenceDao preferences = new UserPreferenceDao(app);
        // Two local preferences for user 1001; the stub refuses the next preference POST with
        // 1005.
        preferences.setString(1001, "refused_key", "a");
        preferences.setString(1001, "accepted_key", "b");
        StubServer.failNext("POST api_user_preference", 1005);

        SyncRequester.getInstance(app).requestAccountSync(account, SyncObjectType.USER_PREFERENCE, SyncRequestType.INCREMENTAL_SYNC);
        TestSession.idleUntil(() -> true);

        // The refused preference is gone locally while the other received a server id, so one
        // rejection does not stop the rest of the upload.
        assertNull(preferences.getPreference(1001, "refused_key"));
        assertTrue(preferences.getPreference(1001, "accepted_key").getServerId() > 0);
    }

    @Test
    public void renewalWithRejectedPasswordAsksForLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Account account = TestSession.loginDriver();
        // Changes the stored password and drops the cached token, so getAuthToken must log in
        // again and is refused.
        AccountManager.get(app).setPassword(account, "changed elsewhere");
        AccountManager.get(app).invalidateAuthToken(account.type, AccountManager.get(app).peekAuthToken(account, "Full access"));

        // getAuthToken is called with a null response and no options, off the main thread.
        FutureTask<Bundle> renewal = new FutureTask<>(() -> new AccountAuthenticator(app).getAuthToken(null, account, "Full access", null));
        new Thread(renewal).start();
        TestSession.idleUntil(renewal::isDone);

        // Instead of a token, the bundle carries an intent for AuthenticatorActivity with the
        // account name filled in.
        Intent login = renewal.get().getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("driver1", login.getStringExtra("ACCOUNT_NAME"));
    }
}
