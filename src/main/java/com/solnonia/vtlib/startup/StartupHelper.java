package com.solnonia.vtlib.startup;

import android.content.Context;

import com.solnonia.vtlib.crash.CrashHandler;

/**
 * The last step of the splash screen, run on its worker thread once the session for this launch is
 * settled (started, resumed, or left after a logout).
 */
public class StartupHelper {

    /**
     * Installs the uncaught-exception logger when the active account asks for it; it is installed
     * once however often this runs, and without an active account nothing is done (both checked by
     * CrashHandler.install). The background services are started by AccountSessionManager when it
     * settles the session's service account.
     */
    public static void initialize(Context context) {
        CrashHandler.install(context.getApplicationContext());
    }
}
