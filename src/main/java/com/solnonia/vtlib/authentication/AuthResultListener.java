package com.solnonia.vtlib.authentication;

import android.content.Intent;

/*
 * Receives the outcome of an authentication request.
 */
public interface AuthResultListener {

    public void onAuthResult(int resultCode, Intent result);
}
