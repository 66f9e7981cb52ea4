/*
 * Installs a process-wide uncaught-exception handler that appends each crash report to a file and
 * then passes the exception on to the handler that was the default before it. install only acts
 * when an active account has turned on exception logging, and uninstall restores the saved
 * handler.
 */
package com.solnonia.vtlib.crash;

import android.content.Context;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.app.AccountSessionManager;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static void install(Context context) {

        IVtAccount account = AccountSessionManager.getInstance(context).getActiveAccount();

        if (account != null && account.getUserPrefs().logUncaughtExceptions()) {

            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
                // The constructor saves the current default before this call replaces it, so the
                // earlier handler stays in the chain.
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            }
        }
    }

    public static void uninstall() {
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(
                    ((CrashHandler)Thread.getDefaultUncaughtExceptionHandler()).defaultHandler);
        }

    }

    public CrashHandler() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        ExceptionLogger.logException(exception);
        defaultHandler.uncaughtException(thread, exception);
    }
}
