/*
 * Shows open malfunctions or open data diagnostics in a dialog list, chosen by the is_malfunction
 * argument, and lets the user clear rows one at a time or, for diagnostics, all at once. A
 * CursorLoader feeds MalfunctionListAdapter. While the fragment is resumed, a content observer
 * restarts that loader whenever the malfunction table changes. Row buttons and Clear All open
 * confirmation dialogs targeted at this fragment, and their answers return in onActivityResult
 * under request codes 1 and 2, where clear events are written. When the list turns empty, the
 * notification is cancelled and the dialog dismissed, and dismissing finishes the host activity.
 */
package com.solnonia.vtlib.malfunction;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.drivertraq.dialogs.BaseDrivertraqDialog;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResStyles;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.event.MalfunctionClearEvent;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.provider.EldMalfunctionTable;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

public class MalfunctionListDialogFragment extends BaseDrivertraqDialog implements LoaderManager.LoaderCallbacks<Cursor> {
    private long assetId;
    /**
     * True lists malfunctions under loader 1. False lists data diagnostics under loader 2 and adds
     * the Clear All button.
     */
    boolean isMalfunction;

    private ListView listView;
    private TextView emptyView;

    /**
     * Package-visible because the adapter uses it to turn cursor rows into EldMalfunction objects.
     */
    EldMalfunctionProvider malfunctionDao;

    private IUserPreferences preferences;
    private ContentResolver contentResolver;
    /**
     * Built along with the fragment, so the observer's callbacks run on the thread that created
     * it.
     */
    private ContentObserver changeObserver = new MalfunctionChangeObserver(this, new Handler());

    private CursorAdapter adapter;
    /**
     * Set in onCreateDialog and read by the observer, so it restarts the same loader.
     */
    int loaderId;

