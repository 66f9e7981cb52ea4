/*
 * Handles a tap on a suggestion row's reject button. It runs the dialog's validateEdit on the
 * record first, and only when that passes does it open a change dialog in reject mode for the
 * record's ID.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import com.solnonia.hoslib.model.IDriverHistory;

class RejectSuggestionClickListener implements View.OnClickListener {

    final SuggestionsAdapter adapter;
    final IDriverHistory history;

    RejectSuggestionClickListener(SuggestionsAdapter reference, IDriverHistory model) {
        adapter = reference;
        history = model;
    }

    @Override
    public void onClick(View view) {

        if (adapter.dialog.validateEdit(history)) {
            HistoryChangeDialog.newInstance(history.getId(), EditAction.REJECT).show(adapter.dialog.getActivity().getFragmentManager(), "EditSuggestionReject");
        }
    }
}
