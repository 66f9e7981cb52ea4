/*
 * Backs a list or drop-down with a List of items and can narrow it through an ArrayFilter. Each
 * row is inflated from a layout resource and shows the item's text in a TextView. The field
 * objects is the visible list that getCount, getItem and the row views read. originalValues stays
 * null until the first filter run and then holds the full set. Both lists are shared with the
 * filter and guarded by lock.
 */
package com.solnonia.hvat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
 * An ArrayAdapter-style adapter that is filterable. 
 */
public class FilterableListAdapter<T> extends BaseAdapter implements Filterable {

	/**
	 * Visible items; after filtering this is the filter's result list rather than the list passed
	 * to the constructor.
	 */
	protected List<T> objects;
	protected final Object lock = new Object();
	/**
	 * Null until the filter first runs; from then on it is the unfiltered source that filtering
	 * and edits use.
	 */
	protected ArrayList<T> originalValues;
	protected Filter filter;
	private Context context;
	private LayoutInflater inflater;	
	private int itemResource;
	private int fieldId = 0;
	private boolean notifyOnChange = true;
	private int dropDownResource;
	
    /**
     * Adds the specified collection at the end of the array.
     *
     * @param collection The collection to add at the end of the array.
     * 
     */
    public void addAll(Collection<? extends T> collection) {
	    	// Once a filter has run, added items go to the saved full list, and the visible list
	    	// picks them up only when the filter runs again.
	    	synchronized (lock) {
	            if (originalValues != null) {
	                originalValues.addAll(collection);
	            } else {
	                objects.addAll(collection); 
	            }
	        }
	        if (notifyOnChange) notifyDataSetChanged();
    }
	
	public void clear() {
	    	synchronized (lock) {
	            // As in addAll, after filtering this clears the full list, not the visible result.
	            if (originalValues != null) {
	                originalValues.clear();
	            } else {
	                objects.clear();
	            }
	        }
	        if (notifyOnChange) notifyDataSetChanged();
	}
	 
	/**
	 * The int is used as the layout resource and the text-field id is 0, so each inflated row must
	 * itself be a TextView.
	 */
	public FilterableListAdapter(Context context, int textViewResourceId, List<T> objects) {
		init(context, textViewResourceId, 0, objects);
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		notifyOnChange = true;
	}
	
	private void init(Context context, int resource, int textViewResourceId, List<T> objects) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dropDownResource = itemResource = resource;		
		this.objects = objects;		
		fieldId = textViewResourceId;
	}

	public Context getContext() {
		return context;
	}
	
	@Override
	public int getCount() {
		return objects.size();
	}

	public T getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever filtering reorders or drops earlier
		// items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, itemResource);
	}

	/**
	 * Reuses convertView when given, otherwise inflates resource without attaching it. It then
	 * sets the TextView to the item's CharSequence or its toString().
	 */
	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		
		View view;
		TextView text;

		if (convertView == null) {
			view = inflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}

		try {
			if (fieldId == 0) {
				// If no custom field is assigned, assume the whole resource is
				// a TextView
				text = (TextView) view;
			} else {
				// Otherwise, find the TextView field within the layout
				text = (TextView) view.findViewById(fieldId);
			}
		} catch (ClassCastException e) {
			// A layout whose root, or fieldId view, is not a TextView ends here as an
			// IllegalStateException.
			Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
			throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
		}

		T item = getItem(position);
		if (item instanceof CharSequence) {
			text.setText((CharSequence) item);
		} else {
			text.setText(item.toString());
		}

		return view;
	}

	public void setDropDownViewResource(int resource) {
		this.dropDownResource = resource;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, dropDownResource);
	}
	
	@Override
	public android.widget.Filter getFilter() {
		// Created once and reused, so every filter call shares the same originalValues.
		if (filter == null) {
			filter = new ArrayFilter(this);
		}
		
		return filter;
	}
}
