/*
 * Asks a yes/no question about the ShortHaulNoLog exception for today's driver daily. Yes adds the
 * exception, but only when the user's region is USA; No removes it. Either way the daily is saved
 * through DriverDailyUtils and the dialog is dismissed.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.util.DriverDailyUtils;

import org.joda.time.DateTime;

public class ConfirmExceptionDialog extends BaseDrivertraqDialog implements DialogInterface.OnClickListener {
    public static ConfirmExceptionDialog newInstance() {
        ConfirmExceptionDialog fragment = new ConfirmExceptionDialog();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder
                .setTitle(getString(ResourceIds.ed_confirmation_dialog_title))
                .setMessage(getString(ResourceIds.ed_confirmation_dialog_message))
                .setPositiveButton(getResources().getString(ResourceIds.dialog_yes), this)
                .setNegativeButton(getResources().getString(ResourceIds.dialog_no), this);

        return builder.create();
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Today's daily is fetched once before branching, so both buttons act on the same record.
        IDriverDaily daily = getHosAlgorithm().getDaily(DateTime.now());

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Outside the USA, Yes leaves the exceptions unchanged, but the daily is still
                // saved below.
                if (getUserPrefs().getRegion() == Region.USA) {
                    daily.getExceptions().add(HosException.ShortHaulNoLog);
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // Removing an exception that is not present leaves the collection unchanged.
                daily.getExceptions().remove(HosException.ShortHaulNoLog);
                break;
        }

        // Saving and dismissing happen for every button value, including values the switch does
        // not match.
        DriverDailyUtils.saveDriverDaily(getAccount(), daily);
        dialog.dismiss();
    }
}
