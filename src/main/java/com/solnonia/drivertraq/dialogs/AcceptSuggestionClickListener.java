/*
 * Handles a tap on a suggestion row's accept button. It asks the suggestions dialog to validate
 * the history record, and only if that passes does it open a change dialog in accept mode for the
 * record's ID.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import com.solnonia.hoslib.model.IDriverHistory;

class AcceptSuggestionClickListener implements View.OnClickListener {

    final SuggestionsAdapter adapter;
    final IDriverHistory history;

    AcceptSuggestionClickListener(SuggestionsAdapter reference, IDriverHistory model) {
        adapter = reference;
        history = model;
    }

    @Override
    public void onClick(View view) {

        if (adapter.dialog.validateEdit(history)) {
            HistoryChangeDialog.newInstance(history.getId(), EditAction.ACCEPT).show(adapter.dialog.getActivity().getFragmentManager(), "EditSuggestionAccept");
        }
    }
}
