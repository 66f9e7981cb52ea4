package com.solnonia.drivertraq.elddatatransfer;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.solnonia.vtlib.errors.ErrorReporter;

import java.io.InputStream;
import java.io.OutputStream;

class UsbFileCopyTask extends AsyncTask<Void, Void, Boolean> {

    final UsbDataTransferActivity activity;
    private android.support.v4.f.a_2 documentFile;

    public UsbFileCopyTask(UsbDataTransferActivity activity, android.support.v4.f.a_2 file) {
        this.activity = activity;
        this.documentFile = file;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        if (documentFile.c() && documentFile.e()) {
            try {
                android.support.v4.f.a_2 outputFile = documentFile.a(activity.generatedFile.b());
                if (outputFile == null) {
                    outputFile = documentFile.a("text/plain", activity.generatedFile.b());
                }
                InputStream inputStream = activity.getContentResolver()
                        .openInputStream(activity.generatedFile.a());
                OutputStream outputStream = activity.getContentResolver()
                        .openOutputStream(outputFile.a());

                if (inputStream != null && outputStream != null) {
                    byte[] buffer = new byte[1024];
                    int readSize;

                    while ((readSize = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, readSize);
                    }

                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                }

                activity.generatedFile.d();

                result = true;
            } catch (Exception e) {
                Log.e(UsbDataTransferActivity.LOG_TAG, e.getMessage());
                ErrorReporter.logException(e);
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

            Intent intent = new Intent(TransferDataDialogFragment.TRANSFER_DATA_RESPONSE_ACTION);
            intent.putExtra("result", TransferDataDialogFragment.RESULT_CANCELED);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();

        activity.finish();
    }
}
