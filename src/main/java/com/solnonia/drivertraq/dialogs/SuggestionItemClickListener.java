/*
 * Opens the change dialog in view mode for the history record at the tapped row, reading it from
 * the dialog's adapter by position. Unlike the accept and reject buttons, it skips validateEdit.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.hoslib.model.IDriverHistory;

class SuggestionItemClickListener implements AdapterView.OnItemClickListener {

    final EditSuggestionsDialog dialog;

    SuggestionItemClickListener(EditSuggestionsDialog reference) {
        dialog = reference;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        IDriverHistory history = dialog.adapter.getItem(pos);
        HistoryChangeDialog.newInstance(history.getId(), EditAction.VIEW).show(dialog.getActivity().getFragmentManager(), "EditSuggestionView");
    }
}
