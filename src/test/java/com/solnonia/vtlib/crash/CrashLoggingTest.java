/*
 * Checks that the crash logger chains in front of the default uncaught-exception handler. Starting
 * a screen installs it only when the active driver's preference enables it. It writes the
 * exception to a text file on external storage and passes the same throwable on to the handler it
 * replaced.
 */
package com.solnonia.vtlib.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.service_eldmalfunction.EldMalfunctionReviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashLoggingTest {

    /**
     * Runs after each test, so that neither the logger nor the recording lambda stays installed as
     * the process-wide default handler for later tests in the same JVM.
     */
    @After
    public void restoreHandler() {
        CrashHandler.uninstall();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void crashIsLoggedToFileWhenTheDriverAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSession.loginDriver();
        // Android's own handler, which ends the app, stays behind the logger.
        List<Throwable> ended = new ArrayList<>();
        // The lambda records the throwable instead of ending the process, so the test can check
        // that it arrives.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ended.add(e));

        // Any screen of the app installs the logger, once the driver's setting asks for it.
        TestSession.start(new Intent(app, EldMalfunctionReviewActivity.class));
        // With the setting off, starting a screen must leave the default handler as it was.
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        AccountSessionManager.getInstance(app).getActiveAccount().getUserPrefs().setLogUncaughtExceptions(true);
        TestSession.start(new Intent(app, EldMalfunctionReviewActivity.class));
        IllegalStateException crash = new IllegalStateException("boom");
        // Calls the installed handler directly instead of throwing, so no thread actually dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(Collections.singletonList(crash), ended);
        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "SolnoNia/exceptions.txt").toPath()), StandardCharsets.UTF_8);
        // The log must hold both the exception line and the app's version; if the check fails, the
        // assertion message prints the whole file.
        assertTrue(log, log.contains("Exception: java.lang.IllegalStateException: boom")
                && log.contains(" Version 1.0"));
    }
}
