/*
 * Screen for recording driving trips and listing the 50 most recent ones. The start and stop
 * buttons lead to startRecording and stopRecording, which save the current Mileage through
 * mileageStore and log start and stop facts through the bound MileageRecordingService. Stopping
 * first goes through a confirmation dialog, whose result arrives in onActivityResult. A
 * CursorLoader feeds the trip list via MileageCursorAdapter, and a Handler ticks the elapsed-time
 * display every 500 ms while recording. Between onResume and onPause, sync broadcasts switch the
 * list label and the refresh action between syncing and idle.
 */
package com.solnonia.hvat.mileage;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.model.impl.Mileage;
import com.solnonia.vtlib.provider.dao.MileageDao;
import com.solnonia.vtlib.provider.MileageTable;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountFragment;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class MileageFragment extends AccountFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        Handler.Callback {

    /**
     * Handler on the creating thread, with this fragment as its callback. Message what 0 is the
     * 500 ms elapsed-time tick; what 1 is the periodic update at the user's interval.
     */
    private Handler handler = new Handler(this);

    // UI elements.
    private Button startButton;
    private Button stopButton;
    private TextView elapsedTimeView;
    private TextView tripStartView;
    private Menu mMenu;

    private SyncRequester syncAdapter;
    
    /**
     * Registered in onResume and unregistered in onPause, so sync changes reach the views only
     * while the fragment is resumed.
     */
    private BroadcastReceiver syncReceiver = new SyncStatusReceiver(
            MileageFragment.this);
    
    // Sqlite List
    TextView noTripsView;
    /**
     * Package-private, like noTripsView above, so MileageCursorAdapter and SyncStatusReceiver can
     * reach these views directly.
     */
    TextView selectedDateView;

    private MileageCursorAdapter tripAdapter;

    /**
     * Trip shown by the header and the timer. onCreateView makes it non-null, so later callbacks
     * use it without checks.
     */
    private Mileage currentMileage;

    /**
     * Set and cleared only by RecordingServiceConnection; it stays null until the bind from
     * onStart connects.
     */
    MileageRecordingService recordingService;
    /**
     * True from a bindService call until unbindRecordingService; it keeps the connection from
     * being unbound twice.
     */
    private boolean serviceBound;

    MileageDao mileageStore;

    public static MileageFragment newInstance() {
        Bundle args = new Bundle();

        MileageFragment frag = new MileageFragment();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.mileage_fragment, container, false);

        startButton = (Button) view.findViewById(ViewIds.mileageStartButton);
        startButton.getBackground().setColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY);
        startButton.setOnClickListener(startListener);
        stopButton = (Button) view.findViewById(ViewIds.mileageStopButton);
        stopButton.getBackground().setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
        stopButton.setOnClickListener(stopListener);

        tripStartView = (TextView) view.findViewById(ViewIds.mileage_recording_trip_start_time);

        elapsedTimeView = (TextView) view.findViewById(ViewIds.mileageElapsedTimeTv);

        ListView listView = (ListView) view.findViewById(ViewIds.sqliteListView);
        noTripsView = (TextView) view.findViewById(ViewIds.mileage_recording_no_past_sqlite_trips);
        selectedDateView = (TextView) view.findViewById(ViewIds.tvSelectedDate);

        syncAdapter = SyncRequester.getInstance(getActivity());
        // Requests an incremental mileage sync each time the view is created.
        syncAdapter.requestMileageSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());

        tripAdapter = new MileageCursorAdapter(this, getActivity(), null);
        // Attach cursor adapter to the ListView
        listView.setAdapter(tripAdapter);

        // Loader id 0 is the only id onCreateLoader builds a loader for.
        getLoaderManager().initLoader(0, null, this);

        setHasOptionsMenu(true);

        mileageStore = new MileageDao(getActivity());
        currentMileage = mileageStore.getLatest();
        if (currentMileage == null)
            currentMileage = new Mileage();

        // The buttons reflect whether the latest saved trip is still recording, for example when
        // the screen is reopened mid-trip.
        if (currentMileage.isRecording())
            showRecordingButtons();
        else
            showStoppedButtons();

        updateElapsedTime();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        bindRecordingService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer resumes only for a trip that is still recording; onPause stopped it.
        if (currentMileage.isRecording())
            startElapsedTimer();

        scheduleUpdates();

        IntentFilter filters = new IntentFilter();
        filters.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING");
        filters.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED");
        filters.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, filters);

        // Sets the initial state, since a sync may have started while no receiver was registered.
        refreshSyncState();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopElapsedTimer();
        cancelUpdates();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
        
    }

    @Override
    public void onStop() {
        super.onStop();
        if (serviceBound)
            unbindRecordingService();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so showSyncing and showSyncIdle can swap the refresh item's action view; it is null
        // until this runs.
        mMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == ViewIds.menu_refresh) {
            // Shows the spinner before the request; SyncStatusReceiver resets it when the sync
            // completes or is cancelled.
            showSyncing();
            syncAdapter.requestMileageSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Sqlite List Section
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle savedInstanceState) {
        CursorLoader cursorLoader = null;
        switch (id) {
        case 0:
            cursorLoader = new CursorLoader(getActivity(),
                    MileageTable.contentUri, null, null, null, "start_time DESC limit 50");
            break;
        default:
            break;
        }
        // Null for any id other than 0.
        return cursorLoader;
    }

    public void showTrips(Loader<Cursor> loader, Cursor data) {
        tripAdapter.changeCursor(data);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        showTrips(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the old cursor so the adapter holds none after the loader resets.
        tripAdapter.changeCursor(null);
    }

    private void showRecordingButtons() {
        startButton.setEnabled(false);
        stopButton.setEnabled(true);
    }

    private void showStoppedButtons() {
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
    }

    final void updateElapsedTime() {
        // While recording, measures from start to now: a start of 10:00:00 and a now of 10:12:30
        // give 12 min 30 s. Otherwise it measures from start to stop time.
        Duration d = currentMileage.isRecording() ? new Duration(currentMileage.getStartTime(),
                DateTime.now()) : new Duration(currentMileage.getStartTime(),
                currentMileage.getStopTime());
        elapsedTimeView.setText(TimeUtil.formatDuration(d));
        tripStartView.setText(TimeUtil.formatShortDateTimeSeconds(currentMileage.getStartTime()));
    }

    private void startElapsedTimer() {
        // Clearing first keeps a single pending tick, so a second call does not double the rate.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 500);
        showRecordingButtons();
    }

    private void stopElapsedTimer() {
        // Removes every pending message, including the what 1 update, so those ticks resume only
        // at the next scheduleUpdates in onResume.
        handler.removeCallbacksAndMessages(null);
        showStoppedButtons();
    }

    private void scheduleUpdates() {
        handler.removeMessages(1);

        // The interval is taken as seconds: 60 gives a 60000 ms delay.
        long delayMs = getUserPreferences().getApplicationUpdateInterval() * 1000;
        handler.sendEmptyMessageDelayed(1, delayMs);
    }

    private void cancelUpdates() {
        // Also clears the elapsed-time ticks.
        handler.removeCallbacksAndMessages(null);
    }

    private void refreshSyncState() {
        // Only a pending full sync counts as syncing here.
        if (syncAdapter.isFullSyncRequested(getAccount()))
            showSyncing();
        else
            showSyncIdle();
    }

    final void showSyncing() {
        noTripsView.setText(ResourceIds.mileage_loading_trips);

        // The menu may not exist yet, and findItem returns null when the menu has no refresh item.
        MenuItem item = mMenu == null ? null : mMenu.findItem(ViewIds.menu_refresh);
        if (item != null)
            item.setActionView(LayoutIds.actionbar_indeterminate_progress);
    }

    final void showSyncIdle() {
        noTripsView.setText(ResourceIds.mileage_no_trips);

        MenuItem item = mMenu == null ? null : mMenu.findItem(ViewIds.menu_refresh);
        if (item != null)
            item.setActionView(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // Redraws, then queues the next tick; the loop ends only when the messages are
            // removed.
            updateElapsedTime();
            handler.sendEmptyMessageDelayed(0, 500);
            break;

        case 1:
            // The interval is read again on every tick, so a changed preference applies from the
            // next one. This case only reschedules itself.
            long delayMs = getUserPreferences().getApplicationUpdateInterval() * 1000;
            handler.sendEmptyMessageDelayed(1, delayMs);
            break;

        default:
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the code StopClickListener sets on the confirmation dialog. Any other
        // result leaves the trip running.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            stopRecording();
            updateElapsedTime();
        }
    }

    final void startRecording() {
        DateTime now = DateTime.now();
        // Each start makes a new record. The millis tag set below is also written by logStart and
        // logStop, so their facts match this trip.
        currentMileage = new Mileage();
        currentMileage.setIsRecording(true);
        currentMileage.setStartTime(now);

        // Tag the record with its start time in millis.
        currentMileage.setTag(String.valueOf(now.getMillis()));
        // Saved before the service is started and logged.
        mileageStore.insert2(currentMileage);

        startElapsedTimer();
        // Start background service.
        getActivity().startService(new Intent(getActivity(), MileageRecordingService.class));
        // Requires recordingService, which the connection from onStart's bind has set by this
        // point.
        recordingService.logStart(currentMileage);
        bindRecordingService();
    }

    private void stopRecording() {
        // The stop time is set in memory, written with update2, then logged; logStop reads this
        // same stop time.
        currentMileage.setIsRecording(false);
        currentMileage.setStopTime(DateTime.now());
        mileageStore.update2(currentMileage);

        recordingService.logStop(currentMileage);
        // Stop background service.
        getActivity().stopService(new Intent(getActivity(), MileageRecordingService.class));
        stopElapsedTimer();
    }

    private View.OnClickListener startListener = new StartClickListener(MileageFragment.this);

    private View.OnClickListener stopListener = new StopClickListener(
            MileageFragment.this);

    private ServiceConnection serviceConnection = new RecordingServiceConnection(
            MileageFragment.this);

    void bindRecordingService() {
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        getActivity().bindService(new Intent(getActivity(), MileageRecordingService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    void unbindRecordingService() {
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }
}
