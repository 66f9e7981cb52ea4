/*
 * Edits one driver daily document's type, reference number and note, either creating a new one
 * around a media item or modifying one loaded by id. newInstance writes the mode and either the
 * media URI or the id into the arguments; onAttach reads them to load the document or wrap the
 * media, and builds an observer over the document store. onCreateView fills the type spinner
 * before refreshViews so the stored type can be matched to a spinner position. The observer is
 * registered only between onResume and onPause, and a version change reloads the document and
 * redraws the screen. Save, cancel and a confirmed delete each finish the host activity.
 */
package com.solnonia.drivertraq.driver_documents;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.solnonia.hvat.db.ModelObserver;
import com.solnonia.hvat.db.VersionListener;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentDao;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.AccountProperties;
import com.solnonia.vtlib.util.DriverDailyDocUtils;

import java.util.List;

public class AddEditDocumentFragment extends AccountFragment implements View.OnClickListener, VersionListener {
    /**
     * Request code given to the delete confirmation dialog; onActivityResult deletes only when a
     * result arrives with this code and RESULT_OK.
     */
    private static final int DELETE_CONFIRM_REQUEST_CODE = 1;

    private EditText referenceNumberEditText;
    private EditText noteEditText;
    private ImageView documentImageView;
    private Spinner documentTypeSpinner;
    private Button deleteButton;

    /**
     * Null in create mode until saveDocument creates it; in modify mode loaded in onAttach and
     * replaced on each version change.
     */
    private DriverDailyDocument document;
    /**
     * In create mode built from the passed URI; in modify mode taken from the document's first
     * media item by refreshViews.
     */
    private Media media;

    private ActionType actionType;

    private BaseModelProvider<DriverDailyDocument> documentStore;
    private ModelObserver<DriverDailyDocument> documentSync;

    /**
     * Written by DocumentTypeSelectedListener whenever the spinner selection changes, and read by
     * saveDocument.
     */
    String documentType;
    /**
     * Loaded from account properties; spinner positions are mapped back to type names through this
     * list.
     */
    List<String> documentTypes;

    public AddEditDocumentFragment() {
    }