    /**
     * The values go through the arguments Bundle so onCreate can read them back even when the
     * fragment is recreated.
     */
    static MalfunctionListDialogFragment newInstance(long assetId, boolean isMalfunction) {
        MalfunctionListDialogFragment f = new MalfunctionListDialogFragment();

        Bundle args = new Bundle();
        args.putLong("asset_id", assetId);
        args.putBoolean("is_malfunction", isMalfunction);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity attachedActivity) {
        super.onAttach(attachedActivity);

        // Preferences are set here because onCreate uses them, and onAttach always runs before
        // onCreate.
        this.malfunctionDao = new EldMalfunctionProvider(attachedActivity);
        this.preferences = getUserPrefs();
        this.contentResolver = getAppContext().getContentResolver();

        // The instance survives configuration changes, so fields set in onCreate keep their values
        // while onAttach runs again for the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        assetId = getArguments().getLong("asset_id");
        isMalfunction = getArguments().getBoolean("is_malfunction");

        if (!isMalfunction)	{
            // Viewing the diagnostics list resets the unread alert flag. The malfunction list
            // leaves it as it is.
            new MalfunctionNotifier().setUnreadAlert(preferences, false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(LayoutIds.dialog_malfunction_clear_list, null);

        // The loader id doubles as the list kind: onCreateLoader builds the malfunction query for
        // 1 and the diagnostic query for 2.
        loaderId = isMalfunction ? 1 : 2;
        // Starts with no cursor until onLoadFinished supplies one.
        adapter = new MalfunctionListAdapter(this, getActivity(), null);

        emptyView = (TextView) contentView.findViewById(android.R.id.empty);

        listView = (ListView) contentView.findViewById(ViewIds.list);
        listView.setAdapter(adapter);
        // initLoader reuses an existing loader with this id, so a rebuilt dialog on a retained
        // fragment is not forced to requery.
        getLoaderManager().initLoader(loaderId, null, this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ResStyles.AppTheme_Dialog_Large);
        builder.setTitle(isMalfunction ? "Malfunctions" : "Data Diagnostics")
                .setView(contentView)
                .setNegativeButton(android.R.string.cancel, null);

        if (!isMalfunction)	{
            // The null listener here is replaced in onStart.
            builder.setNeutralButton("Clear All", null);
        }

        return builder.create();
    }

    // The clear all cancels the dialog unless we do the following
    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // super.onStart shows the dialog, so the buttons can be fetched only after that call.
            Button withNeutralButton = d.getButton(DialogInterface.BUTTON_NEUTRAL);
            withNeutralButton.setOnClickListener(new ClearAllClickListener(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watches only the exact table URI, with descendants off. It is paired with onPause, so no
        // reloads are requested while the dialog is in the background.
        contentResolver.registerContentObserver(EldMalfunctionTable.contentUri, false, changeObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        contentResolver.unregisterContentObserver(changeObserver);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        updateList(loader, data);
    }

    public void updateList(Loader<Cursor> loader, Cursor data) {
        adapter.changeCursor(data);
        // The empty view shows only when the cursor has no rows.
        emptyView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);

        // An empty result closes the dialog, and through onDismiss the host activity, including on
        // the first load. Clearing the last row therefore ends the screen.
        if (adapter.isEmpty()) {
            cancelNotification();
            getDialog().dismiss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        CursorLoader cursorLoader = null;

        // Ids other than 1 and 2 return a null loader.
        switch (loaderId) {
            case 1:
                // The malfunction query has no user or asset filter. It takes every listed
                // malfunction type that is still open and not marked for deletion.
                String[] malSelect = { "event_type in ('" + EventType.MalPower + "','" + EventType.MalSync + "','" +
                        EventType.MalTime + "','" + EventType.MalPos + "','" + EventType.MalRecord + "','" + EventType.MalTransfer + "','" +
                        EventType.MalOther + "')", "rest_state!=?", "end_timestamp IS NULL"};

                String[] malSelectArgs = new String[] { RestState.DELETING.name() };
                // Sorted newest first, as is the diagnostic list.
                cursorLoader = new CursorLoader(getAppContext(), EldMalfunctionTable.contentUri,
                        null, TextUtils.join(" and ", malSelect), malSelectArgs, "begin_timestamp DESC");

                break;
            case 2:
                // Diagnostics are limited to this asset and to the current user, except
                // unidentified-driver diagnostics, which show for any user.
                String[] diagSelect = { "event_type in ('" + EventType.DiagPower + "','" + EventType.DiagSync + "','" +
                        EventType.DiagMissing + "','" + EventType.DiagTransfer + "','" + EventType.DiagUnidentified + "','" + EventType.DiagOther + "')",
                        "(user_id==? OR event_type=='" + EventType.DiagUnidentified + "')", "asset_id==?",
                        "rest_state!=?", "end_timestamp IS NULL"};

                // Argument order must follow the placeholders: user id, then asset id, then the
                // excluded rest state.
                String[] diagSelectArgs = new String[] { String.valueOf(getUserId()), String.valueOf(assetId), RestState.DELETING.name() };
                cursorLoader = new CursorLoader(getAppContext(), EldMalfunctionTable.contentUri,
                        null, TextUtils.join(" and ", diagSelect), diagSelectArgs, "begin_timestamp DESC");

                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // changeCursor also closes the old cursor, so the adapter keeps nothing from the reset
        // loader.
        adapter.changeCursor(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the malfunction back under the same key ClearMalfunctionClickListener
                    // put in the dialog arguments.
                    EldMalfunction malfunction = (EldMalfunction) data.getSerializableExtra("malfunction_to_clear");
                    MalfunctionClearEvent clearEvent = new MalfunctionClearEvent(getAccount(), VbusMonitor.getLatestData(), malfunction);
                    clearEvent.createHistory();
                }

                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a confirmation clears anything. Any other result leaves the rows
                    // unchanged.
                    clearAllItems();
                }

                break;
        }
    }

    private void clearAllItems() {
        // CursorAdapter.getItem moves the shared cursor to row i and returns it, so each pass
        // reads that row before writing its own clear event.
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);

            EldMalfunction malfunction = malfunctionDao.readMalfunction(c);
            MalfunctionClearEvent clearEvent = new MalfunctionClearEvent(getAccount(), VbusMonitor.getLatestData(), malfunction);
            clearEvent.createHistory();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal finishes the host activity. The null check covers a fragment that is
        // already detached.
        if (getActivity() != null) getActivity().finish();
    }

    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each list kind cancels its own notification id.
        nm.cancel(isMalfunction ? 13387 : 13381);
    }
}
