/*
 * Holds the date label and certify button of one uncertified log row, looked up once when
 * UncertifiedLogsAdapter inflates the row and reused when the row is recycled.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

/**
 * Uncertified Log View Holder.
 *
 */
class UncertifiedLogViewHolder {

    final UncertifiedLogsDialog dialog;
    TextView dateText;
    Button certifyButton;

    public UncertifiedLogViewHolder(UncertifiedLogsDialog reference, View view) {

        dialog = reference;

        dateText = (TextView) view.findViewById(ViewIds.tvUncertifiedLogDate);
        certifyButton = (Button) view.findViewById(ViewIds.btCertify);
    }

}
