/*
 * Filters the items of a FilterableListAdapter and hands the matches back to it. performFiltering
 * copies the adapter's full list under the adapter's lock and matches against that copy.
 * publishResults then replaces the adapter's visible list and notifies its views. The adapter's
 * originalValues holds the unfiltered items from the first filter run onward.
 */
package com.solnonia.hvat.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filter used to create filtered search results
 */
class ArrayFilter extends Filter {

	final FilterableListAdapter adapter;
	
	ArrayFilter(FilterableListAdapter adapter) { 
		this.adapter = adapter;
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		
		FilterResults results = new FilterResults();
		
		// The first run saves the unfiltered items, and later runs match against this saved copy,
		// so narrowing and then widening a filter brings earlier matches back.
		if (adapter.originalValues == null) {
			synchronized (adapter.lock) {
				adapter.originalValues = new ArrayList(adapter.objects);
			}
		}

		if (prefix == null || prefix.length() == 0) {
			ArrayList list;
			
			synchronized (adapter.lock) {
				list = new ArrayList(adapter.originalValues);
			}
			
			results.values = list;
			results.count = list.size();
		} else {
			String prefixString = prefix.toString().toLowerCase(Locale.US);

			ArrayList values;
			
			synchronized (adapter.lock) {
				values = new ArrayList(adapter.originalValues);
			}

			final int count = values.size();
			final ArrayList newValues = new ArrayList();

			for (int i = 0; i < count; i++) {
				final Object value = values.get(i);
				final String valueText = value.toString().toLowerCase(Locale.US);

				// An item matches if its lower-cased text, or any space-separated word of it,
				// starts with the prefix: prefix "ma" matches "Big Main Gate" through its word
				// "main".
				if (valueText.startsWith(prefixString)) {
					newValues.add(value);
				} else {
					String[] words = valueText.split(" ");

					for (String word : words) {
						if (word.startsWith(prefixString)) {
							newValues.add(value);
							break;
						}
					}
				}
			}

			results.values = newValues;
			results.count = newValues.size();
		}

		return results;
	}

	
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		//noinspection unchecked
		adapter.objects = (List) results.values;
		// An empty result invalidates the data set instead of reporting a change.
		if (results.count > 0)
			adapter.notifyDataSetChanged();
		else
			adapter.notifyDataSetInvalidated();
	}

}
