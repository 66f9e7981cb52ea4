/*
 * Deletes device accounts whose last logout is older than a configured number of days, together
 * with the local records stored under each account's user ID. The cutoff is fixed when the task is
 * built; execute then checks every account and removes its data before the account itself, because
 * the user ID is read from the account's data.
 */
package com.solnonia.vtlib.services.tasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;
import com.solnonia.vtlib.provider.dao.ConnectionStatusDao;
import com.solnonia.vtlib.provider.dao.DriverCalcDao;
import com.solnonia.vtlib.provider.dao.DriverDailyDao;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentDao;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricDao;
import com.solnonia.vtlib.provider.dao.UserPreferenceDao;
import com.solnonia.vtlib.provider.dao.VbusDataAdapter;
import com.solnonia.vtlib.provider.dao.WorkOrderAdapter;
import com.solnonia.vtlib.provider.forms.InspectionProvider;

import org.joda.time.DateTime;

public class RemoveOldAccountsTask implements Task {

    private static final String TAG = RemoveOldAccountsTask.class.getSimpleName();

    private Context context;
    private AccountManager accountManager;
    private DateTime cutoffDate;

    public RemoveOldAccountsTask(Context context) {

        this.context = context.getApplicationContext();
        this.accountManager = AccountManager.get(this.context);

        int days = this.context.getResources().getInteger(IntegerRes.num_days_keep_inactive_account);

        // For example, with 30 configured days the cutoff is 30 days before construction, and
        // execute compares every account against this same instant.
        this.cutoffDate = DateTime.now().minusDays(days);
    }

    @Override
    public int execute(Bundle extras) {

        for (Account account : AccountUtils.getAccounts(context)) {

            String logoutTime = accountManager.getUserData(account, "LAST_LOGOUT_TIME");

            // Needs three conditions: a logout time exists (accounts without one are kept), the
            // account is not the unidentified driver, and the stored epoch-millisecond logout is
            // earlier than the cutoff. For example, with 30 days kept, an account that logged out
            // 40 days ago is removed and one that logged out 10 days ago is kept.
            if (logoutTime != null && !AccountUtils.isUnidentifiedDriver(context, account) && cutoffDate.isAfter(Long.parseLong(logoutTime))) {
                removeAccountRecords(account);
                AccountUtils.removeAccount(context, account);
            }
        }

        // Reports GcmNetworkManager's success result whether or not any account was removed.
        return 0;
    }

    private void removeAccountRecords(Account account) {
        String userId = accountManager.getUserData(account, "USER_ID");

        // Without a user ID no records are deleted, but execute still removes the account.
        if (!TextUtils.isEmpty(userId)) {
            long id = Long.valueOf(userId);
            deleteRecords(id, new ConnectionStatusDao(context));
            deleteRecords(id, new DriverCalcDao(context));
            deleteRecords(id, new DriverDailyDao(context));
            deleteRecords(id, new DriverDailyDocumentDao(context));
            deleteRecords(id, new DriverHistoryProvider(context));
            deleteRecords(id, new EldMalfunctionProvider(context));
            deleteRecords(id, new InspectionProvider(context));
            deleteRecords(id, new RequestMetricDao(context));
            deleteRecords(id, new UserPreferenceDao(context));
            deleteRecords(id, new VbusDataAdapter(context));
            deleteRecords(id, new WorkOrderAdapter(context));
        }
    }

    private void deleteRecords(long userId, BaseModelProvider provider) {
        int numDeleted = provider.deleteByUserId(userId);

        Log.d(TAG, String.format("%s records deleted from %s", numDeleted, provider.getUri()));
    }
}
