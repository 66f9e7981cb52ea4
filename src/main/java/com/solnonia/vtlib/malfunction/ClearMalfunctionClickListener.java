/*
 * Opens a yes/no confirmation for clearing one malfunction or diagnostic row. The row's
 * EldMalfunction travels in the dialog arguments, so the list fragment knows which record to clear
 * once the user answers.
 */
package com.solnonia.vtlib.malfunction;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.solnonia.drivertraq.codec.DebouncedClickListener;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.model.impl.EldMalfunction;

class ClearMalfunctionClickListener extends DebouncedClickListener {
    final MalfunctionListAdapter adapter;
    final EldMalfunction malfunction;

    ClearMalfunctionClickListener(MalfunctionListAdapter adapter, EldMalfunction malfunction) {
        this.adapter = adapter;
        this.malfunction = malfunction;
    }

    @Override
    protected void onDebouncedClick(View v) {
        Bundle args = new Bundle();
        // The key must match the one MalfunctionListDialogFragment reads back in onActivityResult.
        args.putSerializable("malfunction_to_clear", malfunction);

        // The title follows the list kind, and the message names the event type's description with
        // its code in parentheses, for example "Do you really want to clear <description>
        // (<code>)?".
        DialogFragment fragment1 = ButtonDialogFragment.newInstance(adapter.fragment.isMalfunction ? "Clear Malfunction" : "Clear Data Diagnostic",
                "Do you really want to clear " + malfunction.getEventType().getDescription() + " (" + malfunction.getEventType().getMalDiagCode() + ")?",
                adapter.fragment.getResources().getString(ResourceIds.dialog_yes),
                adapter.fragment.getResources().getString(ResourceIds.dialog_no),
                args);

        // Request code 1 routes the answer to the single-row branch of the fragment's
        // onActivityResult.
        fragment1.setTargetFragment(adapter.fragment, 1);
        fragment1.show(adapter.fragment.getActivity().getFragmentManager(), null);
    }
}
