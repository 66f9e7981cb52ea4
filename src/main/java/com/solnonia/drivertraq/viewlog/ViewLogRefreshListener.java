/*
 * Called by ViewLogSelectionTracker when selection changes so that views redraw.
 */
package com.solnonia.drivertraq.viewlog;

public interface ViewLogRefreshListener {
	void refresh();
}
