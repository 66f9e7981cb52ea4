/*
 * Shows one work order for check-in and checkout. onAttach loads the order by the id given to
 * newInstance, and onCreateView binds its job site, custom fields and both signatures. While the
 * order is checked in, a Handler redraws the time worked every half second. Listeners in this
 * package call into launchCamera, openCloseReport and applyPreferences, and the results of the
 * screens they start come back through onActivityResult, which updates and saves the order. A
 * cursor loader and a ModelObserver both replace the order when a newer stored copy appears.
 */
package com.solnonia.hvat.workorder;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IUserPreference;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.hvat.db.ModelObserver;
import com.solnonia.hvat.db.VersionListener;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaKind;
import com.solnonia.vtlib.media.MediaReport;
import com.solnonia.vtlib.media.MediaReportActivity;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.model.impl.WorkOrder.WorkOrderStatus;
import com.solnonia.vtlib.provider.WorkorderTable;
import com.solnonia.vtlib.provider.dao.JobSiteDao;
import com.solnonia.vtlib.provider.dao.UserPreferenceDao;
import com.solnonia.vtlib.provider.dao.WorkOrderAdapter;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.VtUtils;

import java.util.Locale;
import java.util.Map;

import org.joda.time.Duration;

public class WorkOrderCheckInFragment extends AccountFragment implements LoaderManager.LoaderCallbacks, Handler.Callback, VersionListener {

    /**
     * Request codes for the activities and dialogs whose results return to onActivityResult; each
     * must stay distinct. REQUEST_CLOSE_SUCCESS is package-visible for CloseClickListener.
     */
    private static final int REQUEST_CLOSE_REPORT = 6;
    static final int REQUEST_CLOSE_SUCCESS = 1;
    private static final int REQUEST_VIEW_SIGNAT_DRIVER = 2;
    private static final int REQUEST_VIEW_SIGNAT_WORKER = 3;
    private static final int REQUEST_ASSET_SUCCESS = 4;
    private static final int REQUEST_CHECKED_OUT = 5;
    private static final int REQUEST_RESOLVE_ERROR = 7;
    private static final int REQUEST_TAKE_PICTURE = 8;
    /**
     * Loader id, used both when starting the loader and in onCreateLoader's switch.
     */
    private static final int WORK_ORDER_DETAILS_LOADER = 0;

    private Button checkOutButton;
    private Button checkInButton;
    private TextView checkInTimeTv;
    private TextView workOrderIdTv;
    private TextView statusTv;
    private TextView addressTv;
    private TextView taskDescriptionTv;
    private TextView requestedStartTimeTv;
    private TextView jobSiteNameTv;
    private TextView jobSiteNoteTv;
    private TextView timeWorkedTv;
    private TextView imageCountTv;
    private Button closeButton;
    private ImageView signatureIv;
    private ImageView workerSignatureIv;
    private LinearLayout customFieldContainer;
    /**
     * Base64 driver signature, cached after it is first read from user preferences; null until
     * then or when none is stored.
     */
    private String driverSignature;
    /**
     * Read by CameraClickListener and CloseClickListener. It is replaced when a newer stored copy
     * arrives or a checkout result names an order.
     */
    WorkOrder workOrder;
    Context appContext;
    private WorkOrderAdapter workOrderDao;
    private MediaDbAdapter mediaDao;
    /**
     * Registered in onResume and unregistered in onPause, with this fragment as its
     * VersionListener.
     */
    private ModelObserver<WorkOrder> signatureSync;
    /**
     * Output location of the pending camera capture. It is kept in the saved state so the photo
     * result can still find the file after the fragment is rebuilt.
     */
    private Uri mediaUri;

    private View.OnClickListener checkInListener = new CheckInButtonClickListener(this);
    private View.OnClickListener checkOutListener = new CheckOutClickListener(this);
    // Handler for updating timer text view
    private Handler handler = new Handler(this);

    public WorkOrderCheckInFragment() {
    }

