package com.solnonia.hvat.workorder;

/**
 * All:  Display all work orders.
 * Today: Display work orders that have a requested start time of today.
 * Date:  Display work order for the selected date.
 */
enum DisplayMode {
	/**
	 * Stored by name() in saved state and preferences, so renaming a constant breaks restoring it.
	 */
	ALL_DAYS, TODAY, CHOOSE_DATE
}
