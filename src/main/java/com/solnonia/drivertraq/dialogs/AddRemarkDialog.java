/*
 * Shows a dialog where the driver enters a free-text remark, with the location field pre-filled
 * from the last known position. On OK with a non-empty remark, it builds a RemarkEvent from the
 * account, VbusMonitor.getLatestData(), the remark and the location text, and records its history.
 * It then reports RESULT_OK to the target fragment. onCreateDialog assigns both EditText fields,
 * and onClick reads them afterwards.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.event.RemarkEvent;
import com.solnonia.vtlib.util.LocationUtils;
import com.solnonia.vtlib.util.PositionInfo;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

public class AddRemarkDialog extends BaseDrivertraqDialog implements DialogInterface.OnClickListener {
    private EditText locationField;
    private EditText remarkField;
    /**
     * Both coordinates stay NaN unless a last known position is found in onCreateDialog.
     */
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;

    public static AddRemarkDialog newInstance() {
        Bundle args = new Bundle();

        AddRemarkDialog fragment = new AddRemarkDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(LayoutIds.dialog_driver_options_add_remark, null);

        locationField = (EditText) v.findViewById(ViewIds.driverOptionRemarkLocationEt);
        remarkField = (EditText) v.findViewById(ViewIds.driverOptionRemarkTextEt);

        // A null position leaves the location field empty, and the driver can still type one by
        // hand.
        final PositionInfo lastLocation = LocationUtils.getLastKnownPosition(getAppContext());

        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            locationField.setText(lastLocation.getName());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Remark").setView(v).setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both fields are read and trimmed for every button, but they are only used on the
        // positive branch.
        String location = locationField.getText().toString().trim();
        String remark = remarkField.getText().toString().trim();

        // Trimming comes first, so a whitespace-only remark such as "   " becomes "" and is
        // rejected. In that case no event is recorded and the target fragment is not called.
        if (which == android.app.AlertDialog.BUTTON_POSITIVE && !TextUtils.isEmpty(remark)) {
            RemarkEvent event = new RemarkEvent(getAccount(), VbusMonitor.getLatestData(), remark, location);
            event.createHistory();

            Intent intent = new Intent();
            // The caller must set a target fragment before showing this dialog, because the result
            // goes straight to getTargetFragment().
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }
}
