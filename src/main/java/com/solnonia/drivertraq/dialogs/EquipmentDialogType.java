/*
 * Enumerates two equipment dialog modes: creating new equipment or modifying existing equipment.
 */
package com.solnonia.drivertraq.dialogs;

public enum EquipmentDialogType {
    CREATE_NEW_EQUIPMENT,
    MODIFY_EXITING_EQUIPMENT;
}
