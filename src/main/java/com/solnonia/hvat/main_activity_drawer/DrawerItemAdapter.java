/*
 * Adapts a list of DrawerItem entries to drawer rows, each showing the item's icon and title. A
 * row layout is inflated only when the list supplies no recycled view.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

import java.util.List;

public class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {
    public DrawerItemAdapter(Context context, List<DrawerItem> items) {
        // Passes -1 as the layout resource because getView always inflates its own layout and
        // never uses the ArrayAdapter default.
        super(context, -1, items);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not DrawerItem.getItemId; the click listener reads the item
        // id from the item itself.
        return position;
    }

    /**
     * Returns Inflated View.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval = convertView;
        // A recycled row is reused as is, but its child views are looked up again on every bind.
        if (retval == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            retval = inflater.inflate(LayoutIds.drawer_list_item, parent, false);
        }
        ImageView icon = (ImageView) retval.findViewById(ViewIds.drawer_icon);
        TextView name = (TextView) retval.findViewById(ViewIds.drawer_title);

        DrawerItem drawerItem = this.getItem(position);

        icon.setImageResource(drawerItem.getIconResId());
        name.setText(drawerItem.getTitle());

        return retval;
    }
}
