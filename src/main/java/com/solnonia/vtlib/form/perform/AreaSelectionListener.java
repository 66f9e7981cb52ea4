package com.solnonia.vtlib.form.perform;

/**
 * Implemented by the activity hosting InspectAreasFragment, which checks this in onAttach. It
 * receives the area name and form name.
 */
public interface AreaSelectionListener {

    /**
     * Callback for when a list item has been selected.
     */
    void onAreaSelected(String area, String formName);
}
