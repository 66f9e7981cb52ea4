/*
 * Writes plain-text crash reports to a shared log file on external storage. logException gets the
 * file from getLogFile, opens it for appending and has writeReport print several things: the
 * exception, its stack trace and direct cause, device and firmware fields, and the app version. It
 * returns whether the whole report reached the file. Calls are synchronized on the class, so
 * reports from concurrent threads are appended one after another rather than interleaved.
 */
package com.solnonia.vtlib.crash;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.util.VersionUtils;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.joda.time.DateTime;

public final class ExceptionLogger {

    private final static String logTag = ExceptionLogger.class.getSimpleName();

    /**
     * Built once, when the class is first loaded, so VtApplication.getInstance() must already
     * return the application by then.
     */
    private static String versionInfo = VtApplication.getInstance().getString(ResourceIds.app_name) + " Version " + VersionUtils.getVersionName(VtApplication.getInstance());

    private ExceptionLogger(){};

    private static String getVersionCode() {
        try {
            VtApplication app = VtApplication.getInstance();
            return String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is reported as the text "unknown", so the report can still be
            // written.
            return "unknown";
        }
    }

    private static void writeReport(PrintWriter pw, Throwable ex) {
        pw.print("--------------------------\r\n");
        pw.print(versionInfo);
        pw.print('\n');
        pw.print("Exception Time: ");
        pw.print(DateTime.now());
        pw.print('\n');
        pw.print("Exception: ");
        pw.print(ex.toString());
        pw.print("\r\n\r\n");
        pw.print("--------- Stack trace ----\r\n");
        // printStackTrace already follows the chain of causes, so the Cause section below repeats
        // the first cause in its own block. That section stays empty when there is no cause.
        ex.printStackTrace(pw);
        pw.print("--------------------------\r\n");


        pw.print("--------- Cause ----------\r\n");
        Throwable cause = ex.getCause();
        if (cause != null) {
            pw.print(cause.toString());
            pw.print("\r\n\r\n");
            cause.printStackTrace(pw);
        }
        pw.print("\r\n\r\n");

        pw.print("--------- Device ---------\r\n");
        pw.print("Brand: ");
        pw.print(Build.BRAND);
        pw.print("\r\n");
        pw.print("Device: ");
        pw.print(Build.DEVICE);
        pw.print("\r\n");
        pw.print("Model: ");
        pw.print(Build.MODEL);
        pw.print("\r\n");
        pw.print("Id: ");
        pw.print(Build.ID);
        pw.print("\r\n");
        pw.print("Product: ");
        pw.print(Build.PRODUCT);
        pw.print("\r\n\r\n");

        pw.print("--------- Firmware -------\r\n");
        pw.print("SDK: ");
        pw.print(Build.VERSION.SDK_INT);
        pw.print("\r\n");
        pw.print("Release: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("\r\n");
        pw.print("Incremental: ");
        pw.print(Build.VERSION.INCREMENTAL);
        pw.print("\r\n");

        pw.print("VersionName: ");
        pw.print(VersionUtils.getVersionName(VtApplication.getInstance()));
        pw.print("\r\n");
        pw.print("VersionCode: ");
        pw.print(getVersionCode());
        pw.print("\r\n");
        pw.print("--------------------------\r\n");
        pw.print("\r\n\r\n");
    }

    public synchronized static boolean logException(Throwable tr) {
        boolean written = false;
        File logFile = getLogFile();
        if (logFile != null) {
            FileOutputStream fos = null;
            PrintWriter pw = null;
            try {
                // Passing true opens the file in append mode, so earlier reports are kept and each
                // new one goes to the end.
                fos = new FileOutputStream(logFile, true);
                pw = new PrintWriter(fos);
                writeReport(pw, tr);
                pw.flush();
                // PrintWriter does not throw on write errors, so checkError after the flush
                // decides the result: any error while writing the report yields false.
                written = !pw.checkError();
            } catch (FileNotFoundException e) {
                Log.e(logTag, "Unable to open file: " + logFile.getAbsolutePath(), e);
            } finally {
                VtFileUtils.closeQuietly(pw);
                VtFileUtils.closeQuietly(fos);
            }
        }
        // The result is also false when no log file could be made or the file could not be opened.
        return written;
    }

    public static File getLogFile() {
        File file = null;
        File sdcard = Environment.getExternalStorageDirectory();
        File folder = new File(sdcard.getAbsolutePath() + File.separator + "SolnoNia");
        // exists() short-circuits mkdir; if the folder is absent and cannot be created, the method
        // returns null.
        if (folder.exists() || folder.mkdir()) {
            File logFile = new File(folder.getAbsolutePath() + File.separator + "exceptions.txt");
            try {
                // createNewFile returns false without error when the file already exists, so an
                // existing log is reused.
                logFile.createNewFile();
                file = logFile;
            } catch (IOException e) {
                Log.e(logTag, "Unable to create file: " + logFile.getAbsolutePath(), e);
            }
        }

        return file;
    }



}
