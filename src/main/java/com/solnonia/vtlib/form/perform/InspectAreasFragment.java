/*
 * Lists the areas of one inspection, loaded through a cursor loader that reads each area's name,
 * item counts and form name while excluding the Finish area, which is then appended last.
 * Depending on getShowFinishArea it drives either a flat list with a checked row or an expandable
 * list whose groups open onto each area's items. Both adapters share its areas list, item map,
 * activated position and first-load flag. Selections go to the host activity through the listener
 * set in onAttach, the options menu opens the area and item editors, and a version change restarts
 * the loader.
 */
package com.solnonia.vtlib.form.perform;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.hoslib.model.IInspectionArea;
import com.solnonia.vtlib.form.edit.EditAreasActivity;
import com.solnonia.vtlib.form.edit.EditItemsActivity;
import com.solnonia.vtlib.form.model.InspectionArea;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.provider.InspectionItemTable;
import com.solnonia.vtlib.provider.forms.InspectionItemDbAdapter;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.MenuIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InspectAreasFragment extends PerformInspectionFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener,
        ExpandableListView.OnGroupExpandListener {

    /**
     * Shared do-nothing listener, in place before attach and after detach, so calls on listener
     * never meet null.
     */
    private static AreaSelectionListener noOpCallbacks = new NoOpAreaSelectionListener();

    private Context appContext;
    private Menu optionsMenu;
    private List<IInspectionArea> areas;
    private HashMap<IInspectionArea, List<InspectionItem>> itemsByArea;
    /**
     * True until the activated area has been reported once after display; saved and restored with
     * the activated position.
     */
    boolean detailsFirstLoad = true;
    AreaSelectionListener listener = noOpCallbacks;
    ListView listView;
    /**
     * Index into areas of the selected row; it starts at the first row and is saved across
     * recreation.
     */
    int activatedPosition = 0;
    private InspectAreaAdapter areaAdapter;
    private InspectAreaExpandableAdapter groupAdapter;
    private ExpandableListView expandableList;
    private TextView emptyView;

    public static InspectAreasFragment newInstance(long inspectionId) {
        Bundle args = new Bundle();
        args.putLong("inspectionId", inspectionId);
        InspectAreasFragment fragment = new InspectAreasFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();

        // The host must implement AreaSelectionListener; attaching to any other activity fails at
        // once.
        if (!(activity instanceof AreaSelectionListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        listener = (AreaSelectionListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.insp_areas_fragment, container, false);

        expandableList = (ExpandableListView) root.findViewById(ViewIds.areaELV);
        listView = (ListView) root.findViewById(ViewIds.areaList);
        emptyView = (TextView) root.findViewById(android.R.id.empty);

        // Starting with only the Finish area lets the list show it before the loader delivers any
        // rows.
        this.areas = new ArrayList<IInspectionArea>();
        itemsByArea = new HashMap<IInspectionArea, List<InspectionItem>>();
        this.areas.add(getFinishArea());

        // Runs after the views are found, since it needs both lists; each call builds a fresh
        // adapter over the shared lists.
        saveInspection();

        getLoaderManager().initLoader(1, null, this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        saveInspection();
    }

    private void saveInspection() {
        // Exactly one of the two lists is visible: the flat list when getShowFinishArea is true,
        // the expandable one otherwise.
        expandableList.setVisibility(getShowFinishArea() ? View.GONE : View.VISIBLE);
        listView.setVisibility(!getShowFinishArea() ? View.GONE : View.VISIBLE);

        if (getShowFinishArea()) {
            areaAdapter = new InspectAreaAdapter(this, getActivity(), LayoutIds.insp_areas_list_row, areas);
            listView.setAdapter(areaAdapter);
            listView.setOnItemClickListener(this);
            // Re-checks the remembered row, so the selection survives a resume or a restored
            // state.
            listView.setItemChecked(activatedPosition, true);
        }
        else {
            groupAdapter = new InspectAreaExpandableAdapter(this, getActivity(), areas, itemsByArea);
            expandableList.setAdapter(groupAdapter);
            expandableList.setOnGroupExpandListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row is checked and remembered before the listener runs, so
        // onPrepareOptionsMenu and openEditItems see the new position.
        listView.setItemChecked(position, true);
        activatedPosition = position;

        IInspectionArea area = areas.get(position);
        listener.onAreaSelected(area.getName(), area.getFormName());
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Expanding the Finish group reports it as selected; other groups only expand to show
        // their items.
        if (groupAdapter.getArea(groupPosition).equals(getFinishArea())) {
            IInspectionArea area = groupAdapter.getArea(groupPosition);
            listener.onAreaSelected(area.getName(), area.getFormName());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If available, restore the activated item position
        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
            activatedPosition = savedInstanceState.getInt("activated_position");
            detailsFirstLoad = savedInstanceState.getBoolean("details_first_load");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = noOpCallbacks;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are saved only for a valid position, and onViewCreated restores the flag
        // only when the position key exists.
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt("activated_position", activatedPosition);
            outState.putBoolean("details_first_load", detailsFirstLoad);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
        inflater.inflate(MenuIds.actionbar_inspect_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Editing items needs a chosen area, so the action is disabled when no valid position is
        // held.
        optionsMenu.findItem(ViewIds.actionInspEditItems).setEnabled(activatedPosition != ListView.INVALID_POSITION);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int id = item.getItemId();
        if (id == ViewIds.actionInspEditAreas) {
            openEditAreas();
        }
        else if (id == ViewIds.actionInspEditItems) {
            openEditItems();
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void openEditItems() {
        // The activated position picks the area whose items are edited.
        String area = areas.get(activatedPosition).getName();

        Intent notepadIntent = new Intent(getActivity(), EditItemsActivity.class)
                .putExtra("inspectionId", getInspectionId())
                .putExtra("area", area);
        startActivity(notepadIntent);
    }

    private void openEditAreas() {
        Intent notepadIntent = new Intent(getActivity(), EditAreasActivity.class)
                .putExtra("inspectionId", getInspectionId());
        startActivity(notepadIntent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        // The two arguments bind the inspection id and the excluded Finish area name, in the order
        // the selection string uses them.
        String[] selectionArgs = new String[] {String.valueOf(getInspectionId()), "Finish"};

        switch (id) {
            case 1:
                loader = new CursorLoader(appContext,
                        InspectionItemTable.inspectionItemAreaUri, null,
                        "inspectionId=? and area!=?", selectionArgs, null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadAreas(loader, data);
    }

    public void loadAreas(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                IInspectionArea iArea;
                String currentFormName, formName, area, totalCount, doneCount;
                areas.clear();
                currentFormName = "";

                // Columns are read by index as area name, total item count, done item count and
                // form name; the counts arrive as strings, and parseInt throws if one is not
                // numeric.
                for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
                    area = data.getString(0);
                    totalCount = data.getString(1);
                    doneCount = data.getString(2);
                    formName = data.getString(3);

                    if (!currentFormName.equals(formName)) {
                        currentFormName = formName;
                    }

                    iArea = new InspectionArea()
                            .setName(area)
                            .setFormName(formName)
                            .setInspectionItemTotalCount(Integer.parseInt(totalCount))
                            .setInspectionItemsDoneCounts(Integer.parseInt(doneCount));
                    // get all items in this area
                    List<InspectionItem> items = new InspectionItemDbAdapter(appContext)
                            .findItemsByForm(getInspectionId(), area, formName);
                    areas.add(iArea);
                    itemsByArea.put(iArea, items);
                }

                // The Finish area is kept as the last entry; it is appended unless the list
                // already ends with it.
                if (areas.size() == 0 || !areas.get(areas.size() - 1).equals(getFinishArea())) {
                    areas.add(getFinishArea());
                }
                final boolean empty;
                // Only the adapter for the current mode was created in saveInspection, so only
                // that one is notified and checked for emptiness.
                if (getShowFinishArea()) {
                    areaAdapter.notifyDataSetChanged();
                    empty = areaAdapter.isEmpty();
                }
                else {
                    groupAdapter.notifyDataSetChanged();
                    empty = groupAdapter.getGroupCount() == 0;
                }
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Do nothing
    }

    @Override
    public void onVersionChanged(long oldVersion, long newVersion) {
        super.onVersionChanged(oldVersion, newVersion);
        // A new data version reloads the areas by restarting the same loader id.
        getLoaderManager().restartLoader(1, null, this);
    }

}
