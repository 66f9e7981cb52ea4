/*
 * Holds the child views of one inflated list_row_view_log row. They are looked up once by id when
 * the row is created, and HosListAdapter reuses them through the view's tag. The same layout
 * serves normal events, edit-history children and the cycle reset summary. The adapter shows one
 * of nonCycleResetLayout and cycleResetLayout and fills only that part's fields.
 */
package com.solnonia.drivertraq.viewlog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class EventRowHolder {
    final HosListAdapter adapter;
    /*
     * Contains all UI data for single row of HOS. Class used for memory
     * efficiency
     */
    TextView rowNumText, beginTimeText, durationText, dutyText, locationText,
            notesText, violationsText;

    /**
     * The adapter shows deleteButton only when AppPreferences.isDebug is true. It may hide or
     * disable editButton for each event.
     */
    Button deleteButton, editButton, editCycleResetButton;

    /**
     * The adapter makes editHistoryLayout INVISIBLE rather than GONE when an event has no history,
     * so the arrows keep their space in the row.
     */
    LinearLayout editHistoryLayout;
    Button expandButton, collapseButton;

    /**
     * ViewLogFragment.renderViolations fills violationsLayout for both group and child rows.
     */
    LinearLayout violationsLayout;

    /**
     * After binding, exactly one of these two layouts is VISIBLE.
     */
    LinearLayout cycleResetLayout, nonCycleResetLayout;
    /**
     * Used only by the cycle reset row: row number, USED/NOT USED status, reset time and the cycle
     * duty limit in hours.
     */
    TextView cycleResetRowNumText, cycleResetStatusText,
            cycleResetTimestampText, cycleHoursText, cycleText;

    public EventRowHolder(HosListAdapter adapter, View view) {
        this.adapter = adapter;

        rowNumText = (TextView) view.findViewById(ViewIds.listViewRowNumTV);
        beginTimeText = (TextView) view.findViewById(ViewIds.listViewBeginTimeTV);
        durationText = (TextView) view.findViewById(ViewIds.listViewDurationTV);
        dutyText = (TextView) view.findViewById(ViewIds.listViewDutyTV);
        locationText = (TextView) view.findViewById(ViewIds.listViewLocationTV);
        notesText = (TextView) view.findViewById(ViewIds.listViewNotesTV);
        violationsText = (TextView) view.findViewById(ViewIds.listViewViolationsTV);
        
        deleteButton = (Button) view.findViewById(ViewIds.deleteEventsBtn);
        editButton = (Button) view.findViewById(ViewIds.editEventsBtn);
        editCycleResetButton = (Button) view.findViewById(ViewIds.editCycleResetBtn);
        

        editHistoryLayout = (LinearLayout) view.findViewById(ViewIds.llEditHistory);
        expandButton = (Button) view.findViewById(ViewIds.expandEditHistoryBtn);
        collapseButton = (Button) view.findViewById(ViewIds.collapseEditHistoryBtn);

        violationsLayout = (LinearLayout) view.findViewById(ViewIds.llViolationsWrapper);
        
        nonCycleResetLayout = (LinearLayout) view.findViewById(ViewIds.listViewNonCycleResetLL);
        cycleResetLayout = (LinearLayout) view.findViewById(ViewIds.listViewCycleResetLL);
        
        cycleResetRowNumText = (TextView) view.findViewById(ViewIds.tvCycleResetRowNum);
        cycleResetStatusText = (TextView) view.findViewById(ViewIds.tvCycleResetStatus);
        cycleResetTimestampText = (TextView) view.findViewById(ViewIds.tvCycleResetTimestamp);
        cycleHoursText = (TextView) view.findViewById(ViewIds.tvCycleHours);
        cycleText = (TextView) view.findViewById(ViewIds.tvCycleText);
    }

}
