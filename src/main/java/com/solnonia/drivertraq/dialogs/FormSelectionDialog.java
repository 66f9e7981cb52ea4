/*
 * Shows the forms from a FormAdapter as a list with thumbnails. Choosing a row reports the form,
 * its position and the anchor view to the listener, then dismisses the dialog; every dismissal is
 * reported too. The adapter, listener and anchor are held only in fields set through chained
 * setters, not in the arguments. The retained instance keeps them across configuration changes,
 * but not across process death.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solnonia.drivertraq.form.FormAdapter;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResStyles;
import com.solnonia.vtlib.ResourceIds;

public class FormSelectionDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Kept only in memory and never put in the arguments; this is why onCreateDialog checks it for
     * null.
     */
    private FormAdapter form;
    /**
     * May stay null, in which case selection and dismissal go unreported but the dialog still
     * closes.
     */
    private FormSelectionListener listener;
    private View anchorView;

    public FormSelectionDialog() {
    }

    public static FormSelectionDialog newInstance(FormAdapter form, String title) {
        Bundle b = new Bundle();
        FormSelectionDialog d = new FormSelectionDialog();
        b.putString("dialog_title", title);
        d.setForm(form);
        d.setArguments(b);
        return d;
    }

    public FormSelectionDialog setForm(FormAdapter form) {
        this.form = form;
        return this;
    }

    public FormSelectionDialog setListener(FormSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    public FormSelectionDialog setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the fragment, and with it the adapter, listener and anchor fields, across activity
        // recreation.
        setRetainInstance(true);
    }

    // Build the dialog with the HOS recap dialog theme
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restored after the process ended, the adapter and listener are gone, so the dialog
        // closes.
        if (form == null) {
            dismiss();
            // Still returns a base dialog, since onCreateDialog must return one even while
            // dismissing.
            return super.onCreateDialog(savedInstanceState);
        }
        Activity activity = getActivity();
        View v = activity.getLayoutInflater().inflate(LayoutIds.dialog_form_selection, null);

        final String dialogTitle = getArguments().getString("dialog_title");
        ListView lvForms = (ListView) v.findViewById(ViewIds.lvForms);

        // Changes the adapter passed in, so thumbnails stay on for any other list that shares it.
        form.setShowThumbnails(true);
        lvForms.setAdapter(form);
        lvForms.setOnItemClickListener(this);

        // Initialize the dialog builder and display the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ResStyles.AppBaseTheme_Dialog_HosRecap);

        builder.setTitle(dialogTitle)
                .setView(v)
                .setNegativeButton(ResourceIds.dialog_cancel, null);

        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
        if(listener != null) {
            // The row position is also the adapter index passed to getForm.
            listener.onFormSelected(form.getForm(which), which, anchorView);
        }
        // Dismissing also calls onDismiss, so a selection delivers onFormSelected followed by
        // onDismissed.
        getDialog().dismiss();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Clears the dismiss message so that tearing down the retained fragment's view on a
            // configuration change does not dismiss the dialog.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface form) {
        if(listener != null) {
            listener.onDismissed(form, anchorView);
        }
        super.onDismiss(form);
    }
}
