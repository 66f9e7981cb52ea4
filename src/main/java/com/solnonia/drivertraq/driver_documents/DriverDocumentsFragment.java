/*
 * Shows the current user's daily documents from a CursorLoader, as a grid or as a one-column list,
 * and lets the driver add one by photo, confirm deleting one, or email the selected ones as PDFs.
 * Adding runs through the camera permission check, then launchCamera, then onActivityResult, which
 * opens AddEditDocumentActivity with the saved mediaUri. Emailing starts one PdfGenerateTask per
 * selected document. Each task reports back through selectedCount, cancelPdfTasks, showPdfError
 * and getDocumentUris, so the tasks share that state and pendingTasks with this fragment.
 * ViewModeToggleListener flips the adapter's mode and then calls updateViewMode.
 */
package com.solnonia.drivertraq.driver_documents;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.DimenRes;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.dialogs.ProgressDialogFragment;
import com.solnonia.vtlib.media.MediaKind;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;
import com.solnonia.vtlib.permissions.PermissionResultListener;
import com.solnonia.vtlib.provider.DriverDailyDocumentTable;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.DriverDailyDocUtils;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DriverDocumentsFragment extends AccountFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        DocumentActionListener, PermissionResultListener {

    /**
     * Bundle key that keeps mediaUri across recreation, so the camera result can still find the
     * photo's output URI.
     */
    private static final String MEDIA_URI_KEY = "media_uri";

    final static int DATA_LOADER_ID = 1;
    /**
     * Request codes come back on two channels: the delete and picture codes through
     * onActivityResult, and the two permission codes through onPermissionsGranted. Codes only need
     * to differ within a channel; the loader id is a separate space.
     */
    final static int REQ_CODE_DOCUMENT_DELETE = 1;
    final static int REQ_CODE_PERMS_CAMERA = 0;
    final static int REQ_CODE_PERMS_STORAGE = 2;
    final static int REQ_CODE_TAKE_PICTURE = 3;

    private LinearLayout listHeader;
    private GridView documentGrid;
    private TextView selectedDocumentText;
    private Button changeViewButton;
    DriverDocumentAdapter documentAdapter;
    /**
     * Tasks started by the email button. cancelPdfTasks cancels the ones still running and then
     * empties the list.
     */
    final private List<AsyncTask> pendingTasks = new ArrayList<>();
    private ProgressDialogFragment progressDialog;

    private PermissionHelper permissionManager;
    /**
     * Output URI of the latest camera capture. launchCamera sets it and the REQ_CODE_TAKE_PICTURE
     * result reads it.
     */
    private Uri mediaUri;

    public static DriverDocumentsFragment newInstance() {
        return new DriverDocumentsFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera activity runs outside this fragment, so the URI is saved in case the activity
        // is recreated before the result arrives.
        outState.putParcelable(MEDIA_URI_KEY, mediaUri);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Retaining the instance keeps the adapter, its selection, pendingTasks and selectedCount
        // across configuration changes while tasks hold a reference to this fragment.
        setRetainInstance(true);

        // Reuses a progress dialog already registered under this tag, so an existing one is not
        // replaced by a second.
        progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("ProgressDialog");
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance("", "Generating PDF ...");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) mediaUri = savedInstanceState.getParcelable(MEDIA_URI_KEY);

        // The adapter starts without a cursor; onLoadFinished supplies one.
        documentAdapter = new DriverDocumentAdapter(getActivity(), null);
        permissionManager = new PermissionHelper(getActivity());

        // Storage permission is asked for up front. A grant is handled in onPermissionsGranted,
        // and a denial is ignored.
        requestStoragePermission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_driver_document, container, false);

        selectedDocumentText = (TextView) v.findViewById(ViewIds.selectedDocumentTV);
        // The count comes from the adapter because a retained adapter can still hold a selection
        // when the view is rebuilt.
        selectedDocumentText.setText(String.valueOf(documentAdapter.getSelectedCount()));
        listHeader = (LinearLayout) v.findViewById(ViewIds.listViewHeaderLL);

        documentGrid = (GridView) v.findViewById(android.R.id.list);
        documentGrid.setEmptyView(v.findViewById(android.R.id.empty));

        documentGrid.setAdapter(documentAdapter);
        initDocumentLoader();

        Button documentEmailBtn = (Button) v.findViewById(ViewIds.multipleDocumentEmailBtn);
        changeViewButton = (Button) v.findViewById(ViewIds.changeViewBtn);
        Button addDriverDocumentBtn = (Button) v.findViewById(ViewIds.addDriverDocumentBtn);

        documentAdapter.setListener(this);
        documentEmailBtn.setOnClickListener(this);
        addDriverDocumentBtn.setOnClickListener(this);

        changeViewButton.setOnClickListener(new ViewModeToggleListener(this));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the layout on each resume, so a rebuilt view matches the adapter's current
        // mode.
        updateViewMode();
    }

    /**
     * In list mode it uses one column, shows the header and sets no padding. In grid mode it uses
     * 3 columns when screenWidthDp is over 800 and 2 otherwise (801dp gives 3, 800dp gives 2),
     * hides the header, and uses the edge margin as both side padding and vertical spacing. The
     * button label names the mode the button switches to.
     */
    final void updateViewMode() {
        final boolean useListMode = documentAdapter.isListMode();
        final int horizontalPadding;
        if (useListMode) {
            horizontalPadding = 0;
            listHeader.setVisibility(View.VISIBLE);
            documentGrid.setNumColumns(1);
            changeViewButton.setText(getAppContext().getResources().getString(ResourceIds.dd_grid_view));

        } else {
            horizontalPadding = getAppContext().getResources().getDimensionPixelSize(DimenRes.screen_edge_margins);
            final int screenWidth = getAppContext().getResources().getConfiguration().screenWidthDp;
            final int columnCount = (screenWidth > 800) ? 3 : 2;
            documentGrid.setNumColumns(columnCount);
            listHeader.setVisibility(View.GONE);
            changeViewButton.setText(getAppContext().getResources().getString(ResourceIds.dd_list_view));
        }

        documentGrid.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        documentGrid.setVerticalSpacing(horizontalPadding);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_DOCUMENT_DELETE:
                if (resultCode == Activity.RESULT_OK) {
                    // The document comes back from the bundle that onDocumentClicked passed to the
                    // confirm dialog under the same key.
                    DriverDailyDocument document = (DriverDailyDocument) data.getExtras().getSerializable("driverDailyDocument");
                    // The document is deselected before it is deleted, so the selection count and
                    // the email attachments no longer include it.
                    documentAdapter.setDocumentSelected(document, false);
                    DriverDailyDocUtils.deleteDriverDailyDocument(getAppContext(), getAccount(), document);
                    Toast.makeText(getAppContext(), "Document Deleted!", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQ_CODE_TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // The editor receives the URI the camera wrote to, not the returned intent,
                    // because the photo went to EXTRA_OUTPUT.
                    final Intent result = new Intent(getActivity(), AddEditDocumentActivity.class);
                    result.putExtra("mediaUri", mediaUri);
                    startActivity(result);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), "Add Document Canceled", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Image Capture Failed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == ViewIds.addDriverDocumentBtn) {
            // With camera permission the selection is cleared and the camera opens now. Without
            // it, a permission request is made and onPermissionsGranted launches the camera after
            // a grant.
            if (PermissionHelper.hasPermission(getAppContext(), Permission.Camera)) {
                documentAdapter.clearSelection();
                launchCamera();
            } else {
                permissionManager.requestPermissions(new Permission[]{Permission.Camera}, REQ_CODE_PERMS_CAMERA, this);
            }

        } else if (viewId == ViewIds.multipleDocumentEmailBtn) {
            final android.support.v4.util.LongSparseArray<DriverDailyDocument> selectedDocuments = documentAdapter.getSelectedDocuments();
            // selectedCount starts equal to the number of tasks. Each successful task decrements
            // it, and the task that brings it to zero sends the email.
            selectedCount = selectedDocuments.size();
            if (selectedCount > 0) {
                progressDialog.show2(getFragmentManager());
                for (int i = 0; i < selectedCount; i++) {
                    DriverDailyDocument doc = selectedDocuments.valueAt(i);
                    PdfGenerateTask pdfTask = new PdfGenerateTask(this);
                    // The thread-pool executor lets the documents convert in parallel instead of
                    // queueing on AsyncTask's serial default.
                    pdfTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, doc);
                    pendingTasks.add(pdfTask);
                }
            } else {
                Toast.makeText(getAppContext(), "Please select at least one document.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A loader that exists but has been reset is restarted. Otherwise initLoader reuses a live
     * loader or creates one through onCreateLoader.
     */
    private void initDocumentLoader() {
        final Loader loader = getLoaderManager().getLoader(DATA_LOADER_ID);
        if (loader != null && loader.isReset()) {
            getLoaderManager().restartLoader(DATA_LOADER_ID, null, this);
        } else {
            getLoaderManager().initLoader(DATA_LOADER_ID, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            case DATA_LOADER_ID:
                // Selects the current user's rows whose type is not "PDF" and whose rest_state is
                // not DELETING, sorted by document_type.
                String[] selectionArgs = new String[]{String.valueOf(getUserId()), "PDF", RestState.DELETING.name()};
                loader = new CursorLoader(getAppContext(), DriverDailyDocumentTable.contentUri, null,
                        "user_id=? AND document_type!=? AND rest_state!=?", selectionArgs, "document_type ASC");
                break;
        }
        // Any id other than DATA_LOADER_ID gets null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapDocumentCursor(loader, (Cursor) data);
    }

    public void swapDocumentCursor(Loader<Cursor> loader, Cursor cursor) {
        documentAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader resets, so it no longer reads the released
        // data.
        documentAdapter.swapCursor(null);
    }

    @Override
    public void onDestroy() {
        // Cancels running PDF tasks and dismisses the progress dialog before teardown. Cancelled
        // AsyncTasks do not reach onPostExecute.
        cancelPdfTasks();
        super.onDestroy();
    }

    @Override
    public void onDocumentDeleted(long driverDailyDocumentId) {
        final Intent i = new Intent(getActivity(), AddEditDocumentActivity.class);
        i.putExtra("driverDailyDocumentId", driverDailyDocumentId);
        startActivity(i);
    }

    @Override
    public void onDocumentClicked(DriverDailyDocument document) {
        String template = "Delete document %s?";
        String message = String.format(template, document.getDocumentType());
        Bundle data = new Bundle();
        data.putSerializable("driverDailyDocument", document);

        DialogFragment dialog = ButtonDialogFragment.newInstance(message, null, "Yes", "No", data);
        dialog.setTargetFragment(this, REQ_CODE_DOCUMENT_DELETE);
        dialog.show(getActivity().getFragmentManager(), "ConfirmDeleteDocumentDialog");
    }

    @Override
    public void onSelectionCountChanged(int newCount) {
        selectedDocumentText.setText(String.valueOf(newCount));
    }

    /**
     * Also called when switching to grid mode. It asks only when the permission is not already
     * held.
     */
    final void requestStoragePermission() {
        if (!PermissionHelper.hasPermission(getAppContext(), Permission.Storage)) {
            permissionManager.requestPermissions(new Permission[]{Permission.Storage}, REQ_CODE_PERMS_STORAGE, this);
        }
    }

    private void launchCamera() {
        // If getOutputUri gives null, no camera is started and nothing is shown to the driver.
        mediaUri = MediaUtils.getOutputUri(MediaKind.IMAGE);
        if (mediaUri == null) {
            return;
        }
        final Intent intCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intCamera.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
        startActivityForResult(intCamera, REQ_CODE_TAKE_PICTURE);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<Permission> permissions) {
        switch (requestCode) {
            case REQ_CODE_PERMS_CAMERA:
                launchCamera();
                break;
            case REQ_CODE_PERMS_STORAGE:
                // Rebinds the items now that storage permission is held.
                documentAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<Permission> permissions) {

    }



    /**
     * Called after the last successful task, on any task failure, and in onDestroy. Only tasks
     * whose status is RUNNING are cancelled, and the list is then cleared either way.
     */
    final void cancelPdfTasks() {
        progressDialog.dismissIfAdded();

        for (AsyncTask task : pendingTasks) {
            if (AsyncTask.Status.RUNNING.equals(task.getStatus())) {
                task.cancel(true);
            }
        }
        pendingTasks.clear();
    }

    final void showPdfError() {
        DialogFragment pdfErrorDialog;
        pdfErrorDialog = ErrorDialogFragment.newInstance("Pdf Generation Failed. Please Try Again Later...");
        // Tasks finish at arbitrary times, so commitAllowingStateLoss lets the dialog be added
        // even after the activity has saved its state.
        getActivity().getFragmentManager().beginTransaction().add(pdfErrorDialog, "PdfErrorDialog").commitAllowingStateLoss();
    }

    /**
     * Builds file URIs for the selected documents. The name comes from dotDocumentFileName, the
     * same name PdfGenerateTask passes to downloadPdf. Selected documents with no file in the
     * storage directory are skipped.
     */
    final ArrayList<Uri> getDocumentUris() {
        final ArrayList<Uri> attachmentUris = new ArrayList<>();
        final android.support.v4.util.LongSparseArray<DriverDailyDocument> documents = documentAdapter.getSelectedDocuments();

        for (int i = 0; i < documents.size(); i++) {
            final DriverDailyDocument doc = documents.valueAt(i);
            final File file = new File(VtFileUtils.getStorageDirectory(getAppContext()), VtFileUtils.dotDocumentFileName(getAccount(), doc));
            if (file.exists()) attachmentUris.add(Uri.fromFile(file));
        }
        return attachmentUris;
    }

    /**
     * Count of PDF tasks still expected to succeed. onClick sets it, and onReportGenerated
     * decrements it on the main thread.
     */
    int selectedCount;

}
