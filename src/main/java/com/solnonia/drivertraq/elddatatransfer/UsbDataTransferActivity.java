/*
 * Copies a generated ELD file to a folder the user picks, with a transparent, title-less window as
 * host. The staging file arrives as a serialized File extra; if it is absent or not a regular
 * file, the activity finishes immediately. On Lollipop and later the system document-tree picker
 * chooses the destination, and onActivityResult starts UsbFileCopyTask with the chosen tree; older
 * versions use DirectoryPickerDialog, whose selection starts the same task with a folder-backed
 * DocumentFile. generatedFile holds the source that the copy task receives through the activity
 * reference.
 */
package com.solnonia.drivertraq.elddatatransfer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.DirectoryPickerDialog;
import com.solnonia.vtlib.util.DirectoryPickerListener;

import java.io.File;

@SuppressWarnings("deprecation")
public class UsbDataTransferActivity extends AppCompatActivity implements DirectoryPickerListener {
    static final String LOG_TAG = UsbDataTransferActivity.class.getSimpleName();
    /**
     * Source document for the copy; set in onCreate before any picker is shown, so both picker
     * paths can rely on it.
     */
    android.support.v4.provider.DocumentFile generatedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup mirrors TransferDataActivity and happens before super.onCreate because
        // window features must be requested before content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        this.setTheme(AppPreferences.getColorScheme(this));
        this.getTheme().applyStyle(AppPreferences.getFontStyle(this), true);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        File stagingFile = (File)this.getIntent().getSerializableExtra("GENERATED_FILE");
        // The existence and isFile checks reject missing paths and directories before any picker
        // is shown.
        if (stagingFile != null && stagingFile.exists() && stagingFile.isFile()) {
            this.generatedFile = android.support.v4.provider.DocumentFile.fromFile(stagingFile);
        } else {
            // Returning after finish prevents opening a picker when there is no file to copy.
            this.finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Request code 1 is the code onActivityResult checks; the grant flags request read and
            // write access to the chosen tree.
            this.startActivityForResult(intent, 1);
        } else {
            DirectoryPickerDialog directoryDialog = DirectoryPickerDialog.newInstance();
            directoryDialog.setListener(this);
            directoryDialog.show(this.getFragmentManager(), DirectoryPickerDialog.TAG);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns null data, so no copy starts, but the activity still finishes
        // below.
        if (requestCode == 1 && data != null) {
            Uri treeUri = data.getData();
            android.support.v4.provider.DocumentFile documentFile = android.support.v4.provider.DocumentFile.fromTreeUri(this, treeUri);
            (new UsbFileCopyTask(this, documentFile)).execute(new Void[0]);
        }

        // The activity finishes right after starting the copy task; the task is given this
        // activity and the picked DocumentFile when it is created.
        this.finish();
    }

    @Override
    public void onPickerCancelled(DialogInterface dialog) {
        // Cancelling the legacy picker closes the activity, since nothing remains to do.
        this.finish();
    }

    @Override
    public void onDirectorySelected(DialogInterface dialog, File directory) {
        // A plain folder is wrapped with DocumentFile.fromFile so UsbFileCopyTask receives the
        // same type as on the document-tree path.
        android.support.v4.provider.DocumentFile documentFile = android.support.v4.provider.DocumentFile.fromFile(directory);
        (new UsbFileCopyTask(this, documentFile)).execute(new Void[0]);
    }
}
