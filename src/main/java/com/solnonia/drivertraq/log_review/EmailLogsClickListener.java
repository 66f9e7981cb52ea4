/*
 * Handles the email-logs button. When the start fragment reports certified logs, it shows a
 * confirm dialog whose target is that fragment. Otherwise it shows a message that at least one log
 * must be certified first.
 */
package com.solnonia.drivertraq.log_review;

import android.view.View;

import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;

class EmailLogsClickListener implements View.OnClickListener {

    final RoadsideInspectionStartFragment fragment;

    EmailLogsClickListener(RoadsideInspectionStartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getCertifiedLogs rebuilds its list on every call, so this check and the count in the
        // dialog text each query the dailies again.
        if (fragment.getCertifiedLogs().size() > 0) {
            ButtonDialogFragment d = ButtonDialogFragment.newInstance("Send Log(s)",
                    "You are about to send " + fragment.getCertifiedLogs().size() + " certified log(s).",
                    "Proceed", "Cancel", null);

            // Request code 0 is the code that RoadsideInspectionStartFragment.onActivityResult
            // checks before it emails the logs.
            d.setTargetFragment(fragment, 0);
            d.show(fragment.getFragmentManager(), fragment.getTag());
        } else {
            MessageDialogFragment.newInstance("No Certified Logs", "You must certify at least one log in order to continue.", null, null)
                    .show(fragment.getFragmentManager(), fragment.getTag());
        }
    }
}
