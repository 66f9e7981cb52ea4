/*
 * Holds a list row's child views, looked up once by id in the constructor, so bindView can fill
 * code, date, time and description and attach the clear listener to the action button.
 */
package com.solnonia.vtlib.malfunction;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class ViewHolder {
    final MalfunctionListAdapter adapter;

    TextView codeView;
    TextView dateView;
    TextView timeView;
    TextView descriptionView;
    Button actionButton;

    public ViewHolder(MalfunctionListAdapter adapter, View view) {
        this.adapter = adapter;
        this.codeView = (TextView) view.findViewById(ViewIds.mf_code);
        this.dateView = (TextView) view.findViewById(ViewIds.mf_date);
        this.timeView = (TextView) view.findViewById(ViewIds.mf_time);
        this.descriptionView = (TextView) view.findViewById(ViewIds.mf_description);
        this.actionButton = (Button) view.findViewById(ViewIds.mf_action);
    }
}
