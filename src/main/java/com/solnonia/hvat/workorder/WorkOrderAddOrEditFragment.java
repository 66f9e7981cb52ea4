/*
 * Screen for creating or editing one work order. onCreate looks the order up by the id argument,
 * and when no order is found it builds a new one for the current user, with the given job site and
 * the current time as the requested start. Two cursor loaders fill the job site spinner and the
 * assignee spinner. selectJobSite and selectUser then move the spinners to match the held order
 * after each load, on resume and after a version change. saveWorkOrder checks the job site and the
 * description, marks the order DIRTY, writes it through the DAO and finishes the activity. While
 * resumed, the fragment observes the stored order and listens for sync broadcasts to swap the
 * refresh menu item's view.
 */
package com.solnonia.hvat.workorder;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.hvat.db.ModelObserver;
import com.solnonia.hvat.db.VersionListener;
import com.solnonia.hvat.jobsite.AddOrEditJobSiteActivity;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.dao.JobSiteDao;
import com.solnonia.vtlib.provider.dao.UserDao;
import com.solnonia.vtlib.provider.dao.WorkOrderAdapter;
import com.solnonia.vtlib.provider.JobsiteTable;
import com.solnonia.vtlib.provider.UserTable;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountFragment;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WorkOrderAddOrEditFragment extends AccountFragment implements LoaderManager.LoaderCallbacks, VersionListener {

    /**
     * Key for the job site id, used both in the arguments and in the result extra that
     * onActivityResult reads.
     */
    public static final String JOBSITE_ID_KEY = "jobSiteId";

    /**
     * Key for the order's local id. CheckInActivity also reads it, and an id with no stored order
     * puts the fragment in create mode.
     */
    public static final String WORK_ORDER_ID_KEY = "workOrderId";

    /**
     * Created in onCreateView with this fragment as its VersionListener. It is registered only
     * between onResume and onPause.
     */
    private ModelObserver<WorkOrder> workOrderAdapter;

    private JobSiteDao jobSiteDao;
    private UserDao userDao;
    private WorkOrderAdapter workOrderDao;

    /**
     * Holds unsaved edits, such as the requested time from the picker and the job site from the
     * job site screen, until saveWorkOrder writes them.
     */
    WorkOrder workOrder;

    /**
     * Replaced by each loader result. Their order matches the spinner entries that follow each
     * spinner's fixed first entry.
     */
    List<JobSite> jobSites = new ArrayList<>();
    List<User> users = new ArrayList<>();

    private TextView headerView;
    private TextView workOrderIdView;
    private LinearLayout workOrderIdLayout;
    private EditText descriptionField;
    TextView jobSiteNoteView;
    TextView jobSiteNameView;

    private Spinner jobSiteSpinner;
    private Spinner resourceSpinner;

    /**
     * Each adapter holds the same list object as the matching name list, so the loaders edit those
     * lists in place.
     */
    private ArrayAdapter<String> jobSiteAdapter;
    private ArrayAdapter<String> resourceAdapter;

    /**
     * Index 0 is always a fixed entry, so the list item at index i sits at spinner position i + 1.
     */
    private List<String> jobSiteNames;
    private List<String> resourceNames;

    TextView selectedDateView;
    DatePicker datePicker;
    TimePicker timePicker;
    Dialog dateTimeDialog;

    /**
     * Set only in onCreate. It is true only when the id argument found a stored order.
     */
    private boolean isEditMode;

    /**
     * Kept from onCreateOptionsMenu so the sync receiver can swap the refresh item's view. It is
     * null until the menu exists.
     */
    private Menu optionsMenu;
    private SyncRequester syncManager;

    private EditText requestedStartTimeField;

    boolean pendingUpdate = false;

    @Override
    public void onLoadFinished(Loader objectLoader, Object cursor) {
        // The raw LoaderCallbacks type delivers an Object, which is the Cursor that both loaders
        // produce.
        Cursor data = (Cursor)cursor;

        loadCursorData(objectLoader, data);
    }

    /**
     * The receiver is registered only while the fragment is resumed. Completed and cancelled
     * broadcasts both end the indicator, and other actions are ignored.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING")) {
                showRefreshProgress();
            } else if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED")) {
                hideRefreshProgress();
            } else if (intent.getAction().equals("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED")) {
                hideRefreshProgress();
            }
        }
    };

    /**
     * The ids travel in the arguments Bundle, so the fragment manager can restore them when it
     * rebuilds the fragment.
     */
    public static WorkOrderAddOrEditFragment newInstance(long jobSiteId, long workOrderId) {

        Bundle args = new Bundle();
        args.putLong(JOBSITE_ID_KEY, jobSiteId);
        args.putLong(WORK_ORDER_ID_KEY, workOrderId);

        WorkOrderAddOrEditFragment fragment = new WorkOrderAddOrEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Loader ids 1 and 2 select job sites and assignees in both onCreateLoader and
        // loadCursorData.
        getLoaderManager().initLoader(1, null, this);
        getLoaderManager().initLoader(2, null, this);

        workOrderDao = new WorkOrderAdapter(getActivity());
        jobSiteDao = new JobSiteDao(getActivity());
        userDao = new UserDao(getActivity());

        //look up the work order by the id in our arguments
        long workorderId = getArguments().getLong(WORK_ORDER_ID_KEY);
        // A missing argument reads as 0.
        workOrder = workOrderDao.findById(workorderId);

        if (workOrder == null) {
            isEditMode = false; //no existing work order found, so we're doing a create instead of an edit
            workOrder = new WorkOrder();
            workOrder.setUserId(getUserId());
            long jobSiteId = getArguments().getLong(JOBSITE_ID_KEY);
            // The job site is set only when the id matches a stored site. Otherwise
            // saveWorkOrder's check stops the save until one is chosen.
            JobSite jobSite = (JobSite) jobSiteDao.findById(jobSiteId);
            if (jobSite != null) {
                workOrder.setJobSiteId(jobSite.getId());
            }
            // Now is after the epoch, so a new order shows a formatted time rather than the dashes
            // placeholder.
            workOrder.setRequestedStartTime(DateTime.now());
        } else {
            isEditMode = true; //we found the work order, so we're doing an edit
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.workorder_add_or_edit, container, false);
        // Built here rather than in the field initializer because it needs the order that onCreate
        // chose.
        workOrderAdapter = new ModelObserver<>(this.getAppContext().getContentResolver(), workOrderDao, workOrder, this);

        syncManager = SyncRequester.getInstance(getActivity());

        workOrderIdLayout = (LinearLayout) v.findViewById(ViewIds.workOrderIdLL);
        workOrderIdView = (TextView) v.findViewById(ViewIds.workOrderIdTV);
        descriptionField = (EditText) v.findViewById(ViewIds.workOrderTaskDescriptionEt);
        selectedDateView = (TextView) v.findViewById(ViewIds.tvSelectedDate);
        jobSiteNameView = (TextView) v.findViewById(ViewIds.workOrderJobSiteName);
        jobSiteNoteView = (TextView) v.findViewById(ViewIds.workOrderJobSiteNote);

        jobSiteNames = new ArrayList<String>();
        // The fixed entry takes position 0, so the first loaded site appears at position 1.
        jobSiteNames.add("Create New Job Site");
        jobSiteAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, jobSiteNames);
        jobSiteSpinner = (Spinner) v.findViewById(ViewIds.workOrderJobSiteSp);
        jobSiteSpinner.setAdapter(jobSiteAdapter);
        jobSiteSpinner.setOnItemSelectedListener(new JobSiteSpinnerListener(this));

        resourceNames = new ArrayList<String>();
        // With no loaded or matching user, the spinner stays on this entry.
        resourceNames.add("--Unassigned--");
        resourceAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, resourceNames);
        resourceSpinner = (Spinner) v.findViewById(ViewIds.workOrderResourceSp);
        resourceSpinner.setAdapter(resourceAdapter);
        resourceSpinner.setOnItemSelectedListener(new UserSpinnerListener(this));

        headerView = (TextView) v.findViewById(ViewIds.workorder_add_or_edit_header);

        Button cancelBtn = (Button) v.findViewById(ViewIds.workOrderCancelBtn);
        cancelBtn.setOnClickListener(new CancelClickListener(this));
        Button okBtn = (Button) v.findViewById(ViewIds.workOrderOkBtn);
        okBtn.setOnClickListener(new SubmitClickListener(this));

        requestedStartTimeField = (EditText) v.findViewById(ViewIds.workOrderRequestedStartTime);
        requestedStartTimeField.setOnClickListener(new RefreshClickListener(this));

        // This must run after every view above is found, because populateFields writes to them.
        populateFields();

        return v;
    }

    private void populateFields() {

        if (isEditMode) {
            workOrderIdLayout.setVisibility(View.VISIBLE);
            // Padding to nine digits means, for example, that a server id of 42 displays as
            // WO-000000042.
            String workOrderId = String.format("WO-%09d", workOrder.getServerId());
            workOrderIdView.setText(workOrderId);
            descriptionField.setText(workOrder.getDescription());
            headerView.setText(getResources().getString(ResourceIds.workorder_add_or_edit_edit_header));

        } else {
            workOrderIdLayout.setVisibility(View.GONE);
            headerView.setText(getResources().getString(ResourceIds.workorder_add_or_edit_add_header));
        }

        setDateTimeText(requestedStartTimeField, workOrder.getRequestedStartTime());
        selectJobSite();
        selectUser();
    }

    @Override
    public void onResume() {

        super.onResume();
        // The observer is paired with unregister in onPause, so changes to the stored order are
        // reported only while resumed.
        workOrderAdapter.register();

        // Reapplying the selection picks up changes made while the screen was away, such as a job
        // site id from onActivityResult, once that site is in the loaded list.
        selectJobSite();
        selectUser();

        //register for sync notifications
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING");
        intentFilter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED");
        intentFilter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, intentFilter);
    }

    @Override
    public void onPause() {

        super.onPause();
        workOrderAdapter.unregister();

        //unregister sync notifications
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.optionsMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        if (item.getItemId() == ViewIds.menu_refresh) {
            // A full user sync and an incremental work order sync are requested for the current
            // account, and the item is consumed.
            syncManager.requestUserSync(SyncRequestType.FULL_SYNC, getAccount());
            syncManager.requestWorkOrderSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    final void showRefreshProgress() {

        // The broadcast is ignored when the menu is not created yet or has no refresh item.
        MenuItem refresh = (optionsMenu != null) ? optionsMenu.findItem(ViewIds.menu_refresh) : null;

        if (refresh != null)
            refresh.setActionView(LayoutIds.actionbar_indeterminate_progress);
    }

    final void hideRefreshProgress() {

        MenuItem refresh = (optionsMenu != null) ? optionsMenu.findItem(ViewIds.menu_refresh) : null;

        if (refresh != null)
            refresh.setActionView(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 matches startJobSiteActivity. A cancelled screen or a missing Intent
        // leaves the order's job site unchanged, but an Intent without the extra sets the id to 0.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            long createdJobSiteId = data.getLongExtra(WorkOrderAddOrEditFragment.JOBSITE_ID_KEY, 0);
            workOrder.setJobSiteId(createdJobSiteId);
        }
    }

    final void startJobSiteActivity() {
        Intent intent = new Intent(getActivity(), AddOrEditJobSiteActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * The match is by local id, and the position is found by address text. For example, with sites
     * A (id 5) and B (id 9) and an order with job site 9, the names are the fixed entry, A, B, so
     * position 2 is selected. getPosition returns the first equal string, so duplicate addresses
     * pick the earliest one.
     */
    private void selectJobSite() {

        JobSite selectedJobSite = null;

        for (JobSite jobSite : jobSites) {
            if (workOrder.getJobSiteId() == jobSite.getId()) {
                selectedJobSite = jobSite;
                break;
            }
        }

        if (selectedJobSite != null) {
            int spinnerPosition = jobSiteAdapter.getPosition(selectedJobSite.getFullAddress());
            jobSiteSpinner.setSelection(spinnerPosition);
        } else if (workOrder.getJobSiteId() == 0 && jobSites.size() > 0) {
            // A site just created on the job site screen is not listed until the list reloads,
            // which then selects it; only an order without a site starts on the first one.
            jobSiteSpinner.setSelection(1);//start with first real job site on list (after 'create new')
        }
    }

    private void selectUser() {

        User selectedResource = null;

        // The order's user id is compared with each user's server id, not the local id. A null id
        // or no match leaves the spinner where it is.
        for (User resource : users) {
            if (workOrder.getUserId() != null && workOrder.getUserId() == resource.getServerId()) {
                selectedResource = resource;
                break;
            }
        }

        if (selectedResource != null) {
            // The position is looked up by email, which is the text that loadCursorData put in the
            // list.
            int spinnerPosition = resourceAdapter.getPosition(selectedResource.getEmail());
            resourceSpinner.setSelection(spinnerPosition);
        }
    }

    /**
     * The checks run in order: first the job site, then a non-empty description. The first failure
     * shows an error dialog, writes nothing and keeps the screen open. A description of only
     * spaces passes, because only the empty string is refused.
     */
    final void saveWorkOrder() {

        JobSite jobSite = (JobSite) jobSiteDao.findById(workOrder.getJobSiteId());

        if (jobSite == null) {
            ErrorDialogFragment.newInstance("Job Site is Required").show(this.getActivity().getFragmentManager(), "JobSiteIsRequired");
        } else if (descriptionField.getText().toString().equals("")) {
            ErrorDialogFragment.newInstance("Work Order Description is Required").show(this.getActivity().getFragmentManager(), "DescriptionIsRequired");
        } else {
            workOrder.setDescription(descriptionField.getText().toString());

            if (isEditMode) {
                updateWorkOrder(workOrder);
            } else {
                createWorkOrder(workOrder);
            }

            // The activity finishes right after the write. Validation failures return earlier and
            // keep the activity open.
            this.getActivity().finish();
        }
    }

    private void updateWorkOrder(final WorkOrder workOrder) {
        // Both write paths set DIRTY before the DAO call, so the stored row carries that state.
        workOrder.setRestState(RestState.DIRTY);
        workOrderDao.update2(workOrder);
    }

    private void createWorkOrder(final WorkOrder workOrder) {
        workOrder.setRestState(RestState.DIRTY);
        workOrderDao.insert2(workOrder);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Job sites come sorted by full_address, and users are limited to rows whose roles contain
        // ROLE_WORKORDERASSIGNEE, sorted by email. These sort orders become the spinner orders.
        // Any other id gets null.
        CursorLoader cursorLoader = null;

        switch (id) {
            case 1: //jobsites
                cursorLoader = new CursorLoader(getActivity(), JobsiteTable.jobsiteUri, null, null, null, "full_address ASC");
                break;
            case 2: //users
                cursorLoader = new CursorLoader(getActivity(), UserTable.contentUri, null, "roles like '%ROLE_WORKORDERASSIGNEE%'", null, "email ASC");
                break;
            default:
                break;
        }

        return cursorLoader;
    }

    /**
     * The name list is rebuilt in place rather than replaced, because the adapter keeps a
     * reference to that list. The fixed first entry is added back before the loaded names. The
     * selection is then reapplied, since the positions may have shifted.
     */
    public void loadCursorData(Loader<Cursor> cursorLoader, Cursor c) {

        switch (cursorLoader.getId()) {
            case 1: //jobsites
                jobSites = jobSiteDao.cursorToList(c);

                jobSiteNames.clear();
                jobSiteNames.add("Create New Job Site");

                for (JobSite jobSite : jobSites) {
                    jobSiteNames.add(jobSite.getFullAddress());
                }

                jobSiteAdapter.notifyDataSetChanged();
                selectJobSite();

                break;

            case 2: //resources
                users = userDao.cursorToList(c);

                resourceNames.clear();
                resourceNames.add("--Unassigned--");

                for (User user : users) {
                    resourceNames.add(user.getEmail());
                }

                resourceAdapter.notifyDataSetChanged();
                selectUser();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
    }

    public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {

        // Picker months start at 0 and Joda months start at 1, so monthOfYear 0 becomes month 1,
        // January. The time is built in the default time zone.
        DateTime newDateTime = new DateTime(year, monthOfYear + 1, dayOfMonth, hourOfDay, minute);
        workOrder.setRequestedStartTime(newDateTime);
        setDateTimeText(requestedStartTimeField, newDateTime);
    }

    final void showDateTimePicker() {

        // A new dialog is built on every call. The picker views are kept in fields, where the
        // listener objects given this fragment can reach them.
        dateTimeDialog = new Dialog(getActivity());

        dateTimeDialog.setContentView(LayoutIds.date_time_picker);
        dateTimeDialog.setTitle("Select Date and Time");

        datePicker = (DatePicker) dateTimeDialog.findViewById(ViewIds.datePicker1);
        timePicker = (TimePicker) dateTimeDialog.findViewById(ViewIds.timePicker1);

        Button btnRequestedDateTime = (Button) dateTimeDialog.findViewById(ViewIds.requestedDateTimeBtn);
        Button btnCancelRequestedDateTime = (Button) dateTimeDialog.findViewById(ViewIds.cancelRequestedDateTimeBtn);

        btnRequestedDateTime.setOnClickListener(new DatePickerConfirmListener(this));
        btnCancelRequestedDateTime.setOnClickListener(new DialogDismissListener(this));

        dateTimeDialog.show();
    }

    /**
     * Times at or before the epoch show a dashes placeholder. Later times use a 12-hour clock with
     * AM/PM, so 14:05 prints as 02:05 PM after the date.
     */
    public static void setDateTimeText(TextView textView, DateTime dateTime) {
        if (dateTime.getMillis() > 0) {
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("MM/dd/yyyy hh:mm a");
            textView.setText(dateTime.toString(dateTimeFormatter));
        } else {
            textView.setText("------------------");
        }
    }

    @Override
    public void onVersionChanged(long localId, long newVersion) {
        // The order is reloaded by local id, a notice is shown, and populateFields redraws the
        // text and reapplies both spinner selections from the new object.
        workOrder = workOrderDao.findById(localId);
        MessageDialogFragment.newInstance("Work Order Updated",
                "A more recent version of this work order has been downloaded. The display will now update.",
                "OK", null)
                .show(getFragmentManager(), null);

        populateFields();
    }
}
