/*
 * Shows asset events as a sortable, filterable list loaded from a content provider through loader
 * 0. Sort column and direction are read from private preferences when the view is built and are
 * written back on pause. Header taps and filter text restart the loader, and onCreateLoader builds
 * the date-range query from the current state. While resumed, a Handler loop requests an
 * incremental sync every update interval. The sync receiver and preference listener switch the
 * empty text between loading and no alerts.
 */
package com.solnonia.hvat.alerts;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.solnonia.hvat.asset.map.AssetMapActivity;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.provider.AssetEventTable;
import com.solnonia.vtlib.provider.dao.AssetEventProvider;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountListFragment;

import org.joda.time.DateTime;

/**
 * This Fragment is used to display alerts
 */

public class AlertFragment extends AccountListFragment implements
        LoaderManager.LoaderCallbacks, Handler.Callback, TextWatcher, View.OnClickListener {

    private AlertCursorAdapter cursorAdapter;
    /**
     * Message 0 is the refresh tick; handleMessage runs it and queues the next one.
     */
    private Handler handler = new Handler(this);
    SyncRequester syncAdapter;
    private Menu menu;
    private TextView emptyView;
    AssetEventProvider dataProvider;
    TextView selectedDateView;
    /**
     * Null when the filter box is empty; otherwise the text used as an asset-name prefix.
     */
    private String filterQuery;
    private EditText filterText;
    private SharedPreferences preferences;
    /**
     * Holds "ASC" or "DESC"; it is appended straight into the sort order.
     */
    private String sortDirection;
    /**
     * One of the column names set in onClick, or the saved value, which defaults to "date".
     */
    private String sortColumn;
    private View assetArrow;
    private View dateArrow;
    private View zoneArrow;
    private View directionArrow;
    private BroadcastReceiver syncReceiver = new SyncStatusReceiver(this);
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);

    public static AlertFragment newInstance() {
        Bundle args = new Bundle();
        AlertFragment fragment = new AlertFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.alert_fragment, container, false);
        final SharedPreferences alertPreferences = getActivity().getSharedPreferences(
                "com.solnonia.hvat.alerts.ALERT_PREFS", Context.MODE_PRIVATE);

        // With no saved state the list starts newest-first by date.
        sortDirection = alertPreferences.getString(
                "com.solnonia.hvat.alerts.SORT_DIRECTION", "DESC");
        sortColumn = alertPreferences.getString(
                "com.solnonia.hvat.alerts.SORT_COLUMN", "date");

        emptyView = (TextView) rootView.findViewById(android.R.id.empty);

        filterText = (EditText) rootView.findViewById(ViewIds.alertFilterText);

        View assetHeader = rootView.findViewById(ViewIds.alert_asset);
        View dateHeader = rootView.findViewById(ViewIds.alert_date);
        View zoneHeader = rootView.findViewById(ViewIds.alert_zone);
        View directionHeader = rootView.findViewById(ViewIds.alert_direction);

        assetArrow = rootView.findViewById(ViewIds.btnAssetArrow);
        dateArrow = rootView.findViewById(ViewIds.btnDateArrow);
        zoneArrow = rootView.findViewById(ViewIds.btnZoneArrow);
        directionArrow = rootView.findViewById(ViewIds.btnDirectionArrow);

        assetHeader.setOnClickListener(this);
        dateHeader.setOnClickListener(this);
        zoneHeader.setOnClickListener(this);
        directionHeader.setOnClickListener(this);

        assetArrow.setOnClickListener(this);
        dateArrow.setOnClickListener(this);
        zoneArrow.setOnClickListener(this);
        directionArrow.setOnClickListener(this);

        selectedDateView = (TextView) rootView.findViewById(ViewIds.tvSelectedDate);

        // The arrow views must be found before this call, since it sets their backgrounds.
        updateSortArrows();

        // Starts with no cursor; loader 0 supplies one through onLoadFinished.
        cursorAdapter = new AlertCursorAdapter(this, getActivity(), null);
        setListAdapter(cursorAdapter);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        setHasOptionsMenu(true);

        syncAdapter = SyncRequester.getInstance(getActivity());
        syncAdapter.requestAssetEventSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());

        // Set before rows can bind, because bindView converts each cursor row through
        // dataProvider.
        dataProvider = new AssetEventProvider(getActivity());
        getLoaderManager().initLoader(0, null, this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relies on syncAdapter from onCreateView, which runs before onResume.
        refreshEmptyState();

        // Added here and removed in onPause, so typing only restarts the loader while the fragment
        // is resumed.
        filterText.addTextChangedListener(this);

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING");
        intentFilter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED");
        intentFilter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED");

        // The receiver only gets sync broadcasts while resumed; state changes while paused are
        // picked up by refreshEmptyState.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, intentFilter);

        scheduleRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();

        filterText.removeTextChangedListener(this);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);

        SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                "com.solnonia.hvat.alerts.ALERT_PREFS", Context.MODE_PRIVATE).edit();

        editor.putString("com.solnonia.hvat.alerts.SORT_DIRECTION", sortDirection);
        editor.putString("com.solnonia.hvat.alerts.SORT_COLUMN", sortColumn);

        // commit writes synchronously, so the sort state is on disk before pausing finishes.
        editor.commit();

        // Stops the refresh loop started by scheduleRefresh in onResume.
        cancelRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onClick(View v) {

        String newColumn;

        int id = v.getId();

        if ((id == ViewIds.alert_asset) || (id == ViewIds.btnAssetArrow)) {
            newColumn = "asset_name";
        }
        else if ((id == ViewIds.alert_date) || (id == ViewIds.btnDateArrow)) {
            newColumn = "date";
        }
        else if ((id == ViewIds.alert_zone) || (id == ViewIds.btnZoneArrow)) {
            newColumn = "zone_name";
        }
        else if ((id == ViewIds.alert_direction) || (id == ViewIds.btnDirectionArrow)) {
            newColumn = "zone_dir";
        }
        else {
            // Any other view id falls back to sorting by asset name.
            newColumn = "asset_name";
        }

        // Tapping the current column flips its direction, and a new column starts ascending. For
        // example, date DESC, then a tap on date gives date ASC, then a tap on zone gives
        // zone_name ASC.
        sortDirection = (newColumn.equals(sortColumn)) ? toggleSortDirection(sortDirection) : "ASC";
        sortColumn = newColumn;

        updateSortArrows();

        // Restarting makes onCreateLoader rebuild the query with the new sort order.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Relies on the holder that AlertCursorAdapter.bindView set as the row's tag.
        AlertViewHolder holder = (AlertViewHolder) v.getTag();
        LatLng geoPoint = holder.getEvent().getLatLng();

        Intent homeIntent = new Intent(getActivity(), AssetMapActivity.class);

        // Coordinates are narrowed from double to float for the map extras.
        homeIntent.putExtra("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LAT", (float) geoPoint.latitude).putExtra(
                "com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LNG", (float) geoPoint.longitude).putExtra(
                "com.solnonia.HVAT.Alerts.AlertActivity.HasAlertLoc", true);

        startActivity(homeIntent);
    }

    /**
     * ACTION BAR
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so showLoading and showNoAlerts can change the refresh item; it stays null until
        // the menu is created, which both check.
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == ViewIds.menu_refresh) {
            // Shows loading at once; the sync receiver switches back to no alerts when the sync
            // completes or is cancelled.
            showLoading();
            syncAdapter.requestAssetEventSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * REFRESH
     */

    final void scheduleRefresh() {

        // Dropping any pending tick keeps a single tick queued, and a changed interval restarts
        // the wait from now.
        handler.removeMessages(0);

        // The interval times 1000 is the delay in milliseconds; 60 gives 60000.
        long delayMillis = getUserPreferences().getApplicationUpdateInterval() * 1000;

        handler.sendEmptyMessageDelayed(0, delayMillis);
    }

    private void cancelRefresh() {
        // A null token removes every pending message and callback on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    final void showLoading() {
        emptyView.setText(ResourceIds.alert_loading_alerts);

        MenuItem refreshMenuItem = (menu != null) ? menu.findItem(ViewIds.menu_refresh) : null;

        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(LayoutIds.actionbar_indeterminate_progress);
        }
    }

    private void refreshEmptyState() {

        // A pending asset-event sync request for the account means data may still arrive, so
        // loading is shown instead of no alerts.
        if (syncAdapter.isAssetEventSyncRequested(getAccount())) {
            showLoading();
        }
        else {
            showNoAlerts();
        }
    }

    final void showNoAlerts() {

        emptyView.setText(ResourceIds.alert_no_alerts);

        MenuItem refreshMenuItem = (menu != null) ? menu.findItem(ViewIds.menu_refresh) : null;
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
    }

    private void updateSortArrows() {

        assetArrow.setBackgroundResource(DrawableIds.sorting_arrow_icon);
        dateArrow.setBackgroundResource(DrawableIds.sorting_arrow_icon);
        zoneArrow.setBackgroundResource(DrawableIds.sorting_arrow_icon);
        directionArrow.setBackgroundResource(DrawableIds.sorting_arrow_icon);

        // Every arrow is reset to the neutral icon first, then only the sorted column's arrow
        // shows the direction. Any column other than the first three lands on the direction arrow.
        int resId = (sortDirection.equals("ASC")) ? DrawableIds.sorting_arrow_asc : DrawableIds.sorting_arrow_desc;

        if (sortColumn.equals("asset_name")) {
            assetArrow.setBackgroundResource(resId);
        }
        else if (sortColumn.equals("date")) {
            dateArrow.setBackgroundResource(resId);
        }
        else if (sortColumn.equals("zone_name")) {
            zoneArrow.setBackgroundResource(resId);
        }
        else {
            directionArrow.setBackgroundResource(resId);
        }
    }

    private String toggleSortDirection(String sortDirection) {
        return (sortDirection.equals("ASC")) ? "DESC" : "ASC";
    }

    /**
     * Each tick requests an asset-event sync and reschedules itself, so the loop runs until
     * cancelRefresh.
     */
    @Override
    public boolean handleMessage(Message msg) {
        syncAdapter.requestAssetEventSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
        long delayMillis = getUserPreferences().getApplicationUpdateInterval() * 1000;
        // The interval is read on each tick, so a changed preference also affects the next delay.
        handler.sendEmptyMessageDelayed(0, delayMillis);
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text becomes null, which leaves the asset-name clause out of the query.
        filterQuery = !TextUtils.isEmpty(s.toString()) ? s.toString() : null;
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // This is where we filter out all the Asset Events that are out of range
        DateTime start;
        DateTime end;

        // Current-day mode covers seven days ending at the next midnight. On day D the window is
        // D-6 00:00 up to D+1 00:00. Otherwise only the chosen data date is covered.
        if (getUserPreferences().useDataDateCurrentDay()) {
            end = DateTime.now().toDateMidnight().toDateTime().plusDays(1);
            start = end.minusDays(7);
        }
        else {
            end = getUserPreferences().getDataDate().toDateMidnight().toDateTime().plusDays(1);
            start = end.minusDays(1);
        }

        Long startMillis = start.getMillis();
        Long endMillis = end.getMillis();

        // The start bound is inclusive and the end bound is exclusive.
        String selection = startMillis + "<=date and date<" + endMillis;

        CursorLoader loader = null;

        switch (id) {
            case 0:

                String[] selectionArgs = null;

                if (filterQuery != null) {
                    selection += " and asset_name like ?";
                    // The text is bound as a parameter with a trailing %, so it matches names that
                    // start with it; a % or _ typed in the box still acts as a LIKE wildcard.
                    selectionArgs = new String[] {filterQuery + "%"};
                }
                // The order clause is, for example, "date COLLATE NOCASE DESC", with case ignored
                // when comparing text columns.
                loader = new CursorLoader(getAppContext(), AssetEventTable.contentUri, null,
                        selection, selectionArgs, sortColumn + " COLLATE NOCASE " + sortDirection);
                break;
            default:
                // Any id other than 0 returns a null loader.
                break;
        }

        return loader;
    }

    public void showCursor(Loader<Cursor> loader, Cursor cursor) {
        // CursorAdapter.changeCursor closes the previous cursor.
        this.cursorAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        showCursor(loader, (Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Dropping the cursor stops the adapter from using data the loader is about to release.
        this.cursorAdapter.changeCursor(null);
    }

}
