/*
 * Entry activity for ELD data transfer, drawn as a transparent, title-less window that exists to
 * show dialogs. onStart reads the compliance-test flag and, if no dialog is tagged "DIALOG_TAG",
 * shows a warning first for compliance tests or goes straight to the transfer dialog. Accepting
 * the warning opens the transfer dialog; declining sends a local "ACTION_DATA_TRANSFER_RESPONSE"
 * broadcast with result 3 and finishes.
 */
package com.solnonia.drivertraq.elddatatransfer;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.ButtonResultListener;
import com.solnonia.vtlib.preferences.AppPreferences;

public class TransferDataActivity extends AppCompatActivity implements ButtonResultListener {
    /**
     * Read from the intent in onStart and passed to the transfer dialog, so a compliance test run
     * reaches TransferDataDialogFragment with the flag set.
     */
    private boolean isComplianceTest;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity returns to the foreground. The tag check keeps a
        // dialog that is already shown or restored from being added again; a restored warning
        // reports to this activity, which reads the flag again.
        this.isComplianceTest = this.getIntent().getBooleanExtra("ARG_IS_COMPLIANCE_TEST", false);
        Fragment shown = this.getFragmentManager().findFragmentByTag("DIALOG_TAG");
        if (shown instanceof ButtonDialogFragment) {
            ((ButtonDialogFragment) shown).setListener(this);
        } else if (shown == null) {
            // In the compliance case, the transfer dialog is only shown once the warning is
            // confirmed through onPositiveClicked.
            if (this.isComplianceTest) {
                ButtonDialogFragment dialog = ButtonDialogFragment.newInstance("Warning!", this.getString(ResourceIds.transfer_eld_testing_confirmation_message), null);
                dialog.setListener(this);
                dialog.show(this.getFragmentManager(), "DIALOG_TAG");
            } else {
                this.showTransferDialog();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes ahead of
        // super.onCreate and any layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // KitKat and later get a translucent status bar; earlier versions fall back to full
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        // Theme and font style come from app preferences so this transparent host matches the rest
        // of the app.
        this.setTheme(AppPreferences.getColorScheme(this));
        this.getTheme().applyStyle(AppPreferences.getFontStyle(this), true);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

    }

    @Override
    public void onPositiveClicked(DialogFragment dialog) {
        this.showTransferDialog();
    }

    @Override
    public void onNegativeClicked(DialogFragment dialog) {
        // Declining the warning reports result code 3 on this action to local broadcast receivers
        // before the activity closes.
        Intent intent = new Intent("ACTION_DATA_TRANSFER_RESPONSE");
        intent.putExtra("result", 3);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        this.finish();
    }

    @Override
    public void onNeutralClicked(DialogFragment dialog) {
    }

    private void showTransferDialog() {
        // Uses the same "DIALOG_TAG" that onStart looks up, so a transfer dialog already on screen
        // blocks a second one from being added.
        TransferDataDialogFragment.newInstance(this.isComplianceTest).show(this.getFragmentManager(), "DIALOG_TAG");
    }
}
