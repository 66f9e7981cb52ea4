/*
 * Callback that receives the selected strings as a set after the selection changes.
 */
package com.solnonia.vtlib.util;

import java.util.Set;

public interface SelectionListener {
    void onSelectionChanged(Set<String> selected);
}
