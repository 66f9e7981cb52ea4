/*
 * Tracks selection in the log list. It keeps one boolean flag per position in the full HOS list,
 * plus a single index for rows that are not HOS entries. Listeners live in a copy-on-write set, so
 * duplicates are ignored and notifyListeners walks a snapshot. Callers clear with reset, then
 * mark, then notify.
 */
package com.solnonia.drivertraq.viewlog;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ViewLogSelectionTracker {
	
	private final CopyOnWriteArraySet<ViewLogRefreshListener> listeners = new CopyOnWriteArraySet<ViewLogRefreshListener>();
	private List<Boolean> dayFlags = new ArrayList<Boolean>();
	private int selectedIndex = -1;

	/**
	 * The flag list keeps its size; only its values are cleared.
	 */
	public void reset() {
		for (int i = 0; i < dayFlags.size(); i++) {
			dayFlags.set(i, false);
		}
		selectedIndex = -1;
	}

	public void markHosSelected(List<IDriverHos> unfilteredHosList, IDriverHos filteredHos) {
		// indexOf plus 1 makes the position 1-based, so a missing entry gives 0.
		int idx = unfilteredHosList.indexOf(filteredHos) + 1;
		ensureDayCapacity(idx);
		dayFlags.set(idx - 1, true);
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public boolean isHistoryMarked(List<IDriverHos> unfilteredHosList, IDriverHistory history) {
		// Example: an entry at index 4 gives idx 5, so the list grows to 5 flags and flag 4 is
		// read. A missing entry gives 0 and returns false.
		int idx = unfilteredHosList.indexOf(history) + 1;
		ensureDayCapacity(idx);

		if (idx == 0) return false;
		return dayFlags.get(idx - 1);
	}

	public boolean hasSelection() {
		return selectedIndex >= 0;
	}

	/**
	 * Pads with false up to the given size, so later flag access stays in range.
	 */
	private void ensureDayCapacity(int other) {
		if (other > dayFlags.size()) {
			for (int i = dayFlags.size(); i < other; i++) {
				dayFlags.add(false);
			}
		}
	}

	public void addListener(ViewLogRefreshListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ViewLogRefreshListener listener) {
		listeners.remove(listener);
	}

	public void notifyListeners() {
		for (ViewLogRefreshListener listener : listeners) {
			listener.refresh();
		}
	}
}
