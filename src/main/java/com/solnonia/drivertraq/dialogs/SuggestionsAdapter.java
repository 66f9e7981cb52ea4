/*
 * Binds driver history records to rows of the suggestions list, reusing recycled rows through
 * SuggestionViewHolder. Each row shows the event date, event type, 12-hour start time, a row
 * number starting at one and a source label. Each row also gets fresh accept and reject listeners
 * tied to its record. Whether the record belongs to the background account's user decides the
 * source label and whether the reject button is shown.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hvat.adapter.FilterableListAdapter;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;

import java.util.List;

/**
 * Suggestions Adapter.
 *
 */
class SuggestionsAdapter extends FilterableListAdapter<IDriverHistory> {

    final EditSuggestionsDialog dialog;
    private LayoutInflater inflater;

    public SuggestionsAdapter(EditSuggestionsDialog reference, Context context, int textViewResourceId, List<IDriverHistory> listItems, LayoutInflater inflater) {

        super(context, textViewResourceId, listItems);
        dialog = reference;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        SuggestionViewHolder viewHolder;

        // A null view means there is no row to recycle, so one is inflated and its holder is
        // stored as the tag; otherwise the holder stored earlier is read back from the tag.
        if (view == null) {

            view = inflater.inflate(LayoutIds.dialog_view_history_suggestions_list_row, parent, false);
            viewHolder = new SuggestionViewHolder(this, view);
            view.setTag(viewHolder);

        } else {

            viewHolder = (SuggestionViewHolder) view.getTag();
        }

        IDriverHistory history = getItem(position);

        viewHolder.dateText.setText(history.getEventTime().toString("MMM dd, yyyy"));
        viewHolder.eventTypeText.setText(history.getEventType().getLabel());
        viewHolder.startTimeText.setText(TimeUtil.formatTime12h(history.getEventTime()));
        // Row numbers start at one: position 0 shows 1.
        viewHolder.rowNumText.setText(String.valueOf(position + 1));

        String fromName = history.getRecordOrigin().getLabel();

        // Records owned by the background account's user are labelled Unidentified and can only be
        // accepted. Other records keep the reject button and are labelled Personnel for edit
        // requests, Co-Driver for driver records, or the origin's own label otherwise.
        if (dialog.getApp().getBackgroundAccount().getUserPrefs().getUserId() == history.getUserId()) {
            viewHolder.rejectButton.setVisibility(View.GONE);
            fromName = "Unidentified";
        } else {
            viewHolder.rejectButton.setVisibility(View.VISIBLE);
            if (history.getRecordOrigin() == RecordOrigin.EditRequest) {
                fromName = "Personnel";
            } else if (history.getRecordOrigin() == RecordOrigin.Driver) {
                fromName = "Co-Driver";
            }
        }

        viewHolder.fromText.setText(fromName);
        // Listeners are replaced on every bind because a recycled row may have shown a different
        // record before.
        viewHolder.acceptButton.setOnClickListener(new AcceptSuggestionClickListener(this, history));
        viewHolder.rejectButton.setOnClickListener(new RejectSuggestionClickListener(this, history));

        // Alternate the row background.
        if ((position % 2) == 0) {
            // Both branches set a drawable so a recycled row never keeps its previous shade;
            // position 0 gets the even drawable.
            view.setBackgroundResource(DrawableIds.list_view_even_row);
        } else {
            view.setBackgroundResource(DrawableIds.list_view_odd_row);
        }

        return view;
    }

}
