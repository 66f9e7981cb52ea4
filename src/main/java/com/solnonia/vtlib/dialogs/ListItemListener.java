/*
 * Receives the zero-based index of the option tapped in ListDialogFragment.
 */
package com.solnonia.vtlib.dialogs;

public interface ListItemListener {
	void onItemSelected(int index);
}
