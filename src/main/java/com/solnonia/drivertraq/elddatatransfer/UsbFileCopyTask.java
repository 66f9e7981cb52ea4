/*
 * Copies the activity's generated ELD file into a storage directory on a background thread, then
 * reports the outcome on the main thread. The copy reuses an existing file of the same name or
 * creates a new one, and deletes the source once copied. On failure it broadcasts a cancel result,
 * and in either case the activity finishes.
 */
package com.solnonia.drivertraq.elddatatransfer;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.solnonia.vtlib.crash.ExceptionLogger;

import java.io.InputStream;
import java.io.OutputStream;

class UsbFileCopyTask extends AsyncTask<Void, Void, Boolean> {

    final UsbDataTransferActivity activity;
    private android.support.v4.provider.DocumentFile documentFile;

    public UsbFileCopyTask(UsbDataTransferActivity activity, android.support.v4.provider.DocumentFile file) {
        this.activity = activity;
        this.documentFile = file;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        // Nothing is copied, and the result stays false, unless the document is an existing
        // directory.
        if (documentFile.isDirectory() && documentFile.exists()) {
            try {
                // Reusing a file with the same name writes over the earlier transfer instead of
                // adding a second file.
                android.support.v4.provider.DocumentFile outputFile = documentFile.findFile(activity.generatedFile.getName());
                if (outputFile == null) {
                    // createFile adds the MIME type's extension, so the name goes without its ".txt".
                    String name = activity.generatedFile.getName();
                    // A name without a dot makes substring throw, and the catch below then reports
                    // failure.
                    outputFile = documentFile.createFile("text/plain", name.substring(0, name.lastIndexOf('.')));
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = activity.getContentResolver()
                            .openInputStream(activity.generatedFile.getUri());
                    outputStream = activity.getContentResolver()
                            .openOutputStream(outputFile.getUri());

                    if (inputStream != null && outputStream != null) {
                        byte[] buffer = new byte[1024];
                        int readSize;

                        // Copies in 1 KB chunks; read returns -1 only at the end of the stream.
                        while ((readSize = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, readSize);
                        }

                        outputStream.flush();
                    }
                } finally {
                    // The nested finally closes the input even if closing the output throws.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }

                // The source is deleted only after both streams have closed without an exception.
                activity.generatedFile.delete();

                result = true;
            } catch (Exception e) {
                Log.e(UsbDataTransferActivity.LOG_TAG, String.valueOf(e.getMessage()));
                ExceptionLogger.logException(e);
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        String text;

        if (result) {
            text = "Data transfer finished!";
        } else {
            text = "Data transfer failed!";

            // Uses the same action and extra as the dialog's own results, so listeners treat a
            // failed copy as a cancel.
            Intent intent = new Intent(TransferDataDialogFragment.TRANSFER_DATA_RESPONSE_ACTION);
            intent.putExtra("result", TransferDataDialogFragment.RESULT_CANCELED);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();

        activity.finish();
    }
}
