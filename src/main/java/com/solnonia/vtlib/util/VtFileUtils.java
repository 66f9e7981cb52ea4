/*
 * Static helpers for app files: signature folder paths under the public Pictures directory, PDF
 * file names built from the account name plus a document id or an inspection start time, an
 * app-named folder on external storage created on demand, and a close that logs instead of
 * throwing.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class VtFileUtils {

    private static final String TAG = "VtFileUtils";

    /**
     * Computed once at class load from the external storage location at that time.
     */
    public static final String dvirSignaturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "ExampleCo" + File.separator + File.separator + "DvirSignatures";
    public static final String workOrderSignaturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +  File.separator + "ExampleCo" + File.separator + File.separator + "WorkOrderSignatures";

    public static String dotDocumentFileName(IVtAccount account, DriverDailyDocument dailyDocument) {
        return account.getAccountName() + "_DOT_DOCUMENT_" + dailyDocument.getId() + ".pdf";
    }

    public static String inspectionFileName(IVtAccount account, Inspection inspection) {
        // The start time uses only dashes and underscores, e.g. 2016-06-21_01-00-00, keeping
        // colons out of the file name.
        return account.getAccountName() + "_Inspection_" + inspection.getBeginTime().toString("yyyy-MM-dd_HH-mm-ss") + ".pdf";
    }

    public static File getStorageDirectory(Context context) {
        File f = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(ResourceIds.app_name));
        if (!f.exists()) {
            // mkdirs also creates missing parents; a false result is only logged and the File is
            // returned either way, so callers can't assume the folder exists.
            boolean directoryCreated = f.mkdirs();
            if(!directoryCreated){
                Log.e(TAG,"failed to create storage directory");
            }
        }
        return f;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                // Null is ignored and an IOException from close is logged and swallowed, so this
                // can sit in a finally block without masking an earlier exception.
                closeable.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not close stream", e);
        }
    }
}
