/*
 * Lists one inspection's items for a single area and form name, loaded in the background by a
 * CursorLoader with id 1. The query starts from onCreateView, and the finished cursor is swapped
 * into InspectionItemsAdapter. Either the list or an empty message is shown, depending on the row
 * count. When a new version is reported, the loader is restarted so the rows are queried again.
 */
package com.solnonia.vtlib.form.perform;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.provider.InspectionItemTable;

public class InspectionItemsFragment extends PerformInspectionFragment implements LoaderManager.LoaderCallbacks {

  private ListView itemsListView;
  private TextView emptyView;
  private InspectionItemsAdapter itemsAdapter;

  private String area;
  private String formName;

  /** Return a new instance of the InspectionItemsFragment */
  public static InspectionItemsFragment newInstance(long inspectionId, String area, String formName) {
    final Bundle bundle = new Bundle();
    bundle.putLong("inspectionId", inspectionId);
    bundle.putString("area", area);
    bundle.putString("form_name", formName);
    InspectionItemsFragment fragment = new InspectionItemsFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    area = getArguments().getString("area");
    formName = getArguments().getString("form_name");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View inspView = inflater.inflate(R.layout.insp_items_fragment, container, false);
    itemsListView = (ListView) inspView.findViewById(R.id.itemsList);
    emptyView = (TextView) inspView.findViewById(android.R.id.empty);
    // Shows a loading message until updateFromCursor replaces it with "No Assets" once a cursor
    // arrives.
    emptyView.setText(getResources().getString(R.string.insp_loading_items));
    itemsAdapter = new InspectionItemsAdapter(this , getActivity(), null);
    itemsListView.setAdapter(itemsAdapter);

    getLoaderManager().initLoader(1, null, this);

    return inspView;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
    Loader<Cursor> fragLoader = null;
    switch (loaderId) {
      case 1:
        // The selection args fill the three placeholders in order: the inspection id from the
        // superclass, then the area and form name from the arguments.
        CursorLoader childCursorLoader = new CursorLoader(getAppContext(),
            InspectionItemTable.inspectionItemUri,
            null,
            "inspectionId=? and area=? and form_name=?",
            new String[] {String.valueOf(getInspectionId()), area, formName}, null);

        fragLoader = childCursorLoader;
        break;
    }
    // Any other loader id yields null.
    return fragLoader;
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    updateFromCursor(loader, (Cursor) data);
  }

  @Override
  public void onLoaderReset(Loader loader) {
    // Drops the cursor so the adapter stops using the one the loader is releasing.
    itemsAdapter.changeCursor(null);
  }

  public void updateFromCursor(Loader<Cursor> loader, Cursor data) {
    switch (loader.getId()) {
      case 1:
        // changeCursor also closes the previous cursor.
        itemsAdapter.changeCursor(data);
        emptyView.setText("No Assets");
        if (data.getCount() == 0) {
          emptyView.setVisibility(View.VISIBLE);
          itemsListView.setVisibility(View.GONE);
        } else {
          emptyView.setVisibility(View.GONE);
          itemsListView.setVisibility(View.VISIBLE);
        }
        break;
    }
  }

  @Override
  public void onVersionChanged(long oldVersion, long newVersion) {
    // Discards the current query and runs it again, so the list reflects the new data.
    getLoaderManager().restartLoader(1, null, this);
  }
}
