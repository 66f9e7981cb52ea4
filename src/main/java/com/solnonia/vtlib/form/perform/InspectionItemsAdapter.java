/*
 * Cursor-backed list adapter for inspection item rows that leaves reading and binding to
 * InspectionItemsFragment. Each row is inflated from insp_items_list_row. On bind, the fragment's
 * item provider turns the cursor's current row into an InspectionItem, which the fragment binds to
 * the view together with the row position.
 */
package com.solnonia.vtlib.form.perform;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.form.model.InspectionItem;

class InspectionItemsAdapter extends CursorAdapter {

  final InspectionItemsFragment fragment;

  private LayoutInflater inflater;

  public InspectionItemsAdapter(InspectionItemsFragment fragment, Context context, Cursor c) {
    super(context, c, 0);
    this.fragment = fragment;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    InspectionItem item = fragment.getItemProvider().readItem(cursor);
    fragment.bindItemRow(view, item, cursor.getPosition());
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    return inflater.inflate(R.layout.insp_items_list_row, parent, false);
  }
}
