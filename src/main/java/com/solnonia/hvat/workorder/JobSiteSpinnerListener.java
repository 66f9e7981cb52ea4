/*
 * Follows the job-site spinner on the add-or-edit screen. Position 0 is an extra leading entry,
 * and every later position maps to the fragment's job-site list offset by one.
 */
package com.solnonia.hvat.workorder;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.vtlib.model.impl.JobSite;

class JobSiteSpinnerListener implements AdapterView.OnItemSelectedListener {

    final WorkOrderAddOrEditFragment fragment;

    /**
     * True until the first selection event, which a spinner fires when it is set up; this keeps
     * that initial position 0 from opening the job-site screen.
     */
    boolean initialSelection;

    JobSiteSpinnerListener(WorkOrderAddOrEditFragment addOrEditFragment) {
        fragment = addOrEditFragment;
        initialSelection = true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!initialSelection && position == 0) {
            fragment.startJobSiteActivity();
        } else if (position > 0) {
            // Position 3 picks jobSites index 2; the order takes that site's id, and the name and
            // note views show its text.
            JobSite jobSite = fragment.jobSites.get(position - 1);

            fragment.workOrder.setJobSiteId(jobSite.getId());
            fragment.jobSiteNameView.setText(jobSite.getName());
            fragment.jobSiteNoteView.setText(jobSite.getNote());
        }
        initialSelection = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
