/*
 * Shows inspection areas as expandable groups whose children are the inspection items of each
 * area, taken from the map the fragment fills while loading. Rows are bound by the owning
 * fragment's row methods. The adapter reads the fragment's Finish area, activated position and
 * first-load flag, and clears that flag once it has told the listener about the activated area.
 * Children are display-only: each is disabled and none is selectable.
 */
package com.solnonia.vtlib.form.perform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.solnonia.hoslib.model.IInspectionArea;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.ViewIds;

import java.util.HashMap;
import java.util.List;

class InspectAreaExpandableAdapter extends BaseExpandableListAdapter {

    final InspectAreasFragment fragment;
    private List<IInspectionArea> areas;
    /**
     * Keyed by the same area objects held in areas, so lookups depend on those objects' equality.
     */
    private HashMap<IInspectionArea, List<InspectionItem>> itemsByArea;

    public InspectAreaExpandableAdapter(InspectAreasFragment fragment,  Context context,
                                        List areas, HashMap itemsByArea) {
        super();

        this.fragment = fragment;
        this.areas = areas;
        this.itemsByArea = itemsByArea;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getArea(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return areas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        IInspectionArea area = areas.get(groupPosition);
        // The Finish group, and every group when getShowFinishArea is true, reports no children;
        // the Finish test comes first because the Finish area is added to the list without an
        // entry in the map.
        return area.equals(fragment.getFinishArea()) || fragment.getShowFinishArea() ? 0 : itemsByArea.get(area).size();
    }

    public IInspectionArea getArea(int groupPosition) {
        return areas.get(groupPosition);
    }

    public InspectionItem getChildItem(int groupPosition, int childPosition) {
        IInspectionArea area = areas.get(groupPosition);
        List<InspectionItem> items = itemsByArea.get(area);
        return items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        InspectionItem item = getChildItem(groupPosition, childPosition);
        // Child ids come from the item's own id, while hasStableIds reports false, so the list is
        // told not to keep ids across data changes.
        return item.getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        IInspectionArea area = getArea(groupPosition);

        // Determine if the form name should be shown for the row
        boolean showFormName = true;
        if (groupPosition > 0) {
            IInspectionArea prevArea = getArea(groupPosition - 1);
            showFormName = !area.getFormName().equalsIgnoreCase(prevArea.getFormName());
        }

        View v = fragment.bindAreaRow(convertView, area, showFormName);

        ImageView groupIndicator = (ImageView)v.findViewById(ViewIds.groupIndicator);
        // The indicator shows a minus icon when the group is expanded and a plus icon otherwise,
        // and it is hidden for the Finish group, which has no children to open.
        groupIndicator.setImageResource(isExpanded ? DrawableIds.ic_minus_white_24dp : DrawableIds.ic_plus_white_24dp);
        groupIndicator.setVisibility(area.equals(fragment.getFinishArea()) ? View.GONE : View.VISIBLE);

        // Unlike the flat adapter, no row is checked here; only the one-time listener call for the
        // activated group is made.
        if (groupPosition == fragment.activatedPosition) {
            //  notify the listener
            if (fragment.detailsFirstLoad && !area.equals(fragment.getFinishArea())) {
                fragment.listener.onAreaSelected(area.getName(), area.getFormName());
                fragment.detailsFirstLoad = false;
            }
        }

        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        InspectionItem item = getChildItem(groupPosition, childPosition);
        View v = fragment.bindItemRow(convertView, item, childPosition);
        v.setEnabled(false);

        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
