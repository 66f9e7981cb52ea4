/*
 * Wraps the inherited add-exception dialog so it can be opened on its own from an outside request.
 * The factory stores the title and date as arguments. Closing the dialog ends the activity that
 * hosts it.
 */
package com.solnonia.hos_integration.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solnonia.drivertraq.dialogs.AddExceptionDialog;

import org.joda.time.LocalDate;

public class ExceptionDialog extends AddExceptionDialog {

    /**
     * The date is stored as a Serializable under "date" and the title under "title".
     */
    public static ExceptionDialog newInstance(String title, LocalDate date) {
        ExceptionDialog dialog = new ExceptionDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("date", date);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs the parent's dismiss handling first, then closes the host.
        super.onDismiss(dialog);

        Activity activity = getActivity();
        // The null check covers a dismiss that arrives after the fragment has detached from its
        // activity.
        if (activity != null)
            activity.finish();
    }
}
