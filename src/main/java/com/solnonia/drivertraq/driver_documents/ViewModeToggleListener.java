/*
 * Handles the view-mode button: flips the adapter between list and grid, redraws it, asks for
 * storage permission on entering grid mode, and relays out the fragment.
 */
package com.solnonia.drivertraq.driver_documents;

import android.view.View;

class ViewModeToggleListener implements View.OnClickListener {

    final DriverDocumentsFragment fragment;

    ViewModeToggleListener(DriverDocumentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.documentAdapter.setListMode(!fragment.documentAdapter.isListMode());
        fragment.documentAdapter.notifyDataSetChanged();
        if (!fragment.documentAdapter.isListMode()) fragment.requestStoragePermission();
        fragment.updateViewMode();
    }
}
