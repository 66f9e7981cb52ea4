/*
 * Caches a list row's name and report text views, plus the serialized last fact bound into that
 * row, so clicks can use the fact.
 */
package com.solnonia.hvat.asset.lastreport;

import android.view.View;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class ReportViewHolder {

    final LastReportAdapter adapter;
    TextView nameText;
    TextView reportText;
    byte[] lastFact;

    public ReportViewHolder(LastReportAdapter adapter, View v) {
        this.adapter = adapter;
        nameText = (TextView) v.findViewById(ViewIds.assetName);
        reportText = (TextView) v.findViewById(ViewIds.lastReportText);
    }
}
