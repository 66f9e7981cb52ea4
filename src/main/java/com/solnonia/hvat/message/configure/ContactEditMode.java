/*
 * The two modes of the contact dialog, chosen from the contact id in ContactEditDialog.onCreate.
 */
package com.solnonia.hvat.message.configure;

enum ContactEditMode {
    CREATE,
    EDIT
}
