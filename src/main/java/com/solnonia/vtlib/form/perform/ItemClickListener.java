/*
 * Opens the items behind a missed entry clicked on the finish screen. The click position indexes
 * InspectionFinishFragment.incompleteItems, which is built in the same order as the list labels,
 * and that item's area and form name choose what to show. In a two-pane layout an
 * InspectionItemsFragment replaces the item list pane. Otherwise InspectItemsActivity is started
 * with the same values, and the current activity is finished.
 */
package com.solnonia.vtlib.form.perform;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solnonia.vtlib.R;

class ItemClickListener implements AdapterView.OnItemClickListener {

  final InspectionFinishFragment finishFragment;

  ItemClickListener(InspectionFinishFragment finishFragment) {
    this.finishFragment = finishFragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (finishFragment.getArguments().getBoolean("hasTwoPane")) {
      InspectionItemsFragment frag = InspectionItemsFragment.newInstance(
          finishFragment.inspectionId,
          finishFragment.incompleteItems
              .get(position)
              .getArea(), finishFragment.incompleteItems.get(position).getFormName());
      finishFragment.getFragmentManager().beginTransaction()
          .replace(R.id.insp_item_list, frag)
          .commit();
    } else {
      Intent itemIntent = new Intent(finishFragment.getActivity(), InspectItemsActivity.class);
      itemIntent.putExtra("area", finishFragment.incompleteItems
          .get(position)
          .getArea());
      itemIntent.putExtra("inspectionId", finishFragment.inspectionId);
      itemIntent.putExtra("form_name", finishFragment.incompleteItems
          .get(position)
          .getFormName());
      finishFragment.getActivity().startActivityForResult(itemIntent, 16);
      finishFragment.getActivity().finish();
    }
  }
}
