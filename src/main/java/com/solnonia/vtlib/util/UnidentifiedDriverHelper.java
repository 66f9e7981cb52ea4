/*
 * Reads and writes per-account flags in Android AccountManager user data for unidentified driver
 * accounts: whether the login was manual or automatic, and whether logout is automatic. Setters do
 * nothing for other accounts, and getters return true for them. Each access finds the Android
 * account again by the account name.
 */
package com.solnonia.vtlib.util;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.AccountUtils;

public class UnidentifiedDriverHelper {

    public String toUnidentifiedEmail(String name) {
        return name + "@unidentifieddriver.com";
    }

    public void markManualLogin(IVtAccount account) {
        if (account.isUnidentifiedDriver()) {
            // The manual and auto markers write the same key, so the most recent call wins.
            setAccountUserData(account, "IS_UNIDENTIFIED_DRIVER_MANUAL_LOGIN", "manualLogin");
        }
    }

    public void markAutoLogin(IVtAccount account) {
        if (account.isUnidentifiedDriver()) {
            setAccountUserData(account, "IS_UNIDENTIFIED_DRIVER_MANUAL_LOGIN", "autoLogin");
        }
    }

    /**
     * Sets account user data for a unidentified driver account
     *
     * @param account the account
     * @param key the key
     * @param value the value
     */
    private void setAccountUserData(IVtAccount account, String key, String value) {
        VtApplication app = VtApplication.getInstance();
        // The Android account is found by name on every call and is not cached.
        Account androidAccount = AccountUtils.findAccount(app, account.getAccountName());
        AccountManager am = AccountManager.get(app);
        am.setUserData(androidAccount, key, value);
    }

    /**
     * Sets Logout Auto for unidentified driver account
     *
     * @param  account the account
     *
     */
    public void setLogoutAuto(IVtAccount account, boolean value) {
        if (account.isUnidentifiedDriver()) {
            setAccountUserData(account, "LOGOUT_AUTO_UNIDENTIFIED_DRIVER", Boolean.toString(value));
        }
    }

    public boolean isLogoutAuto(IVtAccount account) {
        boolean isLogoutAuto = true;
        if (account.isUnidentifiedDriver()) {
            String isLogoutAutoStr = getAccountUserData(account, "LOGOUT_AUTO_UNIDENTIFIED_DRIVER");
            // Only the stored string "true" counts; a missing value or any other string reads as
            // false, so an unidentified account with nothing stored is not logout-auto.
            isLogoutAuto = isLogoutAutoStr != null && isLogoutAutoStr.equals("true");
        }
        return isLogoutAuto;
    }

    public boolean isManualLogin(IVtAccount account) {
        boolean isUnidentifiedDriverManualLogin = true;
        if (account.isUnidentifiedDriver()) {
            String isUnidentifiedDriverManualLoginStr = getAccountUserData(account, "IS_UNIDENTIFIED_DRIVER_MANUAL_LOGIN");
            // Only "manualLogin" counts; "autoLogin" or no stored value gives false.
            isUnidentifiedDriverManualLogin = isUnidentifiedDriverManualLoginStr != null && isUnidentifiedDriverManualLoginStr.equals("manualLogin");
        }
        return isUnidentifiedDriverManualLogin;
    }

    /**
     * Gets account user data for a unidentified driver account
     *
     * @param account the account
     * @param key the key
     * @return string value of account data
     */
    private String getAccountUserData(IVtAccount account, String key) {
        VtApplication app = VtApplication.getInstance();
        Account androidAccount = AccountUtils.findAccount(app, account.getAccountName());
        AccountManager am = AccountManager.get(app);
        // AccountManager returns null for a key never set, which both callers treat as false.
        return am.getUserData(androidAccount, key);
    }
}
