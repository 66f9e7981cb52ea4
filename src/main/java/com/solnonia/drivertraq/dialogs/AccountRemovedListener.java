package com.solnonia.drivertraq.dialogs;

/**
 * Notified when an account that could no longer be found has been removed.
 */
public interface AccountRemovedListener {
    /**
     * Called from validatePassword after the app has removed the missing account and before the
     * dialog is dismissed.
     */
    void onAccountRemoved(String accountName);
}
