/*
 * Signs a user in against the server and turns the result into a device account that holds the
 * server's account details. createAccount and createUnidentifiedDriverAccount share one chain:
 * login obtains a token, getOrCreateAccount reuses or adds the Android account, and
 * storeAccountData fills the account's user data from three fetches. Every failure along the way
 * surfaces as AccountCreationException with a message meant for the user. createAccount ends with
 * resetOnAccountChange, which wipes local data when the signed-in server account differs from the
 * one recorded in preferences. The unidentified-driver path instead turns on sync and starts a
 * sync itself.
 */
package com.solnonia.vtlib.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.util.Base64;

import com.android.volley.TimeoutError;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.api.AccountDetailsSync;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.error.AccountCreationException;
import com.solnonia.vtlib.model.impl.AccountDetails;
import com.solnonia.vtlib.network.ApiRequests;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.preferences.UserPreferenceUtils;
import com.solnonia.vtlib.provider.AuthorityResolver;
import com.solnonia.vtlib.provider.VtProvider;
import com.solnonia.vtlib.services.VtTaskService;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.UnidentifiedDriverHelper;
import com.solnonia.vtlib.util.VtUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class AccountCreator {

    private static final String TAG = AccountCreator.class.getSimpleName();

    /**
     * Builds the unidentified-driver email from a server account id, both for the asset query and
     * for the unidentified account's setup.
     */
    private UnidentifiedDriverHelper accountHelper = new UnidentifiedDriverHelper();

    private Context appContext;
    private AccountManager accountManager;
    private AccountSessionManager session;

    public AccountCreator(Context appContext) {
        // Only the application context is kept, so an instance does not hold on to the activity
        // that created it.
        this.appContext = appContext.getApplicationContext();
        this.accountManager = AccountManager.get(this.appContext);
        session = AccountSessionManager.getInstance(this.appContext);
    }

    /**
     * The order matters. Account data must be stored before resetOnAccountChange, because that
     * step parses ACCOUNT_ID from the account's user data, and a newly added account would not
     * have it yet.
     */
    public Account createAccount(String username, String password, String accountType, String authTokenType) {
        LoginResult result = login(username, password, accountType, authTokenType);
        Account account = getOrCreateAccount(result);
        // The stored account's own name is used as the email in the asset query. Because
        // findAccount matches without regard to case, it may differ in letter case from the typed
        // username.
        storeAccountData(account, result, account.name);
        resetOnAccountChange(account);
        return account;
    }

    /**
     * The device key is the server name from user preferences. It is returned with the token so it
     * travels alongside the credentials.
     */
    private LoginResult login(String username, String password, String accountType, String authTokenType) {
        String deviceKey = UserPreferenceUtils.getServerName(appContext);
        String authToken;

        try {
            authToken = TokenFetcher.renewToken(appContext, deviceKey, username, password);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof com.android.volley.NoConnectionError) {
                throw new AccountCreationException("Authentication Failed. Check your network connection.", e.getCause());
            } else if (e.getCause() instanceof com.android.volley.AuthFailureError) {
                throw new AccountCreationException("Invalid user id or password.", e.getCause());
            } else if (e.getCause() instanceof TimeoutError) {
                throw new AccountCreationException("A timeout error has occurred.", e.getCause());
            } else {
                throw new AccountCreationException("An unknown error has occurred.", e);
            }
        } catch (TimeoutException e) {
            throw new AccountCreationException("Login timed out.", e);
        } catch (Exception e) {
            // Any other exception from renewToken, including runtime ones, becomes the generic
            // error.
            throw new AccountCreationException("An unknown error has occurred.", e);
        }

        // The typed username becomes the account name, and the plain password is kept so it can be
        // written to the account manager later.
        return new LoginResult(username, password, authToken, authTokenType, accountType, deviceKey);
    }

    /**
     * findAccount matches names without regard to case, and any name containing
     * unidentifieddriver.com returns the flagged unidentified account. An existing account is
     * reused as it is, so the steps below run only for new accounts.
     */
    private Account getOrCreateAccount(LoginResult loginResult) {
        Account account = AccountUtils.findAccount(appContext, loginResult.accountName);

        if (account == null) {
            account = new Account(loginResult.accountName, loginResult.accountType);

            // A false result, for example when the account cannot be added, aborts before any user
            // data is written.
            if (!this.accountManager.addAccountExplicitly(account, loginResult.password, null)) {
                throw new AccountCreationException("An error has occurred while creating the account. If the error continues please contact SolnoNia for assistance.", null);
            }

            // StartMainActivity.isFirstLogin reads this flag. On the first sync after creation,
            // syncAccount sets it back to false and enables sync.
            accountManager.setUserData(account, "SOLNONIA_FIRST_LOGIN", "true");

            // Push registration is scheduled only for newly added accounts, and only when Google
            // Play services is present.
            if (VtUtils.isGooglePlayServicesAvailable(appContext)) {
                VtTaskService.scheduleGcmRegistration(appContext, 30);
            }
        }

        return account;
    }

    /**
     * Each fetch is made with the account itself, so the account must already exist in the account
     * manager. The keys are written one after another, so an exception from a later fetch leaves
     * the keys written before it in place.
     */
    private void storeAccountData(Account newAccount, LoginResult loginResult, String assetQueryAccountName) {
        AccountDetails details = fetchAccountDetails(newAccount);

        accountManager.setUserData(newAccount, "ACCOUNT_ID", Long.toString(details.getServerId()));
        accountManager.setUserData(newAccount, "ACCOUNT_NAME", details.getName());
        accountManager.setUserData(newAccount, "ACCOUNT_TOKEN", details.getAccountToken());
        accountManager.setUserData(newAccount, "ASSET_ID", fetchAssetId(newAccount, assetQueryAccountName));
        // Clears any logout time left by an earlier session of this account.
        accountManager.setUserData(newAccount, "LAST_LOGOUT_TIME", null);
        // Stored as a decimal string. AccountUtils.getUserId parses it back with Long.parseLong.
        accountManager.setUserData(newAccount, "USER_ID", String.valueOf(fetchUserId(newAccount)));
        accountManager.setUserData(newAccount, "UUID", details.getUuid());
        accountManager.setAuthToken(newAccount, loginResult.authTokenType, loginResult.authToken);
        // The password is written again here, so an existing account picks up a password that has
        // changed since it was created.
        accountManager.setPassword(newAccount, loginResult.password);
    }

    /**
     * A stored id of -1 means no account was recorded before. For example, with 42 recorded and 57
     * signing in: the session is cleared, every device account whose ACCOUNT_ID is 42 is removed,
     * the database is reset, and 57 is recorded. The new account survives because its id is 57.
     * With the same id, nothing happens. With -1 recorded, only the new id is saved.
     */
    private void resetOnAccountChange(Account newAccount) {
        long vtAccountIdOfNewAccount = AccountUtils.getServerAccountId(appContext, newAccount);
        long vtAccountIdOfCurrentSession = AppPreferences.getSolnoniaAccountId(appContext);

        boolean isAccountChange = (vtAccountIdOfCurrentSession != vtAccountIdOfNewAccount);

        if (isAccountChange) {

            if (vtAccountIdOfCurrentSession != -1) {
                session.clearAccounts();
                AccountUtils.removeAccountsForServer(appContext, vtAccountIdOfCurrentSession);

                // Clear the local data of the previous account
                ContentProviderClient client = appContext.getContentResolver().acquireContentProviderClient(AuthorityResolver.authority);
                // acquireContentProviderClient returns null when no provider is registered for the
                // authority. getLocalContentProvider returns null when the provider runs in
                // another process, and in that case the database is not reset.
                if (client != null) {
                    VtProvider provider = (VtProvider) client.getLocalContentProvider();
                    if (provider != null) {
                        provider.resetDatabase();
                    }
                    client.release();
                }
            }

            AppPreferences.setSolnoniaAccountId(appContext, vtAccountIdOfNewAccount);
        }
    }

    /**
     * Only the first returned record is used. An empty list is reported as an error rather than
     * returned.
     */
    private AccountDetails fetchAccountDetails(Account account) {
        List<AccountDetails> accountDetails = null;
        try {
            AccountDetailsSync accountSync = new AccountDetailsSync(appContext);
            accountDetails = accountSync.fetch(account, (Map) null);
        } catch (Exception e) {
            throw new AccountCreationException("An error has occurred while requesting account details", e);
        }

        if (accountDetails.isEmpty()) {
            throw new AccountCreationException("No data returned from the server", null);
        }

        return accountDetails.get(0);
    }

    /**
     * Builds the asset query by replacing {email} in the query resource, then returns the whole
     * second line of the CSV response. For a first unidentified-driver sign-in, the
     * IS_UNIDENTIFIED_DRIVER flag is not yet set when this runs, so the caller passes an email
     * built the same way from the manual account's ACCOUNT_ID.
     */
    private String fetchAssetId(Account account, String assetQueryAccountName) {
        String username;

        if (AccountUtils.isUnidentifiedDriver(appContext, account)) {
            long accountId = AccountUtils.getServerAccountId(appContext, account);
            username = accountHelper.toUnidentifiedEmail(Long.toString(accountId));
        } else {
            username = assetQueryAccountName;
        }

        String query = appContext.getString(ResourceIds.query_asset_id).replace("{email}", username);
        String[] lines = fetchAccountInfo(account, query);

        // A reply with fewer than two lines, such as a header alone, means the server found
        // nothing for this account.
        if (lines.length < 2) {
            throw new AccountCreationException("Check account configuration.", null);
        }

        return lines[1];
    }

    /**
     * Parses the second line of the CSV reply as the user id. For example, a two-line reply whose
     * second line is 1001 gives 1001, and a non-numeric line gives an AccountCreationException.
     */
    private long fetchUserId(Account account) {
        String query = appContext.getString(ResourceIds.query_user_id);
        String[] lines = fetchAccountInfo(account, query);
        if (lines.length < 2) {
            throw new AccountCreationException("Check account configuration.", null);
        }
        try {
            return Long.parseLong(lines[1]);
        } catch (NumberFormatException e) {
            throw new AccountCreationException("An error has occurred while retrieving account details.", e);
        }
    }

    private String[] fetchAccountInfo(Account account, String query) {
        String response;

        try {
            response = ApiRequests.queryCsv(appContext, account, query);
            // Both CRLF and LF line endings are accepted, and CRLF is tried first, so no stray
            // carriage return is left behind. Trailing empty strings are dropped, so "a\r\nb\n"
            // gives ["a", "b"]. A null response throws inside the try and is wrapped like any
            // other failure.
            return response.split("\r\n|\n");
        } catch (Exception e) {
            throw new AccountCreationException("An error has occurred while retrieving account details.", e);
        }
    }

    /**
     * Requires the manual account to already hold ACCOUNT_NAME, UUID and ACCOUNT_ID, which
     * storeAccountData writes. The username is that name plus ".unidentifiedDriver", and the
     * password is derived from the username salted with the UUID, so repeating the call yields the
     * same credentials. Unlike createAccount, it does not call resetOnAccountChange.
     */
    public void createUnidentifiedDriverAccount(Account manualAccount, String accountType, String authTokenType) {
        String vtAccountName = this.accountManager.getUserData(manualAccount, "ACCOUNT_NAME");
        String accountUuid = this.accountManager.getUserData(manualAccount, "UUID");
        String vtAccountId = this.accountManager.getUserData(manualAccount, "ACCOUNT_ID");

        if (vtAccountName == null || accountUuid == null || vtAccountId == null) {
            throw new AccountCreationException("An error has occurred while setting up the account. Please contact SolnoNia for assistance.", null);
        }

        String username = vtAccountName + ".unidentifiedDriver";
        String password = hashPassword(username, accountUuid);

        LoginResult loginResult = login(username, password, accountType, authTokenType);
        Account account = getOrCreateAccount(loginResult);
        storeAccountData(account, loginResult, accountHelper.toUnidentifiedEmail(vtAccountId));

        // Set to false because sync is enabled right here, so StartMainActivity.syncAccount will
        // not enable it a second time.
        accountManager.setUserData(account, "SOLNONIA_FIRST_LOGIN", "false");
        accountManager.setUserData(account, "IS_UNIDENTIFIED_DRIVER", "true");

        AccountUtils.enableSync(account);

        // Requests an incremental sync of all object types for the new account before the session
        // loads the system account.
        SyncRequester.getInstance(appContext).requestAccountSync(account, SyncObjectType.ALL, SyncRequestType.INCREMENTAL_SYNC);
        session.loadSystemAccount();
    }

    /**
     * PBKDF2 with HMAC-SHA1, 2000 iterations and a 256-bit key gives 32 bytes. Base64 without line
     * wrapping turns these into 44 characters, including one padding sign. The salt is the UTF-8
     * bytes of the account UUID.
     */
    private String hashPassword(String key, String salt) {
        try {
            final String pbkdf2Algorithm = "PBKDF2WithHmacSHA1";
            final int iterations = 2000;
            final int keyLength = 256;

            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(pbkdf2Algorithm);
            PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray(), salt.getBytes("UTF-8"), iterations, keyLength);
            SecretKey key2 = secretKeyFactory.generateSecret(keySpec);

            return Base64.encodeToString(key2.getEncoded(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeySpecException e) {
            throw new AccountCreationException("An error has occurred while setting up the account. Please contact SolnoNia for assistance.", e);
        }
    }
}
