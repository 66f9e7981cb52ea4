/*
 * Shows the account's assets with name and last report time, backed by a CursorLoader on the asset
 * table. The loader is restarted whenever the sort, the name filter or the data-date preferences
 * change. Sort column and direction live in a private preference file: they are read in
 * onCreateView and written in onPause. While the fragment is resumed, a Handler timer requests an
 * incremental asset sync every update interval, and a local broadcast receiver toggles the loading
 * indicator around sync runs. Tapping a row deserializes its last fact and opens the map centered
 * there, or shows a prompt when the row has no fact.
 */
package com.solnonia.hvat.asset.lastreport;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.solnonia.hvat.asset.map.AssetMapActivity;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.model.impl.Fact;
import com.solnonia.vtlib.provider.AssetTable;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountListFragment;
import com.solnonia.vtlib.util.SerializationUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class LastReportFragment extends AccountListFragment implements
        LoaderManager.LoaderCallbacks, Handler.Callback, TextWatcher, View.OnClickListener {

    /**
     * Every message, whatever its code, is delivered to handleMessage, which drives the periodic
     * sync.
     */
    private Handler handler = new Handler(this);
    private BroadcastReceiver syncReceiver = new ReportSyncReceiver(this);
    /**
     * Package-visible so ReportSyncReceiver can refresh the data request label after a sync.
     */
    TextView selectedDateText;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences defaultPrefs;
    private LastReportAdapter adapter;
    private TextView emptyText;
    /**
     * Holds "name" or "last_report", and sortDir holds "ASC" or "DESC". Both are concatenated
     * directly into the loader's sort order.
     */
    private String sortColumn;
    private String sortDir;
    private Button nameArrow;
    private Button lastReportArrow;
    private EditText filterText;
    /**
     * Null means no name condition. Set by onTextChanged.
     */
    private String filter;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefsChangeListener(this);
    /**
     * Package-visible so PrefsChangeListener can request syncs through it.
     */
    SyncRequester syncAdapter;
    /**
     * Captured in onCreateOptionsMenu and null until then; showLoading and hideLoading tolerate
     * the null.
     */
    private Menu menu;

    public static LastReportFragment newInstance() {

        Bundle args = new Bundle();

        LastReportFragment fragment = new LastReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                LayoutIds.fragment_asset,
                container,
                false);

        // Restore user preferences.
        prefs = getAppContext()
                .getSharedPreferences("com.solnonia.hvat.asset.lastreport.LAST_REPORT_PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // These defaults show the newest report first when nothing has been saved yet.
        sortDir = prefs.getString("com.solnonia.hvat.asset.lastreport.SORT_DIR", "DESC");
        sortColumn = prefs.getString("com.solnonia.hvat.asset.lastreport.SORT_COLUMN", "last_report");

        selectedDateText = (TextView) view.findViewById(ViewIds.tvSelectedDate);
        emptyText = (TextView) view.findViewById(android.R.id.empty);
        filterText = (EditText) view.findViewById(ViewIds.lastReportFilterText);
        View name = view.findViewById(ViewIds.header_name);
        View lastReport = view.findViewById(ViewIds.header_last_report);
        nameArrow = (Button) view.findViewById(ViewIds.btnNameArrow);
        lastReportArrow = (Button) view.findViewById(ViewIds.btnLastReportArrow);

        name.setOnClickListener(this);
        lastReport.setOnClickListener(this);
        nameArrow.setOnClickListener(this);
        lastReportArrow.setOnClickListener(this);

        // Must run after both sort fields are read, because it reads them.
        updateSortArrows();

        // Starts with no cursor; the loader supplies one through onLoadFinished.
        adapter = new LastReportAdapter(this, getActivity(), null);
        setListAdapter(adapter);
        setHasOptionsMenu(true);

        syncAdapter = SyncRequester.getInstance(getAppContext());
        // This sync is requested on every view creation, separately from the periodic timer
        // started in onResume.
        syncAdapter.requestAssetSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());

        // Loader id 0 is the only id onCreateLoader handles; any other id yields a null loader.
        getLoaderManager().initLoader(0, null, this);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Unregistered in onDestroyView, so data-date changes restart the query for as long as the
        // view exists, including while the fragment is paused.
        defaultPrefs.registerOnSharedPreferenceChangeListener(prefsListener);

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // The sync receiver is unregistered while paused, so broadcasts sent then are missed.
        // Asking the requester directly brings the indicator back in line.
        refreshLoadingState();

        // Removed again in onPause, so typing restarts the loader only while the fragment is
        // resumed.
        filterText.addTextChangedListener(this);

        IntentFilter syncStartedFilter = new IntentFilter();
        syncStartedFilter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING");
        syncStartedFilter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED");
        syncStartedFilter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, syncStartedFilter);

        // Starts the repeating sync timer that onPause cancels.
        scheduleUpdate();
    }

    @Override
    public void onPause() {

        super.onPause();

        filterText.removeTextChangedListener(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);

        prefs = getActivity().getSharedPreferences("com.solnonia.hvat.asset.lastreport.LAST_REPORT_PREFS", Context.MODE_PRIVATE);
        // Saving the sort here lets the next onCreateView restore it.
        prefsEditor.putString("com.solnonia.hvat.asset.lastreport.SORT_DIR", sortDir);
        prefsEditor.putString("com.solnonia.hvat.asset.lastreport.SORT_COLUMN",
                sortColumn);
        prefsEditor.commit();

        // Clears the pending timer message so no sync is requested while paused.
        cancelUpdateTimer();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        defaultPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public void onClick(View v) {

        // Header labels and arrow buttons share this listener. Any other id leaves the column as
        // "name".
        int id = v.getId();
        String column = "name";

        if (id != ViewIds.header_name && id != ViewIds.btnNameArrow) {
            if (id == ViewIds.header_last_report || id == ViewIds.btnLastReportArrow) {
                column = "last_report";
            }
        } else {
            column = "name";
        }

        // Tapping the current sort column flips its direction, and a different column starts
        // ascending. For example, from last_report DESC, tapping name gives name ASC, and tapping
        // name again gives name DESC.
        sortDir = column.equals(sortColumn) ? flipSortDirection(sortDir) : "ASC";
        sortColumn = column;
        updateSortArrows();
        // A restart, rather than init, makes onCreateLoader run again with the new sort order.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        // The tag was set by LastReportAdapter.bindView, which also copied the last_fact blob into
        // the holder.
        ReportViewHolder holder = (ReportViewHolder) v.getTag();
        Fact f = (Fact) SerializationUtils.deserialize(holder.lastFact);

        if (f != null) {

            LatLng latLng = f.getLatLng();

            // Coordinates are narrowed to float for the map center extras.
            Intent i = new Intent(getActivity(), AssetMapActivity.class);
            i
                    .putExtra("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LAT", (float) latLng.latitude)
                    .putExtra("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LNG", (float) latLng.longitude);

            startActivity(i);
        } else {

            // Without a fact there is no position to center on, so the prompt lets the user open
            // the map without a center or dismiss it.
            new MapPromptDialog().show(getFragmentManager(), "dialog");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Stored so showLoading and hideLoading can later swap the refresh item's action view.
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        if (item.getItemId() == ViewIds.menu_refresh) {

            // The spinner appears at once instead of waiting for the STARTING broadcast.
            showLoading();
            syncAdapter.requestAssetSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void scheduleUpdate() {

        // Removing pending messages first keeps repeated onResume calls from stacking two timers.
        // The preference is treated as seconds, so 60 becomes a 60000 ms delay.
        handler.removeMessages(0);
        long interval = getUserPreferences().getApplicationUpdateInterval() * 1000;
        handler.sendEmptyMessageDelayed(0, interval);
    }

    private void cancelUpdateTimer() {

        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    private void refreshLoadingState() {

        // The requester's own flag decides the indicator, independent of any broadcast.
        if (syncAdapter.isAssetSyncRequested(getAccount())) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    final void showLoading() {

        // The empty-list text doubles as the status line, and the refresh item, when present,
        // shows an indeterminate progress view.
        emptyText.setText(ResourceIds.asset_loading_assets);
        MenuItem item = null;

        if (menu != null) {
            item = menu.findItem(ViewIds.menu_refresh);
        }

        if (item != null) {
            item.setActionView(LayoutIds.actionbar_indeterminate_progress);
        }
    }

    final void hideLoading() {

        // Restores the no-assets text and clears the refresh item's progress view.
        emptyText.setText(ResourceIds.asset_no_assets);
        MenuItem item = null;

        if (menu != null) {
            item = menu.findItem(ViewIds.menu_refresh);
        }

        if (item != null) {
            item.setActionView(null);
        }
    }

    private void updateSortArrows() {

        // Both arrows are reset to neutral first, so only the active sort column shows a
        // direction.
        nameArrow.setBackgroundResource(DrawableIds.sorting_arrow_icon);
        lastReportArrow.setBackgroundResource(DrawableIds.sorting_arrow_icon);

        int iconId = sortDir.equals("ASC") ? DrawableIds.sorting_arrow_asc
                : DrawableIds.sorting_arrow_desc;

        if (sortColumn.equals("name")) {
            nameArrow.setBackgroundResource(iconId);
        } else if (sortColumn.equals("last_report")) {
            lastReportArrow.setBackgroundResource(iconId);
        }
    }

    private String flipSortDirection(String sortDirection) {

        // Any value other than "ASC" flips to "ASC".
        return sortDirection.equals("ASC") ? "DESC" : "ASC";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Empty input resets the filter to null, so onCreateLoader adds no name condition.
        filter = !TextUtils.isEmpty(s.toString()) ? s.toString() : null;
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean handleMessage(Message msg) {

        // Each delivery requests a sync and posts the next message, which forms a repeating timer
        // until cancelUpdateTimer runs. The interval is read again on every tick, so a changed
        // preference takes effect at the next one.
        syncAdapter.requestAssetSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
        long interval = getUserPreferences().getApplicationUpdateInterval() * 1000;
        handler.sendEmptyMessageDelayed(0, interval);
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {

        CursorLoader cursorLoader;
        List<String> whereParts = new ArrayList<String>();
        List<String> whereArgs = new ArrayList<String>();

        switch (id) {
            case 0:

                // The column order matters because LastReportAdapter reads columns 1, 2 and 3 by
                // index.
                String[] projection = {"_id", "name", "last_report",
                        "last_fact"};

                if (filter != null) {

                    whereParts.add("name like ?");
                    // Prefix match bound as an argument: typing "tr" gives "tr%", which matches
                    // names starting with "tr".
                    whereArgs.add(filter + "%");
                }

                // With a fixed data date, only assets reporting from that midnight up to the
                // next are shown. The start is inclusive and the end exclusive, so a report
                // exactly at the next midnight belongs to the following day.
                if (!getUserPreferences().useDataDateCurrentDay()) {

                    // Midnight at the start of the data date's day, so a data date of 15:30 gives
                    // that day's 00:00 through the next day's 00:00.
                    DateTime start = getUserPreferences().getDataDate().toDateMidnight().toDateTime();
                    DateTime end = start.plusDays(1);

                    whereParts.add("last_report>=?");
                    whereArgs.add(String.valueOf(start.getMillis()));
                    whereParts.add("last_report<?");
                    whereArgs.add(String.valueOf(end.getMillis()));
                }

                // All conditions must hold, joined with "and", and each ? is matched in order by
                // the values array.
                String where = TextUtils.join(" and ", whereParts);
                String[] values = whereArgs.toArray(new String[whereArgs.size()]);

                // The sort order reads, for example, "last_report COLLATE NOCASE DESC".
                cursorLoader = new CursorLoader(getActivity(), AssetTable.assetUri,
                        projection, where, values,
                        sortColumn + " COLLATE NOCASE " + sortDir);
                break;
            default:
                cursorLoader = null;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        // The cast is needed because the callbacks are declared with raw types.
        showCursor(loader, (Cursor) data);
    }

    public void showCursor(Loader<Cursor> cursorLoader, Cursor cursor) {

        // changeCursor also closes the cursor it replaces.
        adapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {

        // Releases the adapter's reference when the loader's data is no longer valid.
        adapter.changeCursor(null);
    }
}
