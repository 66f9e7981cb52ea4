/*
 * Lists the distinct areas of one inspection and lets the user add, rename and remove them; an
 * area exists only as item rows that carry its name. Edits go straight to the inspection item
 * table through the content resolver or the item store. The list is not patched locally but
 * reloaded when the ModelObserver, registered while resumed, reports a new inspection version to
 * onVersionChanged, which restarts loader 0. Dialog results arrive through onActivityResult by
 * request code, and list picks through onItemSelected. areaNames is the adapter's own backing
 * list, so loading or clearing it updates the rows.
 */
package com.solnonia.vtlib.form.edit;

import android.app.Activity;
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
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ListItemListener;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.form.model.TriStateItem;
import com.solnonia.vtlib.provider.InspectionItemTable;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;
import com.solnonia.vtlib.provider.forms.InspectionItemDbAdapter;
import com.solnonia.vtlib.provider.forms.InspectionProvider;
import com.solnonia.vtlib.util.UniqueNameUtils;

import java.util.ArrayList;
import java.util.List;

public class EditAreasFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, VersionListener, ListItemListener {

	/**
	 * Package-visible because AreaListAdapter is built on this same list, so the list must exist
	 * before the adapter is created.
	 */
	List<String> areaNames;
	private AreaListAdapter adapter;
	private long inspectionId;
	/**
	 * Latest known version of the inspection, first read from the provider and then set by each
	 * onVersionChanged.
	 */
	private long areaRevision;
	private Context context;
	private ContentResolver resolver;
	private InspectionItemDbAdapter itemStore;
	private ModelObserver<Inspection> inspectionTracker;

