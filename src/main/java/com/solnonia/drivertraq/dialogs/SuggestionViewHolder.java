/*
 * Caches the text views and the accept and reject buttons of one suggestion row. They are looked
 * up by ID once, when SuggestionsAdapter inflates the row, so recycled rows can be rebound without
 * searching the view tree again. Besides the views, it keeps a reference to the adapter that
 * created it.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

/**
 * Suggestion View Holder.
 *
 */
class SuggestionViewHolder {

    final SuggestionsAdapter adapter;
    TextView eventTypeText;
    TextView rowNumText;
    TextView dateText;
    TextView startTimeText;
    TextView fromText;
    Button acceptButton;
    Button rejectButton;

    public SuggestionViewHolder(SuggestionsAdapter reference, View view) {

        adapter = reference;

        eventTypeText = (TextView) view.findViewById(ViewIds.listViewEventTypeTV);
        rowNumText = (TextView) view.findViewById(ViewIds.listViewRowNumTV);
        startTimeText = (TextView) view.findViewById(ViewIds.listViewStartTimeTV);
        dateText = (TextView) view.findViewById(ViewIds.listViewDateTV);
        fromText = (TextView) view.findViewById(ViewIds.listViewFromTV);

        acceptButton= (Button) view.findViewById(ViewIds.listViewAcceptBtn);
        rejectButton= (Button) view.findViewById(ViewIds.listViewRejectBtn);
    }

}