    /**
     * The id goes into the arguments bundle so the framework can recreate the fragment with it;
     * onAttach reads it back.
     */
    public static WorkOrderCheckInFragment newInstance(long workOrderId) {
        Bundle arguments = new Bundle();
        arguments.putLong("workOrderId", workOrderId);
        WorkOrderCheckInFragment fragment = new WorkOrderCheckInFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The application context outlives the activity, which matters because setRetainInstance
        // keeps this fragment across activity recreation.
        appContext = activity.getApplicationContext();
        workOrderDao = new WorkOrderAdapter(activity);
        mediaDao = MediaDbAdapter.createForWorkorders(activity);

        long workOrderId = this.getArguments().getLong("workOrderId");
        workOrder = (WorkOrder) workOrderDao.findById(workOrderId);
        // Loader results go through onLoadFinished to refreshOrder, which swaps in a newer copy of
        // the order.
        getLoaderManager().initLoader(WORK_ORDER_DETAILS_LOADER, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps fields such as driverSignature across configuration
        // changes; onAttach still reloads the order each time the fragment attaches.
        setRetainInstance(true);

        if (savedInstanceState != null) {
            // Restores the camera output URI for the case where the fragment is rebuilt rather
            // than retained.
            mediaUri = savedInstanceState.getParcelable("media_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("media_uri", mediaUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.workorder_check_in, container, false);

        // Needs the DAO and order set in onAttach, so onAttach must have run before the view is
        // created.
        signatureSync = new ModelObserver<>(getActivity().getApplicationContext().getContentResolver(), workOrderDao, workOrder, this);

        workOrderIdTv = (TextView) rootView.findViewById(ViewIds.workOrderId);
        addressTv = (TextView) rootView.findViewById(ViewIds.workOrderAddress);
        taskDescriptionTv = (TextView) rootView.findViewById(ViewIds.workOrderTaskDescription);
        jobSiteNameTv = (TextView) rootView.findViewById(ViewIds.workOrderJobSiteName);
        jobSiteNoteTv = (TextView) rootView.findViewById(ViewIds.workOrderJobSiteNote);
        requestedStartTimeTv = (TextView) rootView.findViewById(ViewIds.requestedStartTime);
        customFieldContainer = (LinearLayout) rootView.findViewById(ViewIds.customFieldContainer);
        signatureIv = (ImageView) rootView.findViewById(ViewIds.signatureIV);
        workerSignatureIv = (ImageView) rootView.findViewById(ViewIds.workerSignatureIV);
        View signatureBtn = rootView.findViewById(ViewIds.changeSignatureBtn);
        View workerSignatureBtn = rootView.findViewById(ViewIds.changeWorkerSignatureBtn);
        View addReportBtn = rootView.findViewById(ViewIds.workOrderAddReportBtn);
        addReportBtn.setOnClickListener(new ReportClickListener(this));
        View cameraBtn = rootView.findViewById(ViewIds.btnCamera);
        cameraBtn.setOnClickListener(new CameraClickListener(this));
        imageCountTv = (TextView) rootView.findViewById(ViewIds.txtImageCount);
        closeButton = (Button) rootView.findViewById(ViewIds.workOrderCloseBtn);
        closeButton.setOnClickListener(new CloseClickListener(this));
        // bindOrderDetails reaches closeButton through bindSignatures and updateCheckInButton, so
        // closeButton must be looked up above this call.
        bindOrderDetails();

        statusTv = (TextView) rootView.findViewById(ViewIds.workOrderStatus);

        checkOutButton = ((Button) rootView.findViewById(ViewIds.checkOutButton));
        checkOutButton.setOnClickListener(checkOutListener);
        checkInButton = ((Button) rootView.findViewById(ViewIds.checkInButton));
        checkInButton.setOnClickListener(checkInListener);

        checkInTimeTv = (TextView) rootView.findViewById(ViewIds.checkInTime);
        timeWorkedTv = (TextView) rootView.findViewById(ViewIds.timeWorkedTV);
        // Shows the total including any open check-in, so the field is filled before the timer's
        // first tick.
        timeWorkedTv.setText(TimeUtil.formatDuration(WorkOrderCheckInHelper.getTotalTimeWithCurrent(getActivity(), workOrder)));

        signatureBtn.setOnClickListener(new SignatureCheckInClickListener(this));
        workerSignatureBtn.setOnClickListener(new SignatureCheckOutClickListener(this));


        updateStatusText();

        return rootView;
    }


    /**
     * Rebuilds the container with one inflated row per custom field. Old views are removed first
     * so that repeated binds do not stack rows.
     */
    private void addFields(LinearLayout containerView) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        containerView.removeAllViews();

        for (Map.Entry<String, String> e : workOrder.getFields().entrySet()) {
            // Skip internal fields
            if (e.getKey().startsWith("__")) {
                continue;
            }

            // Inflated without attaching so the row gets the container's layout params, then added
            // explicitly.
            LinearLayout fieldRow = (LinearLayout) inflater.inflate(LayoutIds.workorder_field_template, containerView, false);

            containerView.addView(fieldRow);
            TextView fieldNameTv = (TextView) fieldRow.findViewById(ViewIds.fieldName);
            // A field Color=Red shows as "Color:" next to "Red".
            fieldNameTv.setText(e.getKey() + ":");
            TextView fieldValueTv = (TextView) fieldRow.findViewById(ViewIds.fieldValue);
            fieldValueTv.setText(e.getValue());
        }

    }

    private void bindOrderDetails() {
        // The job site is looked up again on each bind, so changes to it show when the order is
        // rebound.
        JobSite orderJobSite = (JobSite) new JobSiteDao(getActivity()).findById(workOrder.getJobSiteId());

        // Pads the server id with zeros to nine digits, so 42 shows as WO-000000042.
        workOrderIdTv.setText(String.format(Locale.getDefault(), "WO-%09d", workOrder.getServerId()));
        addressTv.setText(orderJobSite.getFullAddress());
        jobSiteNameTv.setText(orderJobSite.getName());
        jobSiteNoteTv.setText(orderJobSite.getNote());
        taskDescriptionTv.setText(workOrder.getDescription());
        WorkOrderAddOrEditFragment.setDateTimeText(requestedStartTimeTv, workOrder.getRequestedStartTime());

        // With no custom fields the container is not touched.
        if (!workOrder.getFields().isEmpty()) {
            addFields(customFieldContainer);
        }

        bindSignatures();
    }

    /**
     * Refreshes the close button state, the customer signature image and the driver signature
     * image. The driver signature is read from the order user's preferences only while it is not
     * cached, and a missing preference clears the image.
     */
    private void bindSignatures() {
        updateCheckInButton();

        if (workOrder.getSignatureFilename() != null) {
            signatureIv.setImageBitmap(workOrder.getSignature());
        }

        if (driverSignature == null) {
            UserPreferenceDao prefsDao = new UserPreferenceDao(getAppContext());
            IUserPreference signaturePref = prefsDao.getPreference(workOrder.getUserId(), getString(ResourceIds.key_prefs_driver_signature));
            driverSignature = (signaturePref != null) ? signaturePref.getStringVal() : null;

            Bitmap signatureBitMap = (driverSignature != null) ? VtUtils.base64ToBitmap(driverSignature) : null;
            workerSignatureIv.setImageBitmap(signatureBitMap);
        } else {
            workerSignatureIv.setImageBitmap(VtUtils.base64ToBitmap(driverSignature));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        signatureSync.register();

        // A closed order never starts the timer and keeps closing disabled. An open order resumes
        // ticking only when it has a check-in record; otherwise the buttons reset to checked out.
        if (workOrder.getStatus() != WorkOrderStatus.CLOSED) {
            if (WorkOrderCheckInHelper.hasCheckInRecord(getActivity(), workOrder)) {
                startTimer();
            } else {
                showCheckedOut();
            }
        } else {
            closeButton.setEnabled(false);
        }

        updateImageCount();
    }

    /**
     * Shows how many media items are stored against this order's id and hides the badge when there
     * are none.
     */
    private void updateImageCount() {
        int countImages = mediaDao.countByReference(workOrder.getId());
        if (countImages > 0) {
            imageCountTv.setVisibility(View.VISIBLE);
            imageCountTv.setText(String.valueOf(countImages));
        } else {
            imageCountTv.setVisibility(View.GONE);
            imageCountTv.setText("");
        }
    }

    /**
     * Asks for a new image location and starts the camera with it as output; if no location can be
     * made, nothing happens. The result returns under REQUEST_TAKE_PICTURE and uses mediaUri.
     */
    final void launchCamera() {
        mediaUri = MediaUtils.getOutputUri(MediaKind.IMAGE);
        if (mediaUri == null) {
            return;
        }
        Intent activityIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activityIntent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
        startActivityForResult(activityIntent, REQUEST_TAKE_PICTURE);
    }

    @Override
    public void onPause() {
        super.onPause();

        signatureSync.unregister();
        // Stops the timer ticks while the fragment is not visible; onResume restarts them if the
        // order is still checked in.
        handler.removeCallbacksAndMessages(null);
    }

    private void updateStatusText() {
        statusTv.setText(workOrder.getStatus().toString());
    }

    /**
     * Closing is enabled only when there is a non-empty driver signature and more than zero
     * recorded time; with 0 s worked it stays disabled.
     */
    private void updateCheckInButton() {
        boolean signatureValid = (driverSignature != null) && !TextUtils.isEmpty(driverSignature);
        boolean hasTime = WorkOrderCheckInHelper.getTotalTimeWithCurrent(appContext, workOrder).isLongerThan(Duration.ZERO);

        closeButton.setEnabled(signatureValid && hasTime);
    }

    private void startTimer() {
        // Clears any queued tick first, so repeated calls keep a single 500 ms chain instead of
        // starting parallel ones.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 500L);
        showCheckedIn();
        updateCheckInButton();
    }

    private void showCheckedIn() {
        checkInButton.setEnabled(false);
        checkOutButton.setEnabled(true);
        // Shows the check-in time of the latest check-in record.
        checkInTimeTv.setText(TimeUtil.formatTimeWithSeconds(WorkOrderCheckInHelper.getLastCheckInOut(getActivity(), workOrder).getCheckInTime()));
        updateStatusText();
    }

    private void showCheckedOut() {
        // Drops every pending tick so the time worked stops updating.
        handler.removeCallbacksAndMessages(null);
        resetCheckInState();
    }

    private void resetCheckInState() {
        checkInButton.setEnabled(true);
        checkOutButton.setEnabled(false);
        updateCheckInButton();
        checkInTimeTv.setText("");
        updateStatusText();
    }

    /**
     * Each tick redraws the total time worked and queues the next tick 500 ms later. This is the
     * loop that startTimer begins and that onPause or showCheckedOut ends. Returning false lets
     * the Handler's own empty handleMessage also run.
     */
    @Override
    public boolean handleMessage(Message msg) {
        timeWorkedTv.setText(TimeUtil.formatDuration(WorkOrderCheckInHelper.getTotalTimeWithCurrent(getActivity(), workOrder)));
        handler.sendEmptyMessageDelayed(0, 500L);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CLOSE_SUCCESS:
                // Completes the order whatever the resultCode is.
                showCloseSuccess();
                break;
            case REQUEST_VIEW_SIGNAT_DRIVER:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle pickerExtras = data.getExtras();
                    // The signature screen returns the image as a base64 string. It is saved as a
                    // preference of the order's user and synced, so bindSignatures shows it on
                    // that user's other orders.
                    driverSignature = pickerExtras.getString("EXTRA_SIGNATURE_RESULT_KEY");

                    if (driverSignature != null) {
                        UserPreferenceDao prefsDao = new UserPreferenceDao(getAppContext());
                        prefsDao.setString(workOrder.getUserId(), getString(ResourceIds.key_prefs_driver_signature), driverSignature);
                        SyncRequester.getInstance(getAppContext()).requestUserPreferenceSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());

                        bindSignatures();
                    }
                }
                break;
            case REQUEST_VIEW_SIGNAT_WORKER:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle signatureExtras = data.getExtras();
                    String customerSignatureStr = signatureExtras.getString("EXTRA_SIGNATURE_RESULT_KEY");
                    // The customer signature is decoded, stored on the order and marked dirty so
                    // that sync sends it.
                    Bitmap customerSignature = VtUtils.base64ToBitmap(customerSignatureStr);

                    workOrder.setSignature(customerSignature);
                    workOrder.setRestState(RestState.DIRTY);
                    workOrderDao.update2(workOrder);

                    bindSignatures();
                }
                break;
            case REQUEST_ASSET_SUCCESS:
                if (resultCode == Activity.RESULT_OK) {
                    // Checks out whichever order is active, then checks this order in through
                    // applyPreferences and restarts the timer.
                    WorkOrder activeOrder = WorkOrderCheckInHelper.getActiveWorkOrder(getActivity());
                    WorkOrderCheckInHelper.checkOut(getActivity(), activeOrder);
                    applyPreferences(getUserPreferences());
                }
                break;
            case REQUEST_CHECKED_OUT:
                // Reloads the order named by the returned id, which defaults to 0 when the extra
                // is missing, then records the checkout and stops the timer.
                long orderId = data.getLongExtra("workOrderId", 0);
                workOrder = (WorkOrder) workOrderDao.findById(orderId);
                WorkOrderCheckInHelper.checkOut(getActivity(), workOrder);
                showCheckedOut();
                break;
            case REQUEST_CLOSE_REPORT:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The report screen returns the edited MediaReport. On RESULT_OK its title
                    // becomes the order comment and its pending media becomes the order media.
                    MediaReport inReport = (MediaReport) extras.get("mediaMessage");

                    if (resultCode == Activity.RESULT_OK) {
                        workOrder.setComment(inReport.getTitle());
                        workOrder.setMedia(inReport.getPendingMedia());
                        workOrder.setRestState(RestState.DIRTY);
                        workOrderDao.update2(workOrder);
                    }
                }
                break;
            case REQUEST_RESOLVE_ERROR:
                if (resultCode == Activity.RESULT_OK) {
                    workOrder.setComment(data.getStringExtra("closeReport"));
                    // This branch stores the comment without changing the rest state.
                    workOrderDao.update2(workOrder);
                }
                break;
            case REQUEST_TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // Records the captured photo and adds it to the order, writes a rotated copy,
                    // then marks the order dirty and updates only its sync state in the store.
                    Media snapshot = new Media(workOrder.getId(), mediaUri, Media.VtMediaType.PHOTO);
                    mediaDao.insert2(snapshot);
                    workOrder.getMedia().add(snapshot);
                    MediaUtils.saveRotatedCopy(snapshot, appContext);
                    workOrder.setRestState(RestState.DIRTY);
                    workOrderDao.updateRestState(workOrder);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), "Image Capture Canceled", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Image Capture Failed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Opens the media report screen with the order comment as its title and the media stored for
     * the order; the edited report returns under REQUEST_CLOSE_REPORT.
     */
    final void openCloseReport() {
        // this will create a report object to open in the report screen
        MediaReport report = new MediaReport();
        report.setTitle(workOrder.getComment()).setPendingMedia(mediaDao.findByReference(workOrder.getId()));
        Intent mediaActivity = new Intent(getActivity(), MediaReportActivity.class);
        mediaActivity.putExtra("mediaMessage", report);

        startActivityForResult(mediaActivity, REQUEST_CLOSE_REPORT);
    }

    /**
     * Completes the order through the helper, then shows the success dialog in the activity's
     * fragment manager.
     */
    private void showCloseSuccess() {
        WorkOrderCheckInHelper.completeWorkOrder(getActivity(), workOrder);

        DialogFragment workOrderSuccessDialog = new CloseSuccessDialog();
        workOrderSuccessDialog.show(getActivity().getFragmentManager(), "SuccessCloseDialogFragment");
    }

    /**
     * Checks the order in with the given preferences and starts the timer; it is package-visible
     * so listeners can trigger a check-in.
     */
    final void applyPreferences(IUserPreferences prefs) {
        WorkOrderCheckInHelper.checkIn(getActivity(), workOrder, prefs);
        startTimer();
    }

    /**
     * Runs when the stored order reaches a new sync version: it reloads the order, tells the user,
     * and rebinds the details.
     */
    @Override
    public void onVersionChanged(long modelId, long syncVersion) {
        workOrder = (WorkOrder) workOrderDao.findById(modelId);

        MessageDialogFragment.newInstance("Work Order Updated",
                "A more recent version of this work order has been downloaded. The display will now update.", "OK", null)
                .show(getFragmentManager(), null);
        bindOrderDetails();
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        Uri uri = null;
        CursorLoader cursorLoader = null;
        // The query filters only on the order's row id, so the cursor holds at most that one row.
        String[] selectionValues = {String.valueOf(workOrder.getId())};
        switch (loaderId) {
            case WORK_ORDER_DETAILS_LOADER:
                uri = WorkorderTable.workorderUri;
                cursorLoader = new CursorLoader(getActivity(), uri, null, "_id= ?", selectionValues, "_id ASC");
                break;
        }

        // Any other loader id gets null.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object object) {
        refreshOrder(loader, (Cursor) object);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void refreshOrder(Loader<Cursor> loader, Cursor data) {
        // readFirst takes the cursor's first row, or null when the row is gone.
        WorkOrder order = (WorkOrder) workOrderDao.readFirst(data);
        if ( order == null ){
            // the order no longer exists, so leave the screen
            getActivity().finish();
        } else {
            // The loaded copy replaces the current one only when its last-changed date is strictly
            // later; a reload with the same date keeps the current object and skips the rebind.
            if (order.getLastChangedDate().isAfter(workOrder.getLastChangedDate())) {
                workOrder = order;
                bindOrderDetails();
            }
        }
    }

}
