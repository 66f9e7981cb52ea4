/*
 * Seeds one record on each settings endpoint of the stub server and makes two local edits. One
 * account sync then has to carry values both ways: server values into the local tables, and local
 * values into server records. The test also covers request numbering. A second request made while
 * the first is still pending returns the same number, whatever its sync type. A request made after
 * the sync has run gets a new number.
 */
package com.solnonia.vtlib.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.dao.UserDao;
import com.solnonia.vtlib.provider.dao.UserPreferenceDao;
import com.solnonia.vtlib.provider.forms.FormProvider;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account's settings data (account properties, users, user preferences, forms) both ways; a
 * request for a sync already pending is folded into it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDataSyncTest {

    @Test
    public void settingsDataTravelsBothWays() {
        Context app = RuntimeEnvironment.getApplication();
        Account account = TestSession.loginDriver();
        StubServer server = StubServer.start();
        // The logged-in driver's user id; the server preference below is built with it so that the
        // pulled preference lands under this user.
        long userId = AccountUtils.getUserId(app, account);

        server.put("api_account_properties", "{\"id\":5002,\"name\":\"account_prop_hos_carrier\",\"value\":\"Other Freight\"}");
        server.put("api_users", "{\"id\":1010,\"email\":\"new@fleet.example\",\"firstName\":\"Nina\",\"lastName\":\"New\",\"roles\":[{\"name\":\"ROLE_DRIVER\"}]}");
        // The user id is spliced into the JSON, so the record reads "userId":<this user's id> and
        // belongs to the account being synced.
        server.put("api_user_preference", "{\"id\":9050,\"userId\":" + userId + ",\"key\":\"server_key\",\"prefType\":\"STRING_PREF\",\"stringVal\":\"from server\"}");
        server.put("api_forms", "{\"id\":4002,\"name\":\"Post-trip inspection\",\"description\":\"End of day\",\"tag\":\"DVIR\"}");
        // A local change with no matching put; the check after the sync reads server record 5003,
        // so that record must already be on the stub server.
        AccountProperties.setCarrierDotNumber(app, "7654321");
        new UserPreferenceDao(app).setString(userId, "local_key", "from app");

        SyncRequester requester = SyncRequester.getInstance(app);
        int request = requester.requestAccountSync(account, SyncObjectType.ALL, SyncRequestType.INCREMENTAL_SYNC);
        // A FULL_SYNC request while the INCREMENTAL_SYNC one is still pending must return the same
        // request number rather than queue a second sync.
        assertEquals(request, requester.requestAccountSync(account, SyncObjectType.ALL, SyncRequestType.FULL_SYNC));
        // The assertions below rely on this call having run the queued sync; the condition is
        // already true when it is given.
        TestSession.idleUntil(() -> true);

        assertEquals("Other Freight", AccountProperties.getCarrier(app));
        assertEquals("Nina", ((User) new UserDao(app).findByServerId(1010)).getFirstName());
        assertEquals("from server", new UserPreferenceDao(app).getPreference(userId, "server_key").getStringVal());
        assertEquals("Post-trip inspection", ((Form) new FormProvider(app).findByServerId(4002)).getName());
        assertTrue(server.record("api_account_properties", 5003).contains("\"value\":\"7654321\""));
        assertTrue(server.records("api_user_preference").stream().anyMatch(r -> r.contains("\"stringVal\":\"from app\"")));
        // A server id above zero shows that the pushed preference was given an id by the server
        // and that it was written back to the local row.
        assertTrue(new UserPreferenceDao(app).getPreference(userId, "local_key").getServerId() > 0);
        // The first request has now run, so a new request must get a different number.
        assertNotEquals(request, requester.requestAccountSync(account, SyncObjectType.ALL, SyncRequestType.INCREMENTAL_SYNC));
    }
}
