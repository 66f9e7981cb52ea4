/*
 * Callback a host implements to log out one chosen account.
 */
package com.solnonia.hvat.main_activity_drawer;

import com.solnonia.hoslib.model.IVtAccount;

public interface AccountLogoutListener {

    void logoutAccount(IVtAccount account);
}