    /**
     * Creates a new instance of the fragment.
     * @param mediaUri       the URI to the media being displayed and added when creating a new document.
     * @param documentId     the id of the document to edit, or -1 to create a new document.
     * @return An instance of the fragment in create new mode if documentId is -1, otherwise in modify mode.
     */
    public static AddEditDocumentFragment newInstance(Uri mediaUri, long documentId) {
        AddEditDocumentFragment fragment = new AddEditDocumentFragment();
        // The instance is kept across configuration changes instead of being recreated with the
        // activity.
        fragment.setRetainInstance(true);

        Bundle args = new Bundle();

        // The -1 sentinel selects create mode, which only needs the URI; any other id selects
        // modify mode and the URI is dropped. For example newInstance(uri, 42) stores
        // MODIFY_EXITING and 42 under "driverDailyDocument".
        if (documentId == -1) {
            args.putSerializable("actionType", ActionType.CREATE_NEW);
            args.putParcelable("mediaUri", mediaUri);
        } else {
            args.putSerializable("actionType", ActionType.MODIFY_EXITING);
            args.putLong("driverDailyDocument", documentId);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        actionType = (ActionType) getArguments().getSerializable("actionType");

        // Modify mode loads the document synchronously by the id stored in newInstance; create
        // mode leaves document null and only wraps the URI.
        if(actionType == ActionType.MODIFY_EXITING) {
            DriverDailyDocumentDao documentDao = new DriverDailyDocumentDao(getAppContext());
            document = (DriverDailyDocument) documentDao.findById(getArguments().getLong("driverDailyDocument"));
        } else {
            Uri mediaUri = getArguments().getParcelable("mediaUri");
            media = new Media(mediaUri);
        }

        //Get a ModelObserver instance to watch the document record for version changes.
        Context context = activity.getApplicationContext();

        documentStore = new DriverDailyDocumentDao(activity.getApplicationContext());
        // The observer is only built here; it starts delivering onVersionChanged once onResume
        // registers it. In create mode it is given the still-null document.
        documentSync = new ModelObserver<>(context.getContentResolver(), documentStore, document, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_add_edit_document, container, false);

        documentTypeSpinner = (Spinner) view.findViewById(ViewIds.documentTypeSpinner);
        // Must run before refreshViews, which looks up the document's type in documentTypes.
        setupDocumentTypeSpinner();

        referenceNumberEditText = (EditText) view.findViewById(ViewIds.documentReferenceNoET);
        noteEditText = (EditText) view.findViewById(ViewIds.documentNoteET);
        documentImageView = (ImageView) view.findViewById(ViewIds.documentIV);

        //Set the click listeners
        view.findViewById(ViewIds.documentCancelBtn).setOnClickListener(this);
        deleteButton = (Button) view.findViewById(ViewIds.documentDeleteBtn);
        deleteButton.setOnClickListener(this);
        view.findViewById(ViewIds.saveDocumentBtn).setOnClickListener(this);

        //Check storage permissions to show the media preview
        if (!PermissionHelper.hasPermission(getAppContext(), Permission.Storage)) {
            PermissionHelper permissionHelper = new PermissionHelper(getActivity());
            permissionHelper.requestPermissions(new Permission[]{Permission.Storage}, 2, new StoragePermissionCallback(this));
        }

        refreshViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Register to be notified when the document versions change.
        documentSync.register();
    }

    @Override
    public void onPause() {
        super.onPause();

        //Stop receiving document version change notifications.
        documentSync.unregister();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A confirmed delete removes the document through DriverDailyDocUtils and closes the
            // screen; any other result code does nothing.
            case DELETE_CONFIRM_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    DriverDailyDocUtils.deleteDriverDailyDocument(getAppContext(), getAccount(), document);
                    getActivity().finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Refreshes the user interface with information from the current document.
     */
    private void refreshViews() {
        // Create mode hides delete because nothing is stored yet that could be removed.
        if (actionType == ActionType.CREATE_NEW) {
            getActivity().setTitle("Add New Document");
            deleteButton.setVisibility(View.GONE);
        } else {
            getActivity().setTitle("Edit Document");
            deleteButton.setVisibility(View.VISIBLE);

            referenceNumberEditText.setText(document.getReferenceNumber());
            noteEditText.setText(document.getNote());
            // indexOf gives -1 when the stored type is not in the loaded list.
            int position = documentTypes.indexOf(document.getDocumentType());
            documentTypeSpinner.setSelection(position);

            // Only the first attached media item is previewed; with none, media keeps whatever it
            // held before.
            if (document.getMedia().size() > 0) {
                this.media = document.getMedia().get(0);
            }
        }

        // Nothing is drawn when there is no media.
        if (media != null) {
            showMedia();
        }
    }

    /**
     * Displays the media's image in the associated ImageView.
     */
    final void showMedia() {
        // The bitmap is decoded at a reduced size, then rotated by the angle read from the media's
        // EXIF data.
        int orientation = MediaUtils.getExifRotation(media);

        documentImageView.setImageBitmap(MediaUtils.rotateBitmap(MediaUtils.decodeResized(media), orientation));
    }

    private void setupDocumentTypeSpinner() {
        documentTypes = AccountProperties.getDocumentTypes(getAppContext());
        ArrayAdapter dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, documentTypes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The "PDF" entry is removed through the adapter so it is not offered as a choice.
        dataAdapter.remove("PDF");
        documentTypeSpinner.setAdapter(dataAdapter);
        // The listener stores the chosen type in the documentType field, which saveDocument reads.
        documentTypeSpinner.setOnItemSelectedListener(new DocumentTypeSelectedListener(this));
    }

    /**
     * Click event handler for the cancel, delete and save buttons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ViewIds.documentCancelBtn) {
            getActivity().finish();
        } else if (id == ViewIds.documentDeleteBtn) {
            DialogFragment dialogFragment = ButtonDialogFragment.newInstance("Delete document?", null, "Yes", "No", null);
            // Making this fragment the target routes the dialog's answer back to onActivityResult
            // with DELETE_CONFIRM_REQUEST_CODE.
            dialogFragment.setTargetFragment(this, DELETE_CONFIRM_REQUEST_CODE);
            dialogFragment.show(getFragmentManager(), "ConfirmDeleteDocumentDialog");
        } else if (id == ViewIds.saveDocumentBtn) {
            // Saving runs before finish so the field values are read while the views still exist.
            saveDocument();
            getActivity().finish();
        }
    }

    /**
     * Saves the document type, reference number and note. If a new document is being
     * added, the media is also set on the document.
     */
    private void saveDocument() {
        // Covers create mode, where onAttach loaded no document.
        if(document == null) {
            document = DriverDailyDocUtils.createDriverDailyDocument(getAccount());
        }

        // documentType comes from the spinner listener rather than from reading the spinner here.
        document.setDocumentType(documentType);
        document.setReferenceNumber(referenceNumberEditText.getText().toString());
        document.setNote(noteEditText.getText().toString());

        // Create mode attaches the media and stores a rotated copy of it before calling
        // updateDriverDailyDocument; modify mode calls saveDriverDailyDocument instead.
        if(actionType == ActionType.CREATE_NEW) {
            document.getMedia().add(media);

            MediaUtils.saveRotatedCopy(media, getAppContext());

            DriverDailyDocUtils.updateDriverDailyDocument(getAppContext(), getAccount(), document);
        } else {
            DriverDailyDocUtils.saveDriverDailyDocument(getAppContext(), getAccount(), document);
        }
    }

    @Override
    public void onVersionChanged(long rowId, long versionNumber) {
        // Reloads by the row id the observer reports so the screen shows the newer version.
        document = documentStore.findById(rowId);

        DialogFragment dialogFragment = MessageDialogFragment.newInstance("Document Updated",
                "A more recent version of this document has been downloaded. The display will now update.", "OK", null);
        dialogFragment.show(getFragmentManager(), null);

        // Redraws the fields from the reloaded document, replacing any unsaved edits in the views.
        refreshViews();
    }
}
