/*
 * Lists the items of one area of an inspection, sorted case-insensitively, and lets the user add,
 * rename and remove them. Row buttons call showEditItemDialog and confirmRemoveItem by position;
 * those open dialogs targeting this fragment, and onActivityResult applies each result to the item
 * table by request code. itemNames is not edited directly: the ModelObserver, registered while
 * resumed, reports a version change, and onVersionChanged reloads loader 0, whose rows replace
 * itemNames, the list that also backs the adapter.
 */
package com.solnonia.vtlib.form.edit;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.solnonia.hvat.db.ModelObserver;
import com.solnonia.hvat.db.VersionListener;
import com.solnonia.vtlib.ArrayResourceIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.ListItemListener;
import com.solnonia.vtlib.dialogs.TextInputDialogFragment;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.form.model.TriStateItem;
import com.solnonia.vtlib.provider.InspectionItemTable;
import com.solnonia.vtlib.provider.forms.InspectionItemDbAdapter;
import com.solnonia.vtlib.provider.forms.InspectionProvider;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;
import com.solnonia.vtlib.util.UniqueNameUtils;

import java.util.ArrayList;
import java.util.List;

public class EditItemsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, VersionListener, ListItemListener {

	private long inspectionId;
	private long areaRevision;
	private Context context;
	private ContentResolver resolver;
	/**
	 * Every query, update and delete also matches on this area, so items with the same name in
	 * other areas are untouched.
	 */
	private String areaName;
	private InspectionItemDbAdapter itemStore;
	/**
	 * Backing list shared with itemAdapter; positions passed by the row buttons index into it.
	 */
	private List<String> itemNames;
	private ItemListAdapter itemAdapter;
	private ModelObserver<Inspection> inspectionTracker;

	static EditItemsFragment newInstance(long inspectionId, String area) {
		Bundle args = new Bundle();
		args.putLong("inspectionId", inspectionId);
		args.putString("area", area);
		EditItemsFragment f = new EditItemsFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses getActivity() here since this fragment has no onAttach; the context and resolver
		// must be set before the observer is built from them.
		context = getActivity().getApplicationContext();
		BaseModelProvider provider = new InspectionProvider(context);
		itemStore = new InspectionItemDbAdapter(context);
		inspectionId = getArguments().getLong("inspectionId");
		areaRevision = provider.getVersionNum(inspectionId);
		areaName = getArguments().getString("area");
		resolver = context.getContentResolver();
		itemNames = new ArrayList<String>();
		inspectionTracker = new ModelObserver<Inspection>(resolver, provider, inspectionId, areaRevision, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutIds.insp_edit_item, container, false);

		// The adapter is created with the view and shares itemNames, and the loader starts only
		// once it exists because populateItems notifies it.
		itemAdapter = new ItemListAdapter(this, getActivity(), this, itemNames);
		setListAdapter(itemAdapter);
		getLoaderManager().initLoader(0, null, this);

		Button btnAdd = (Button) v.findViewById(ViewIds.btnAddItemFromList);
		btnAdd.setOnClickListener(new AddItemFromListClickListener(this));
		Button btnAddFromDialog = (Button) v.findViewById(ViewIds.btnAddItemFromDialog);
		btnAddFromDialog.setOnClickListener(new AddItemFromDialogClickListener(this));

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		inspectionTracker.register();
	}

	@Override
	public void onPause() {
		super.onPause();
		inspectionTracker.unregister();
	}

	private void addItem(final String itemName) {
		// Trims first, then makes the name unique among this area's loaded items, so " Sink"
		// becomes "Sink", or a different name if Sink is taken.
		String uniqueName = uniqueItemName(itemName.trim());
		InspectionItem defaultItem = new TriStateItem();
		defaultItem.setInspectionId(inspectionId);
		defaultItem.setArea(areaName);
		defaultItem.setItem(uniqueName);
		itemStore.insert2(defaultItem);
	}

	private void renameItem(String oldItemName, String newItemName) {
		// A change only in letter case, such as "sink" to "Sink", skips the uniqueness check
		// against itemNames, which still holds the old name; the new name is not trimmed.
		if (!newItemName.equalsIgnoreCase(oldItemName)) {
			newItemName = uniqueItemName(newItemName);
		}
		// Updates only the row that matches the inspection, the area and the old item name.
		String where = "inspectionId=? and area=? and item=?";
		ContentValues values = new ContentValues();
		values.put("item", newItemName);
		resolver.update(InspectionItemTable.inspectionItemUri, values, where, new String[] {
				String.valueOf(inspectionId), areaName, oldItemName });
	}

