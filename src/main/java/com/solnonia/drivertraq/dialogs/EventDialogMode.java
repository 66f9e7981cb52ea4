/*
 * The two modes an event dialog can run in: create an event or modify one.
 */
package com.solnonia.drivertraq.dialogs;

public enum EventDialogMode {
    CREATE_NEW_EVENT, MODIFY_EXITING_EVENT
}
