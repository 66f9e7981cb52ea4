package com.solnonia.drivertraq.dialogs;

/**
 * Receives the result of a confirmed {@link SwitchDriverDialog}.
 */
public interface SwitchDriverListener {
    /**
     * Called only after validatePassword succeeds. makePrimary is the checkbox state even when the
     * box is hidden.
     */
    void onSwitchDriverConfirmed(String accountName, SwitchDriverDialog dialog, boolean makePrimary);
}