	public void confirmRemoveItem(int position) {
		// The name is looked up by position now, so position must be valid for the currently
		// loaded list.
		String itemName = itemNames.get(position);
		Bundle b = new Bundle();
		// The name, not the position, goes back through the bundle and is read as "itemName" under
		// request code 3.
		b.putString("itemName", itemName);
		DialogFragment dlg = ButtonDialogFragment.newInstance("", "Remove " + itemName + "?",
				getString(android.R.string.yes), getString(android.R.string.no), b);
		dlg.setTargetFragment(this, 3);
		dlg.show(getFragmentManager(), null);
	}

	public void showEditItemDialog(int position) {
		String oldItemName = itemNames.get(position);
		Bundle args = new Bundle();
		// Read back as "oldItemName" from the result so renameItem knows which row to update.
		args.putString("oldItemName", oldItemName);
		DialogFragment dlg = TextInputDialogFragment.newInstance(ResourceIds.frag_edit_items_title_edit,
				ResourceIds.frag_edit_items_hint, oldItemName, args);
		dlg.setTargetFragment(this, 2);
		dlg.show(getFragmentManager(), null);
	}

	private String uniqueItemName(String itemName) {
		// Compares against all loaded names of this area; the toast tells the user when the name
		// was changed.
		String uniqueItemName = UniqueNameUtils.makeUnique(itemName, itemNames);
		if (!uniqueItemName.equals(itemName)) {
			Toast.makeText(getActivity(), itemName + " already exists.  Changing to " + uniqueItemName,
					Toast.LENGTH_LONG).show();
		}
		return uniqueItemName;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK, data is read without a null check, so each dialog must return an intent;
		// other results only reach the superclass.
		if (resultCode == Activity.RESULT_OK) {
			String itemName = data.getStringExtra("text");
			// Request codes: 1 = new item typed in, 2 = rename, 3 = remove confirmed
			switch (requestCode) {
				case 2:
					String oldItemName = data.getStringExtra("oldItemName");
					renameItem(oldItemName, itemName);
					break;
				case 1:
					addItem(itemName);
					break;
				case 3:
					// For a removal the name comes from the confirm dialog's bundle and replaces
					// the text value.
					itemName = data.getStringExtra("itemName");
					String where = "inspectionId=? and area=? and item=?";
					resolver.delete(InspectionItemTable.inspectionItemUri, where, new String[] {
							String.valueOf(inspectionId), areaName, itemName });
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		// Projects only the item column, which is why populateItems reads column 0, and sorts with
		// NOCASE so "apple" comes before "Banana" regardless of case.
		String where = "inspectionId=? and area =?";
		String[] whereArgs = { String.valueOf(inspectionId), areaName };
		// Only id 0 is defined; any other id returns null.
		switch (id) {
			case 0:
				loader = new CursorLoader(context, InspectionItemTable.inspectionItemUri, new String[] { "item" }, where,
					whereArgs, "item COLLATE NOCASE ASC");
				break;
		}
		return loader;
	}

	public void populateItems(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case 0:
				itemNames.clear();
				// An empty cursor is already after its last row after moveToFirst, so the area
				// shows no items.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String item = cursor.getString(0);
					itemNames.add(item);
					cursor.moveToNext();
				}
				// itemNames is the adapter's backing list, so this notify is all the refresh
				// needed.
				itemAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		populateItems(loader, cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clearing the adapter also empties itemNames, the list it is built on.
		itemAdapter.clear();
	}

	@Override
	public void onVersionChanged(long modelId, long version) {
		areaRevision = version;
		// Reruns the item query after any version change of the inspection, which is how the adds,
		// renames and removals above reach the list.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onItemSelected(int position) {
		// position indexes the same array the list dialog showed; the chosen name then goes
		// through addItem like a typed one.
		String[] items = getResources().getStringArray(ArrayResourceIds.item_names_add_from_list);
		addItem(items[position]);
	}
}
