/*
 * Each bind creates a new AccountAuthenticator and returns its binder to the caller.
 */
package com.solnonia.vtlib.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SolnoNiaAuthenticatorService extends Service {

    public SolnoNiaAuthenticatorService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
