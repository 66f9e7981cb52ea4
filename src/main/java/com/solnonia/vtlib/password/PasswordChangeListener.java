/*
 * Callback that receives the new password after a change attempt, or null when the attempt failed.
 */
package com.solnonia.vtlib.password;

public interface PasswordChangeListener {
    void onPasswordChanged(String newPass);
}
