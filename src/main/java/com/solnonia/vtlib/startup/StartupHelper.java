package com.solnonia.vtlib.startup;

import android.content.Context;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.crash.CrashHandler;
import com.solnonia.vtlib.util.VtUtils;

/**
 * The last step of the splash screen, run on its worker thread once the session for this launch is
 * settled (started, resumed, or left after a logout).
 */
public class StartupHelper {

    /**
     * Installs the uncaught-exception logger when the active account asks for it, and makes sure
     * the background services the active account needs are running. Both steps are safe to repeat:
     * the logger is installed once, and starting a running service only delivers a new start
     * command. Without an active account nothing is done.
     */
    public static void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        IVtAccount activeAccount = AccountSessionManager.getInstance(appContext).getActiveAccount();

        if (activeAccount == null) {
            return;
        }

        CrashHandler.install(appContext);
        VtUtils.startServicesForAccount(activeAccount);
    }
}
