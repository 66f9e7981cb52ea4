/*
 * Distinguishes creating a new document from modifying an existing one.
 */
package com.solnonia.drivertraq.driver_documents;

enum ActionType {
    CREATE_NEW,
    MODIFY_EXITING
}
