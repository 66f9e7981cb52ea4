package com.solnonia.drivertraq.dialogs;

import com.solnonia.vtlib.ResourceIds;

/**
 * Each action carries the string resource used to label it.
 */
public enum EditAction {
    ACCEPT(ResourceIds.es_dialog_accept_title),
    REJECT(ResourceIds.es_dialog_reject_title),
    VIEW(ResourceIds.es_dialog_view_title);

    private int labelRes;

    EditAction(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Gets the string resource ID for labeling this edit action.
     *
     * @return The string resource ID for labeling this edit action.
     */
    public int getLabelRes() {
        return labelRes;
    }
}
