/*
 * Confirms uncertifying the daily log for a date passed in the arguments. The message comes from
 * an optional "message" entry in the extras bundle, or from a default resource. Button handling is
 * delegated to UncertifyLogClickListener and NoOpClickListener, each given this fragment. The
 * package-visible date field is set in onCreateDialog, before either button can be pressed.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.solnonia.vtlib.ResourceIds;

import org.joda.time.LocalDate;

public class UncertifyLogDialog extends BaseDrivertraqDialog {
    LocalDate date;

    public static UncertifyLogDialog newInstance(LocalDate date) {
        return newInstance(date, null);
    }

    /**
     * extras may be null; putBundle then stores null, and onCreateDialog substitutes an empty
     * bundle.
     */
    public static UncertifyLogDialog newInstance(LocalDate date, Bundle extras) {
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        args.putBundle("extras", extras);

        UncertifyLogDialog dialog = new UncertifyLogDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        date = (LocalDate) getArguments().getSerializable("date");

        Bundle b = getArguments().getBundle("extras");
        if (b == null) {
            b = new Bundle();
        }

        String msg = b.getString("message");
        // A missing or empty message falls back to uncertify_log_message_default.
        if (TextUtils.isEmpty(msg)) {
            msg = getResources().getString(ResourceIds.uncertify_log_message_default);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder
                .setTitle("Uncertify Daily Log")
                .setMessage(msg)
                .setPositiveButton("Uncertify Now!", new UncertifyLogClickListener(this))
                .setNegativeButton("Cancel", new NoOpClickListener(this));

        return builder.create();
    }
}
