/*
 * Handles the Clear All button of the diagnostics list by opening a yes/no confirmation dialog
 * whose target is the list fragment, so the answer comes back to that fragment's onActivityResult.
 */
package com.solnonia.vtlib.malfunction;

import android.app.DialogFragment;
import android.view.View;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

class ClearAllClickListener implements View.OnClickListener {
    final MalfunctionListDialogFragment fragment;

    ClearAllClickListener(MalfunctionListDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final DialogFragment fragment1 = ButtonDialogFragment.newInstance("Clear All",
                "Confirm clearing of all diagnostic events?",
                fragment.getResources().getString(ResourceIds.dialog_yes),
                fragment.getResources().getString(ResourceIds.dialog_no),
                null);

        // Request code 2 selects the clear-all branch of onActivityResult, which clears every row
        // the adapter holds, so the dialog needs no arguments.
        fragment1.setTargetFragment(fragment, 2);
        fragment1.show(fragment.getActivity().getFragmentManager(), null);
    }
}
