/*
 * Modal folder chooser that lists the subfolders of the current folder, loading each listing on a
 * background ListFilesTask that fills entries, sets selectedDirectory and updates the path label.
 * Tapping a row lists that folder, and tapping the current folder at the top goes up a level.
 * Select checks that the current folder is readable and writable before reporting it to the
 * DirectoryPickerListener and dismissing; otherwise an error dialog is shown. The fragment is
 * retained across configuration changes, so its fields and task survive while the dialog views are
 * rebuilt.
 */
package com.solnonia.vtlib.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.drivertraq.dialogs.BaseDrivertraqDialog;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResStyles;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryPickerDialog extends BaseDrivertraqDialog implements AdapterView.OnItemClickListener {

    public static final String TAG = DirectoryPickerDialog.class.getSimpleName();

    private ListView listView;

    /**
     * Package-private fields here are read and written directly by ListFilesTask, DirectoryAdapter
     * and the button listeners.
     */
    DirectoryAdapter adapter;
    private ListFilesTask listTask;

    TextView pathText;
    List<File> entries = new ArrayList<>();
    File selectedDirectory;
    /**
     * Folder listed first; ListFilesTask also keeps it in a listing when it fails the read/write
     * check.
     */
    File rootDirectory = new File("//storage");
    DirectoryPickerListener listener;

    public static DirectoryPickerDialog newInstance() {
        Bundle args = new Bundle();

        DirectoryPickerDialog instance = new DirectoryPickerDialog();
        instance.setArguments(args);
        // Retaining the instance keeps entries, selectedDirectory and listTask across rotation;
        // not cancelable, so only the two buttons close the dialog.
        instance.setRetainInstance(true);
        instance.setCancelable(false);

        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listeners are set on the buttons after the dialog is shown because AlertDialog dismisses
        // on its own button clicks; this way Select can leave the dialog open for an invalid
        // folder.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);

            positiveButton.setOnClickListener(new SelectClickListener(this));
            negativeButton.setOnClickListener(new PickerCancelClickListener(this));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogContent = inflater.inflate(LayoutIds.dialog_directory_picker, null);

        pathText = (TextView) dialogContent.findViewById(ViewIds.currentFolderPathTV);
        // After rotation selectedDirectory still holds the last listed folder, so the label is
        // restored; before the first listing it is empty.
        pathText.setText(selectedDirectory != null ? selectedDirectory.getAbsolutePath() : "");

        listView = (ListView) dialogContent.findViewById(android.R.id.list);
        // Rebuilt with every dialog, so ListFilesTask reaches the current adapter and pathText
        // through this fragment, not through saved view references.
        adapter = new DirectoryAdapter(this, activity, LayoutIds.directory_item_layout, entries);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity, ResStyles.AppBaseTheme_Dialog_HosRecap);
        builder.setTitle("Select Folder")
                .setView(dialogContent)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Select", null);

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rootDirectory is set at declaration, so this fallback applies only if it was set to
        // null.
        if (rootDirectory == null) {
            rootDirectory = new File(Environment.getRootDirectory().toString());
        }

        // Only the first creation starts a listing; after rotation the retained task or its result
        // is reused.
        if (listTask == null) {
            listTask = new ListFilesTask(this);
            listTask.setDirectory(rootDirectory).execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cancelling the running listing stops an older result from overwriting the new one, since
        // AsyncTask skips onPostExecute for cancelled tasks; a fresh task is needed because each
        // AsyncTask runs once.
        listTask.cancel(true);
        listTask = new ListFilesTask(this);
        File file = entries.get(position);
        // the first entry is the current directory and leads one level up
        if (position == 0 && file.equals(selectedDirectory)) {
            // At a filesystem root getParentFile is null, and setDirectory then falls back to the
            // system root directory.
            file = file.getParentFile();
        }
        listTask.setDirectory(file).execute();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Clearing the dismiss message keeps the retained dialog from being dismissed when its
            // view is destroyed on rotation.
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    final void confirmSelection() {
        // Checks the folder currently listed, not a tapped row.
        if (isValidDirectory(selectedDirectory)) {

            if (listener != null) {
                listener.onDirectorySelected(getDialog(), selectedDirectory);
            }

            getDialog().dismiss();
        } else {
            // The picker stays open behind the error so another folder can be chosen.
            ErrorDialogFragment dialog = ErrorDialogFragment.newInstance("Selected directory is either not accessible or not writable. Please select other directory.");
            dialog.show(getFragmentManager(), "InvalidSelectedDirectory");
        }
    }

    public void setListener(final DirectoryPickerListener listener) {
        this.listener = listener;
    }

    boolean isValidDirectory(File f) {
        // All four checks must hold; canRead and canWrite reflect access for this process.
        return f.isDirectory() && f.canWrite() && f.canRead() && f.exists();
    }
}
