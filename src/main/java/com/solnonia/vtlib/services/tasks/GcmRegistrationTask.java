/*
 * Registers the stored GCM token with the server for each account on the device, and records the
 * token on every account that succeeds so that later runs skip it. When all accounts are
 * registered, the periodic task is cancelled; otherwise the task reschedules itself with a doubled
 * period capped at one hour.
 */
package com.solnonia.vtlib.services.tasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.error.ServiceException;
import com.solnonia.vtlib.network.ApiRequests;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.services.VtTaskService;

import java.util.HashMap;
import java.util.Map;

public class GcmRegistrationTask implements Task {

    private static final String TAG = GcmRegistrationTask.class.getSimpleName();

    private Context context;
    private AccountManager accountManager;

    public GcmRegistrationTask(Context context) {
        this.context = context.getApplicationContext();
        this.accountManager = AccountManager.get(this.context);
    }

    @Override
    public int execute(Bundle extras) {
        String registration = AppPreferences.getGcmRegistrationId(context);
        boolean allRegistered = true;

        for (Account account : AccountUtils.getAccounts(context)) {

            // Holds the token last sent for this account; a null value (never registered) does not
            // equal the token, so that account is sent.
            String userData = accountManager.getUserData(account, "GCM_REGISTRATION_ID");

            // Skip accounts already registered with this token
            if (registration.equals(userData)) continue;

            // On registration success save registration ID to account record
            if (sendRegistrationToken(account, registration, "register")) {
                accountManager.setUserData(account, "GCM_REGISTRATION_ID", registration);
            } else {
                // A single failure keeps the whole task scheduled, while accounts that succeeded
                // are still marked and skipped next time.
                allRegistered = false;
            }
        }

        if (allRegistered) {
            GcmNetworkManager.getInstance(context).cancelTask("TASK_GCM_REGISTRATION", VtTaskService.class);
            return 0;
        } else {

            // Falls back to 15 seconds when the extras lack the key. For example, 15 doubles to
            // 30, and a saved 2400 doubles to 4800, which is then capped at 3600.
            int lastPeriod = extras.getInt("KEY_LAST_PERIOD", 15);

            lastPeriod *= 2;

            lastPeriod = lastPeriod > 3600 ? 3600 : lastPeriod;

            VtTaskService.scheduleGcmRegistration(context, lastPeriod);

            // 2 is GcmNetworkManager's failure result; the retry comes from the new schedule set
            // just above.
            return 2;
        }
    }

    private boolean sendRegistrationToken(Account account, String registration, String action) {

        Log.d(TAG, String.format("Sending GCM token for account '%s': ", account.name));

        String url = context.getString(ResourceIds.api_google_cloud_messaging_registration);

        Map<String, String> params = new HashMap<>();

        params.put("externalId", account.name);
        params.put("register", action.equals("register") ? "true" : "false");
        params.put("registrationId", registration);

        String responseBody = "";

        try {
            responseBody = ApiRequests.getResource(context, account, url, params);
        } catch (ServiceException e) {
            Log.e(TAG, "Error registering GCM token with Fleetwise server:", e);
        }

        // A ServiceException leaves the body empty, so only a reply that begins with "success"
        // counts as registered.
        return responseBody.startsWith("success");
    }
}
