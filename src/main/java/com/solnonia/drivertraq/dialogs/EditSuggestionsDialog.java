/*
 * Shows the current user's pending history change requests plus the active records of the stored
 * vehicle asset, and lets the driver view, accept or reject each one. onCreateDialog builds the
 * loader and adapter and fills the list. A content observer registered in onResume and removed in
 * onPause reloads the list whenever driver history changes. Row buttons call validateEdit before
 * opening a change dialog, while a tap on a row opens it for viewing only. Whenever a reload finds
 * no records, the dialog dismisses itself.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResStyles;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.DriverHistoryTable;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * EditSuggestionsDialog.
 *
 */
public class EditSuggestionsDialog extends BaseDrivertraqDialog {

    /**
     * Built with a Handler on the thread that constructs the fragment, so change callbacks run
     * there and can touch the adapter directly.
     */
    private ContentObserver contentObserver = new EditSuggestionsObserver(this, new Handler());
    private ContentResolver resolver;

    SuggestionsAdapter adapter;
    DriverHistoryProvider historyLoader;

    private SuggestionsDismissListener dismissListener;

    /**
     * Backing list handed to the adapter in onCreateDialog; reloadHistories refills it through the
     * adapter.
     */
    private List<IDriverHistory> histories = new ArrayList<IDriverHistory>();

    public static EditSuggestionsDialog newInstance() {

        EditSuggestionsDialog f = new EditSuggestionsDialog();

        return f;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Taken here because getAppContext only returns a value once the base onAttach has run.
        resolver = getAppContext().getContentResolver();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflate using the color scheme from preferences.
        int scheme = AppPreferences.getColorScheme(getActivity());

        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(getActivity(), scheme));
        View view = inflater.inflate(LayoutIds.dialog_view_history_suggestions, null);

        historyLoader = new DriverHistoryProvider(getAppContext());
        adapter = new SuggestionsAdapter(this, getActivity(), 0, histories, inflater);

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(new SuggestionItemClickListener(this));
        // Must run after adapter and historyLoader exist, since reloadHistories uses both; if
        // nothing is found it calls dismiss right away.
        reloadHistories();

        return new AlertDialog.Builder(getActivity(), ResStyles.AppTheme_Dialog_Large)
                .setView(view)
                .setTitle(getActivity().getResources().getString(ResourceIds.es_dialog_title))
                .setNegativeButton("CANCEL", null)
                .create();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Observes only while resumed; with notifyForDescendants false, only changes reported for
        // exactly this URI trigger a reload.
        resolver.registerContentObserver(DriverHistoryTable.driverHistoryUri, false, contentObserver);
    }

    @Override
    public void onPause() {

        super.onPause();
        resolver.unregisterContentObserver(contentObserver);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        super.onDismiss(dialogInterface);
        if (dismissListener != null) {
            dismissListener.onDialogDismissed(dialogInterface);
        }
    }

    /**
     * Reloads the histories list; dismisses the dialog when nothing is left.
     *
     */
    final void reloadHistories() {

        // Cleared first so repeated reloads do not stack duplicate rows.
        adapter.clear();

        adapter.addAll(historyLoader.findPendingChangeRequests(getUserId()));
        // Vehicle records are added only when a vehicle asset ID is stored; with none, the list
        // holds just the pending change requests.
        Long vehicleAssetId = AppPreferences.getVehicleAssetId(getAppContext());

        if (vehicleAssetId != null) {
            adapter.addAll(historyLoader.findActiveByAsset(vehicleAssetId));
        }


        // An empty result closes the dialog instead of leaving the empty view on screen.
        if (adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            dismiss();
        }
    }


    /**
     * Blocks acting on a Driving record dated after the last duty record for any account that is
     * not the background service account, showing an error and returning false. For example, with
     * the last duty at 08:00, a Driving suggestion at 09:00 is refused. Other event types, or any
     * record for the background service account, pass.
     */
    final boolean validateEdit(IDriverHistory history) {

        boolean success = true;

        IDriverHistory lastDuty = getHosEngine().getHosAlg().getLastHosDuty();
        if (!getAccount().isBackgroundServiceAccount() && history.getEventType() == EventType.Driving &&
                history.getEventTime().isAfter(lastDuty.getEventTime())) {

            ErrorDialogFragment.newInstance(
                    getString(ResourceIds.es_error_not_primary_driver)).show(getFragmentManager(), "ErrorNotPrimary");

            success = false;
        }


        return success;
    }

}
