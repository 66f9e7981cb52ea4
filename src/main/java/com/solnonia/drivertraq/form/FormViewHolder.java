package com.solnonia.drivertraq.form;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

// Used for re-using view cells in lists (getView(int,View,ViewGroup))
class FormViewHolder {

    final FormAdapter adapter;
    ImageView thumbnail;
    TextView nameView;

    /**
     * Thumbnail visibility is set only at inflation, so setShowThumbnails affects rows inflated
     * afterwards.
     */
    public FormViewHolder(FormAdapter aAdapter, View convertView) {
        adapter = aAdapter;
        thumbnail = (ImageView) convertView.findViewById(ViewIds.ivFormThumbnail);
        nameView = (TextView) convertView.findViewById(ViewIds.tvFormName);

        // Disable if set to hide thumbnails
        thumbnail.setVisibility(adapter.showThumbnails ? View.VISIBLE : View.GONE);
    }
}
