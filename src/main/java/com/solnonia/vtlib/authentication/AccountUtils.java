/*
 * Static helpers around the Android account manager, limited to accounts of the type named by the
 * account_type resource. They find accounts by name, by the unidentified-driver flag, or by server
 * account id. They also read the numeric ids that AccountCreator stores, enable periodic sync, and
 * remove accounts. The numeric getters parse stored strings, so they expect those keys to have
 * been written.
 */
package com.solnonia.vtlib.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.provider.AuthorityResolver;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.util.VtUtils;

public class AccountUtils {

    /**
     * Gets the password from the Account Manager and does not perform any null checks.
     */
    public static String getPassword2(Context context, Account account) {
        AccountManager accountManager = AccountManager.get(context);
        return accountManager.getPassword(account);
    }

    public static Account getCurrentAccount(Context context) {
        IVtAccount activeAccount = AccountSessionManager.getInstance(context).getActiveAccount();
        // Returns null both when the session has no active account and when no device account
        // matches its name.
        return activeAccount == null ? null : findAccount(context, activeAccount.getAccountName());
    }

    public static String getCurrentPassword(Context context) {
        AccountSessionManager session = AccountSessionManager.getInstance(context);
        // Requires an active session account. Unlike getCurrentAccount, there is no null check
        // before getAccountName.
        Account account = findAccount(context, session.getActiveAccount().getAccountName());
        return getPassword2(context, account);
    }

    public static boolean isUnidentifiedDriver(Context context, Account account) {
        AccountManager accountManager = AccountManager.get(context);
        String isUnidentifiedDriverValue = accountManager.getUserData(account, "IS_UNIDENTIFIED_DRIVER");
        // A missing key, or any value other than exactly "true", counts as not unidentified.
        return "true".equals(isUnidentifiedDriverValue);
    }

    public static Account findUnidentifiedDriverAccount(Context context) {
        // Returns the first flagged account in account manager order, or null when none is
        // flagged.
        for (Account account : getAccounts(context)) {
            if (isUnidentifiedDriver(context, account)) return account;
        }

        return null;
    }

    public static Account findAccount(Context context, String accountName) {
        // A null or empty name finds nothing.
        if (TextUtils.isEmpty(accountName)) return null;

        // Any name containing unidentifieddriver.com, in any case, resolves to the flagged account
        // whatever else the name holds.
        if (accountName.toLowerCase().contains("unidentifieddriver.com")) {
            return findUnidentifiedDriverAccount(context);
        }

        for (Account account : getAccounts(context)) {
            if (account.name.equalsIgnoreCase(accountName)) return account;
        }

        return null;
    }

    public static long getUserId(Context context, Account account) {
        AccountManager accountManager = AccountManager.get(context);
        // Long.parseLong throws NumberFormatException when USER_ID is missing (null) or not
        // numeric.
        return Long.parseLong(accountManager.getUserData(account, "USER_ID"));
    }

    public static long getServerAccountId(Context context, Account account) {
        AccountManager accountManager = AccountManager.get(context);
        // Like getUserId, this throws when ACCOUNT_ID has not been stored yet.
        return Long.parseLong(accountManager.getUserData(account, "ACCOUNT_ID"));
    }

    public static Account[] getAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        String accountType = context.getString(ResourceIds.account_type);
        return accountManager.getAccountsByType(accountType);
    }

    public static void enableSync(Account account) {
        // When manual sync is in use, nothing is changed and sync stays as it was.
        if (!VtUtils.shouldUseManualSync()) {
            ContentResolver.setIsSyncable(account, AuthorityResolver.authority, 1);
            ContentResolver.setSyncAutomatically(account, AuthorityResolver.authority, true);

            Bundle bundle = new Bundle();
            bundle.putString("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_TYPE", SyncRequestType.FULL_SYNC.getValue());
            bundle.putInt("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_ID", -1);
            // The period is given in seconds: 12 * 60 * 60 = 43200, so a full sync is requested
            // every 12 hours, with request id -1.
            ContentResolver.addPeriodicSync(account, AuthorityResolver.authority, bundle, 12 * 60 * 60);
        }
    }

    public static void removeAccountsForServer(Context context, long identifier) {
        for (Account account : getAccounts(context)) {
            // Every account of the type is parsed, so each one must have an ACCOUNT_ID stored, or
            // this throws.
            if (getServerAccountId(context, account) == identifier) {
                removeAccount(context, account);
            }
        }
    }

    public static void removeAccount(Context context, Account account) {
        AccountManager accountManager = AccountManager.get(context);

        //Mark this that the account is allowed to be deleted.
        accountManager.setUserData(account, "ALLOW_DELETION_OVERRIDE", "true");

        // From API 22, removeAccountExplicitly removes the account directly. Older versions start
        // the asynchronous removeAccount with no callback, so the removal may finish after this
        // method returns.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            accountManager.removeAccountExplicitly(account);
        } else {
            accountManager.removeAccount(account, null, null);
        }
    }
}
