/*
 * Gives the title and positive-button strings for the two modes of SwitchTruckDialog. newInstance
 * stores the constant's name in the arguments, and onCreateDialog parses it back with SWITCH as
 * the default.
 */
package com.solnonia.drivertraq.dialogs;

import com.solnonia.vtlib.R;

public enum DialogActionType {
    SWITCH(R.string.st_dialog_switch_title, R.string.st_dialog_switch_button),
    SELECT(R.string.st_dialog_select_title, R.string.st_dialog_select_button);

    private int titleRes;
    private int buttonRes;

    DialogActionType(int titleRes, int buttonRes) {
        this.titleRes = titleRes;
        this.buttonRes = buttonRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getButtonRes() {
        return buttonRes;
    }
}
