/*
 * Account authenticator that the Android AccountManager calls to add accounts, check removal and
 * hand out auth tokens. getAuthToken returns a cached token if there is one; otherwise it renews
 * it with the stored password through TokenFetcher, stores the new token and returns it, or
 * returns an error message. If the server rejects the credentials it returns an intent that opens
 * the login activity for that account. Adding an account always goes through the same login
 * intent.
 */
package com.solnonia.vtlib.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.TimeoutError;
import com.solnonia.vtlib.preferences.UserPreferenceUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

	private final String tag = getClass().getSimpleName();
	/**
	 * Used to get the AccountManager and server settings, and as the context of the login intent.
	 */
	private final Context context;

	public AccountAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
			String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Log.d(tag, "> addAccount");
		// Null account name makes the intent mark the activity as adding a new account.
		return addAccountBundle(response, accountType, null, authTokenType);
	}

	@Override
	public Bundle getAccountRemovalAllowed(
			AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {

		AccountManager am = AccountManager.get(context);
		Bundle result;

		// Removal is blocked only for an account flagged as the unidentified driver, unless the
		// override flag is also set; both flags must be the exact string "true".
		if (!"true".equals(am.getUserData(account, "ALLOW_DELETION_OVERRIDE")) &&
			"true".equals(am.getUserData(account, "IS_UNIDENTIFIED_DRIVER"))) {
			result = new Bundle();
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
			result.putInt(AccountManager.KEY_ERROR_CODE, 6);
			result.putString(AccountManager.KEY_ERROR_MESSAGE, "The unidentified driver account cannot be deleted.");
		} else {
			// Any other account follows the base class rule for removal.
			result = super.getAccountRemovalAllowed(response, account);
		}

		return result;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options) {

		Log.d(tag, "> getAuthToken");

		// Only the two supported token types get through; any other type gets just an error
		// message, with no token and no intent.
		if (!authTokenType.equals("DriverTraq") &&
            !authTokenType.equals("Full access")) {
			Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ERROR_MESSAGE,
					"invalid authTokenType");
			return result;
		}

		AccountManager am = AccountManager.get(context);
		// A cached token is returned without any network call.
		String authToken = am.peekAuthToken(account, authTokenType);
		Log.d(tag, "> peekAuthToken returned - " + (authToken == null ? "null" : "a token"));

		if (authToken != null) {
			return tokenBundle(account, authToken);
		} else {
			String password = am.getPassword(account);
			// Null password renews with an empty string, so the server rejects it rather than the
			// code failing.
			if (password == null) {
				password = "";
			}
			// This default message is the one left in place when the wait times out with
			// TimeoutException, since that catch changes nothing.
			String errorMsg = "Error renewing token. Timeout Occurred.";
			try {
				Log.d(tag, "> re-authenticating");
				String serverName = UserPreferenceUtils.getServerName(context);
				// renewToken blocks on the network, so this runs only on a thread that may wait.
				authToken = TokenFetcher.renewToken(context, serverName, account.name, password);
				// A null or empty token means the login gave no session id, which ends in the
				// unknown-error message below.
				if (!TextUtils.isEmpty(authToken)) {
					am.setAuthToken(account, authTokenType, authToken);
					return tokenBundle(account, authToken);
				}
				errorMsg = "An unknown error occurred while renewing the token.";
			} catch (ExecutionException e) {
				if (e.getCause() instanceof com.android.volley.NoConnectionError) {
					errorMsg = "Authentication Failed. Check your network connection.";
					Log.e(tag, errorMsg, e);
				} else if (e.getCause() instanceof com.android.volley.AuthFailureError) {
					// Rejected credentials do not return an error; the caller gets the login
					// intent with the account name filled in, so the user can enter a new
					// password.
					return addAccountBundle(response, account.type, account.name, authTokenType);
				} else if (e.getCause() instanceof TimeoutError) {
					errorMsg = "A timeout error has occurred.";
					Log.e(tag, errorMsg, e);
				} else {
					errorMsg = "An unknown error occurred while renewing the token.";
					Log.e(tag, errorMsg, e);
				}
			} catch (TimeoutException e) {
			} catch (Exception e) {
				errorMsg = "An unknown error occurred while renewing the token.";
			}
			// Every failure that reaches this point returns only an error message, with no token
			// and no intent.
			Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ERROR_MESSAGE, errorMsg);
			return result;
		}
	}

	/**
	 * Token result in the keys AccountManager expects: account name, account type and token.
	 */
	private Bundle tokenBundle(Account account, String authToken) {
		Bundle result = new Bundle();
		result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
		return result;
	}

	/**
	 * Wraps the login activity intent for AccountManager to start; the response object is passed
	 * through so the activity can report its result back.
	 */
	private Bundle addAccountBundle(AccountAuthenticatorResponse response,
			String accountType, String accountName, String authType) {
		Intent i = new Intent(context, AuthenticatorActivity.class);
		i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		i.putExtra("ACCOUNT_TYPE", accountType);
		i.putExtra("AUTH_TYPE", authType);

		// With a name the activity works on that existing account; without one the
		// IS_ADDING_ACCOUNT flag is set instead.
		if (accountName != null) {
			i.putExtra("ACCOUNT_NAME", accountName);
		} else {
			i.putExtra("IS_ADDING_ACCOUNT", true);
		}

		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, i);
		return bundle;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
        // Each of the two known token types has a fixed label, and any other type gets its own
        // name followed by " (Label)".
        if ("Full access".equals(authTokenType)) {
            return "Full access to an Example account";
        } else if ("DriverTraq".equals(authTokenType)) {
            return "DriverTraq Acme Account";
        } else {
            return authTokenType + " (Label)";
        }

	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) {
		// Returns null, so credential confirmation is not supported.
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {
        // Returns null, so there are no account properties to edit.
        return null;
	}

	/** Updating credentials is not supported */
	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options) {
		return null;
	}

	/** No features are supported */
	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) {
		final Bundle result = new Bundle();
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

}
