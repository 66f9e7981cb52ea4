/*
 * List adapter for the directory picker that renders each File as a label and a folder icon,
 * reusing row views through a ViewHolder kept in the view tag. The entry equal to the picker's
 * current folder is shown as "..." with an upload-folder icon, and entries without a parent are
 * hidden.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnonia.hvat.adapter.FilterableListAdapter;
import com.solnonia.vtlib.DrawableIds;

import java.io.File;
import java.util.List;

class DirectoryAdapter extends FilterableListAdapter<File> {

    private int itemLayoutRes;
    final DirectoryPickerDialog owner;

    public DirectoryAdapter(DirectoryPickerDialog owner, Context context, int layoutRes, List data) {
        super(context, layoutRes, data);

        // owner supplies selectedDirectory, which getView reads for every row.
        this.owner = owner;
        itemLayoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        File item = getItem(position);
        final ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated against parent without attaching, then tagged with its holder so recycled
            // rows skip the view lookups.
            convertView = inflater.inflate(itemLayoutRes, parent, false);

            holder = new ViewHolder(this, convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String name = item.getName();
        Integer iconId;
        // Rows exist only after ListFilesTask has filled entries, and it sets selectedDirectory in
        // the same step.
        if (owner.selectedDirectory.equals(item)) {
            name = "...";
            iconId = DrawableIds.ic_folder_upload_grey600_36dp;
        } else {
            iconId = DrawableIds.ic_folder_grey600_36dp;
        }
        holder.labelView.setText(name);
        holder.iconView.setImageResource(iconId);

        // A root-level entry is hidden, not removed, so row positions still match entries.
        convertView.setVisibility(item.getParentFile() != null ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
