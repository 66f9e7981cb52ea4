/*
 * Serializable carrier for a login outcome code and an optional message, handed from the login
 * task back to the activity inside an Intent extra.
 */
package com.solnonia.hos_integration.main;

import java.io.Serializable;

class LoginResult implements Serializable {

    final LoginTaskActivityDialog dialog;

    private int resultCode;
    private String message;

    public LoginResult(LoginTaskActivityDialog dialog, int resultCode, String message) {
        this.dialog = dialog;
        this.resultCode = resultCode;
        this.message = message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