	static EditAreasFragment newInstance(long inspectionId) {
		Bundle args = new Bundle();
		args.putLong("inspectionId", inspectionId);
		EditAreasFragment f = new EditAreasFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The context, item store and resolver are set here because onCreate, which runs after
		// onAttach, needs the context and resolver for the provider and observer.
		context = activity.getApplicationContext();
		itemStore = new InspectionItemDbAdapter(context);
		resolver = context.getContentResolver();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseModelProvider provider = new InspectionProvider(context);
		inspectionId = getArguments().getLong("inspectionId");
		areaRevision = provider.getVersionNum(inspectionId);
		inspectionTracker = new ModelObserver<Inspection>(resolver, provider, inspectionId, areaRevision, this);
		areaNames = new ArrayList<String>();
		
		// The adapter captures areaNames, so the list is created first; the loader then fills it
		// asynchronously.
		adapter = new AreaListAdapter(this, context);
		getLoaderManager().initLoader(0, null, this);
		setListAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK, data is read without a null check, so each dialog must return an intent;
		// cancelled dialogs change nothing.
		if (resultCode == Activity.RESULT_OK) {
			String areaName = data.getStringExtra("text");
			// Request codes: 1 = remove confirmed, 2 = rename, 3 = new area typed in
			switch (requestCode) {
			case 1:
				// Code 1 takes the name from the "areaName" key that RemoveAreaClickListener
				// placed in the confirm dialog's bundle, not from the typed text.
				deleteArea(data.getStringExtra("areaName"));
				break;
			case 2:
				// "oldAreaName" is the key EditAreaNameClickListener put into the dialog
				// arguments.
				String oldAreaName = data.getStringExtra("oldAreaName");
				renameArea(oldAreaName, areaName);
				break;
			case 3:
				addArea(areaName);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutIds.insp_edit_area, container, false);
		Button btnAddFromList = (Button) v.findViewById(ViewIds.btnAddAreaFromList);
		btnAddFromList.setOnClickListener(new AddAreaFromListClickListener(this));
		Button btnAddFromDialog = (Button) v.findViewById(ViewIds.btnAddAreaFromDialog);
		btnAddFromDialog.setOnClickListener(new AddAreaFromDialogClickListener(this));
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with unregister in onPause, so each resume registers the observer again.
		inspectionTracker.register();
	}

	@Override
	public void onPause() {
		super.onPause();
		inspectionTracker.unregister();
	}

	@Override
	public void onVersionChanged(long modelId, long version) {
		areaRevision = version;
		// restartLoader runs the query again, so any insert, rename or delete shows up after the
		// version change rather than through local edits.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onItemSelected(int position) {
		addAreaFromList(position);
	}

	private void addAreaFromList(int position) {
		// position indexes the same array the list dialog showed; a position outside it throws
		// ArrayIndexOutOfBoundsException.
		String[] names = getResources().getStringArray(ArrayResourceIds.area_names_add_from_list);
		String areaName = names[position];
		addArea(areaName);
	}

	private void addArea(final String areaName) {
		// Trims before the uniqueness check, so "  Kitchen " is compared and stored as "Kitchen".
		String cleanedName = areaName.trim();
		// Checks against the names currently loaded; if makeUnique returns a different name, the
		// toast tells the user and that name is used.
		String uniqueName = UniqueNameUtils.makeUnique(cleanedName, areaNames);
		if (!cleanedName.equals(uniqueName)) {
			Toast.makeText(getActivity(), cleanedName + " already exists.  Changing to " + uniqueName, Toast.LENGTH_LONG)
					.show();
		}
		// A new area is stored as a first placeholder item in that area
		InspectionItem defaultItem = new TriStateItem();
		defaultItem.setInspectionId(inspectionId);
		defaultItem.setArea(uniqueName);
		// The item name is fixed, so every new area starts with one item called item_1.
		defaultItem.setItem("item_1");
		itemStore.insert2(defaultItem);
	}

	private void deleteArea(String areaName) {
		// Deletes every item row of this inspection whose area matches, which removes the area
		// because areas are only names on items.
		String where = "inspectionId=? and area=?";
		resolver.delete(InspectionItemTable.inspectionItemUri, where, new String[] { String.valueOf(inspectionId),
				areaName });
	}

	final void launchEditItems(String areaName) {
		// Called from LaunchEditItemsClickListener; passes the inspection and area that
		// EditItemsActivity hands to EditItemsFragment.
		Intent intent = new Intent(getActivity(), EditItemsActivity.class).putExtra("inspectionId", inspectionId)
				.putExtra("area", areaName);
		getActivity().startActivity(intent);
	}

	private void renameArea(String oldAreaName, String updatedAreaName) {
		// Compares against every name except the one being renamed, so the area's own current name
		// does not count as a clash.
		List<String> otherNames = new ArrayList<String>(areaNames);
		otherNames.remove(oldAreaName);
		String uniqueName = UniqueNameUtils.makeUnique(updatedAreaName, otherNames);
		if (!updatedAreaName.equals(uniqueName)) {
			Toast.makeText(getActivity(), updatedAreaName + " already exists.  Changing to " + uniqueName, Toast.LENGTH_LONG)
					.show();
		}
		// One update moves every item row of the old area to the new name together.
		String where = "inspectionId=? and area=?";
		ContentValues args = new ContentValues();
		args.put("area", uniqueName);
		resolver.update(InspectionItemTable.inspectionItemUri, args, where, new String[] { String.valueOf(inspectionId),
				oldAreaName });
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		// Only loader id 0 is defined; any other id yields null.
		switch (id) {
		case 0:
			String where = "inspectionId=?";
			// No projection is given; populateAreas reads column 0 of each row as an area name.
			loader = new CursorLoader(context, InspectionItemTable.inspectionItemAreaUri, null, where,
					new String[] { String.valueOf(inspectionId) }, null);
			break;
		}
		return loader;
	}

	public void populateAreas(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case 0:
			areaNames.clear();
			// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
			// and the list stays empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String item = cursor.getString(0);
				areaNames.add(item);
				cursor.moveToNext();
			}
			// The "Finish" area is not offered for editing
			areaNames.remove("Finish");
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		populateAreas(loader, cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clearing the adapter also empties areaNames, since the adapter is built on that list.
		adapter.clear();
	}
}
