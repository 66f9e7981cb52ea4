package com.solnonia.hoslib.model.impl;

/**
 * Sync state of a stored record. DIRTY rows are pushed to the server, DELETING rows are deleted
 * there. Stored by name in the rest_state column.
 */
public enum RestState {

	NONE, DIRTY, DELETING;

}
