/*
 * Shows a one-button dialog describing a malfunction. The event type arrives as a serializable
 * extra under MF_EVENT_TYPE, and its description becomes the message. The activity finishes once
 * the dialog is dismissed, and touches outside do not close it.
 */
package com.solnonia.vtlib.malfunction;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.solnonia.drivertraq.dialogs.SuggestionsDismissListener;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.util.DialogActivity;
import com.solnonia.vtlib.util.DialogButton;

public class MalfunctionPopupDialogActivity extends DialogActivity implements SuggestionsDismissListener {

    private EventType eventType;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getExtras is used without a null test, so the launching intent must carry extras; a
        // missing event type only leaves the message unset.
        Bundle extras = this.getIntent().getExtras();
        this.eventType = (EventType) extras.getSerializable("MF_EVENT_TYPE");
        if (this.eventType != null) {
            this.setMessage(this.eventType.getDescription());
        }

        this.setPositiveButton(this.getString(android.R.string.ok), View.VISIBLE);
        this.setFinishOnTouchOutside(false);
    }

    protected void onDialogButtonClicked(View view, DialogButton button) {
        super.onDialogButtonClicked(view, button);
    }

    public void onDialogDismissed(DialogInterface dialog) {
        this.finish();
    }
}
