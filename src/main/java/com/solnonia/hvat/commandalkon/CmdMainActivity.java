/*
 * Main screen that shows the job site address of the current work order, enables the water-added
 * and left-over-concrete buttons according to the state held by CommandAlkonPreferences, and pops
 * up incoming messages. onCreate wires the views, the preference listeners and an incremental
 * work-order sync. onResume registers the two local broadcast receivers and the work-order content
 * observer, and onPause removes them, so those callbacks only arrive while the screen is in the
 * foreground. The receivers and the observer are separate classes that reach back into
 * currentWorkOrder, workOrderDao, loadCurrentWorkOrder, updateUi and handleMessageIntent, which is
 * why those members are package-visible.
 */
package com.solnonia.hvat.commandalkon;

import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnonia.hvat.commandalkon.dialogs.CustomMessageDialog;
import com.solnonia.hvat.commandalkon.dialogs.LeftOverConcreteDialog;
import com.solnonia.hvat.commandalkon.dialogs.WaterAddedDialog;
import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPreferences;
import com.solnonia.hvat.commandalkon.state.CommandAlkonState;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogListener;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.WorkorderTable;
import com.solnonia.vtlib.provider.dao.JobSiteDao;
import com.solnonia.vtlib.provider.dao.WorkOrderAdapter;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.VtActivity;
import com.solnonia.vtlib.util.VtUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class CmdMainActivity extends VtActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        MessageDialogListener {

    /**
     * Starts as OSV, but updateUi and state preference changes overwrite it from stateManager, so
     * this value only holds before the first updateUi.
     */
    private CommandAlkonState currentState = CommandAlkonState.OSV;
    private CommandAlkonPreferences stateManager;
    private SharedPreferences preferences;
    private TextView addressView;
    private Button customMessageButton;
    private Button waterAddedButton;
    private Button leftOverConcreteButton;
    /**
     * Created once per activity instance and registered or unregistered on each resume and pause.
     */
    private BroadcastReceiver syncReceiver = new SyncCompletedReceiver(this);
    WorkOrderAdapter workOrderDao;
    /**
     * Work order whose job site is shown, or null when there is none. It comes from the open work
     * order on resume or from loadCurrentWorkOrder, and is cleared by WorkOrderObserver when its
     * row is gone and on IYD once it is completed.
     */
    WorkOrder currentWorkOrder;
    private ContentObserver workOrderObserver = new WorkOrderObserver(this,
            new Handler());

    private Menu optionsMenu;
    private Button debugStateButton;
    private SyncRequester syncManager;
    private BroadcastReceiver messageReceiver = new MessageReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.cmd_main_activity);

        addressView = (TextView) findViewById(ViewIds.addressTv);

        customMessageButton = (Button) findViewById(ViewIds.customMessageBtn);
        customMessageButton.setOnClickListener(this);

        waterAddedButton = (Button) findViewById(ViewIds.waterAddedBtn);
        waterAddedButton.setOnClickListener(this);

        leftOverConcreteButton = (Button) findViewById(ViewIds.leftOverConcreteBtn);
        leftOverConcreteButton.setOnClickListener(this);

        debugStateButton = (Button) findViewById(ViewIds.debugCmdAlkonStateChangeBtn);
        debugStateButton.setOnClickListener(this);
        // The same preference is watched in onSharedPreferenceChanged, so toggling it changes
        // visibility without a restart.
        debugStateButton
                .setVisibility(getUserPrefs().debugCommandAlkon() ? View.VISIBLE
                        : View.GONE);

        workOrderDao = new WorkOrderAdapter(this);

        stateManager = CommandAlkonPreferences.getInstance(getApplicationContext());
        preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        syncManager = SyncRequester.getInstance(this);

        // Starts a sync at creation; updateUi shows the refresh spinner for as long as
        // isWorkOrderSyncRequested reports it pending.
        syncManager.requestWorkOrderSync(SyncRequestType.INCREMENTAL_SYNC,
                getAccount());

        // Both stores report to the same callback, which tells keys apart by name only. Registered
        // here and removed in onDestroy, so it stays active while the screen is paused.
        stateManager.getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        // A launch intent that carries a message opens its dialog at once; acknowledgeMessage
        // later marks this intent as handled.
        handleMessageIntent(getIntent());

    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter msgFilter = new IntentFilter(
                "com.solnonia.hvat.gcm.LOCAL_CGM_MESSAGE_BROADCAST");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                msgFilter);

        IntentFilter syncFilter = new IntentFilter(
                "com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED");
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver,
                syncFilter);

        // Prefers the open work order from user prefs; only when there is none does
        // loadCurrentWorkOrder fall back to the DAO.
        currentWorkOrder = VtUtils.getOpenWorkOrder(getUserPrefs());

        if (currentWorkOrder == null) {
            loadCurrentWorkOrder();
        }

        // With notifyForDescendants false, only changes reported on workorderUri itself reach the
        // observer.
        getContentResolver().registerContentObserver(
                WorkorderTable.workorderUri, false, workOrderObserver);

        updateUi();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors the registrations in onResume; unregistering a receiver that was not registered
        // would fail.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);

        getContentResolver().unregisterContentObserver(workOrderObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate, so preference changes still update this screen
        // while it is paused.
        stateManager.getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is checked directly, so only its own extras decide whether a dialog
        // appears.
        handleMessageIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the spinner methods can find the refresh item; until the menu exists, both of
        // them do nothing.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        if (item.getItemId() == ViewIds.menu_refresh) {
            syncManager.requestWorkOrderSync(SyncRequestType.INCREMENTAL_SYNC,
                    getAccount());
            // The spinner stays until a later updateUi, for example from SyncCompletedReceiver,
            // sees that no sync is requested.
            showRefreshProgress();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Replaces the refresh icon with an indeterminate progress layout. It does nothing when the
     * menu or the item is absent.
     */
    private void showRefreshProgress() {
        MenuItem refreshButton = null;

        if (optionsMenu != null) {
            refreshButton = optionsMenu.findItem(ViewIds.menu_refresh);
        }

        if (refreshButton != null) {
            refreshButton.setActionView(LayoutIds.actionbar_indeterminate_progress);
        }
    }

    private void hideRefreshProgress() {
        MenuItem refreshButton = null;

        if (optionsMenu != null) {
            refreshButton = optionsMenu.findItem(ViewIds.menu_refresh);
        }

        if (refreshButton != null) {
            // A null action view restores the item's normal icon.
            refreshButton.setActionView(null);
        }
    }

    /**
     * Sets the spinner from the sync request flag, reloads the state, shows the address and then
     * enables the buttons for that state. The custom message button is never disabled.
     */
    final void updateUi() {

        if (syncManager.isWorkOrderSyncRequested(getAccount())) {
            showRefreshProgress();
        } else {
            hideRefreshProgress();
        }

        currentState = stateManager.getState();

        if (currentWorkOrder != null) {

            JobSiteDao dao = new JobSiteDao(this);
            // The job site is looked up again on every refresh, so an edited address shows after
            // the next sync or change.
            JobSite site = (JobSite) dao.findById(currentWorkOrder.getJobSiteId());

            String address = site.getFullAddress();

            // With no address, the coordinates are shown instead: latitude 40.5 and longitude
            // -74.2 display as "(40.5, -74.2)".
            if (TextUtils.isEmpty(address)) {

                address = "(" + site.getLatitude() + ", "
                        + site.getLongitude() + ")";
            }

            addressView.setText(address);

        } else {
            addressView.setText("");
        }

        // DLI and ISV disable both buttons, LDS, TJB and AJB allow only water added, and the
        // remaining listed states allow only left-over concrete. A state not named here leaves
        // both buttons as they were.
        switch (currentState) {
            case DLI:
            case ISV:
                waterAddedButton.setEnabled(false);
                leftOverConcreteButton.setEnabled(false);
                break;

            case LDS:
            case TJB:
            case AJB:
                waterAddedButton.setEnabled(true);
                leftOverConcreteButton.setEnabled(false);
                break;

            case POU:
            case WSH:
            case TPL:
            case IYD:
            case OSV:
                waterAddedButton.setEnabled(false);
                leftOverConcreteButton.setEnabled(true);
                break;
        }

    }

    /**
     * Does nothing while a work order is held. Otherwise it takes the first entry from
     * getCompletedByUser, stamps its start time and reports the stored state. An empty list leaves
     * the field null.
     */
    final void loadCurrentWorkOrder() {

        if (currentWorkOrder == null) {
            List<WorkOrder> completedWos = workOrderDao.getCompletedByUser(getUserId4());

            if (!completedWos.isEmpty()) {
                currentWorkOrder = completedWos.get(0);

                startWorkOrderIfNeeded();

                // Reports the stored state against the account each time a work order is picked up
                // here.
                stateManager.getState().report(getAccount());
            }
        }
    }

    /**
     * An actual start time of 0 millis counts as not started. It is stamped with the current time
     * and saved through update2, while any other value is kept.
     */
    private void startWorkOrderIfNeeded() {

        if (currentWorkOrder.getActualStartTime().getMillis() == 0) {
            currentWorkOrder.setActualStartTime(DateTime.now());
            workOrderDao.update2(currentWorkOrder);
        }
    }

    /**
     * Shows a dialog only when the intent has msgText and is not flagged messageHandled. The
     * copied extras go with the dialog, so msgId is still there in onOkClicked.
     */
    void handleMessageIntent(Intent intent) {

        Bundle extras;
        String msgText = intent.getStringExtra("msgText");

        if ((msgText != null) && !intent.getBooleanExtra("messageHandled", false)) {

            extras = intent.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }

            // The tag lets only one message dialog exist at a time; a message arriving while one
            // is open is not shown.
            if (getFragmentManager().findFragmentByTag("messageDialogTag") == null) {

                MessageDialogFragment.newInstance("New Message", extras.getString("msgText", ""), "OK",
                        new Bundle(extras)).show(getFragmentManager(), "messageDialogTag");
            }

        }
    }

    @Override
    public void onOkClicked(DialogFragment msgDialog) {
        Bundle extras = msgDialog.getArguments().getBundle("extras");
        String ackId = extras.getString("msgId");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears the notification posted under tag "cmdMsg" and id 1 once the user confirms.
        notificationManager.cancel("cmdMsg", 1);

        acknowledgeMessage(ackId);
    }

    @Override
    public void onClick(View view) {

        // Each action button opens its own dialog untagged, so repeated taps can stack dialogs.
        // The debug button opens the state test screen with SINGLE_TOP.
        if (view.getId() == ViewIds.customMessageBtn) {
            DialogFragment newFragment = CustomMessageDialog.newInstance();
            newFragment.show(getFragmentManager(), null);

        } else if (view.getId() == ViewIds.leftOverConcreteBtn) {

            DialogFragment newFragment = LeftOverConcreteDialog
                    .newInstance();
            newFragment.show(getFragmentManager(), null);

        } else if (view.getId() == ViewIds.waterAddedBtn) {

            DialogFragment newFragment = WaterAddedDialog.newInstance();
            newFragment.show(getFragmentManager(), null);

        } else if (view.getId() == ViewIds.debugCmdAlkonStateChangeBtn) {
            Intent intent = new Intent(this, CmdStateTestActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

    }

    /**
     * Marks the activity intent handled so the message dialog does not reappear, then saves a fact
     * pairing the message id, or an empty string when it is null, with the current state name.
     */
    private void acknowledgeMessage(String messageId) {
        getIntent().putExtra("messageHandled", true);

        Map<String, String> inspectionReport = new HashMap<String, String>();

        if (messageId == null) {
            messageId = "";
        }

        inspectionReport.put("driverAck", messageId);
        inspectionReport.put("cfStatus", stateManager.getState().name());

        VtUtils.saveFactWithFields(getAccount(), inspectionReport);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        // Only the state key and the debug key matter; any other key is ignored.
        if (getString(ResourceIds.key_prefs_current_commandalkon_state)
                .equals(key)) {
            currentState = stateManager.getState();

            // Entering IYD drops a completed work order so that loadCurrentWorkOrder, which only
            // acts when the field is null, can pick up the next one.
            if (currentState == CommandAlkonState.IYD) {

                if (isCurrentWorkOrderCompleted()) {
                    currentWorkOrder = null;
                }

                loadCurrentWorkOrder();
            }

            updateUi();

        } else if (getString(ResourceIds.preference_debug_command_alkon_key)
                .equals(key)) {
            debugStateButton
                    .setVisibility(getUserPrefs().debugCommandAlkon() ? View.VISIBLE
                            : View.GONE);
        }
    }

    /**
     * Re-reads the row through the DAO so the completion flag is current rather than the flag on
     * the cached object; with no work order the answer is false.
     */
    private boolean isCurrentWorkOrderCompleted() {

        if (currentWorkOrder != null) {
            WorkOrder wo = (WorkOrder) workOrderDao.findById(currentWorkOrder
                    .getId());

            return wo.isCompleted();
        } else {
            return false;
        }
    }

}
