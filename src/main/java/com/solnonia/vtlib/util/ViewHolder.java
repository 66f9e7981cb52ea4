/*
 * Caches the label and icon views of one directory row, found once when the row is inflated, so
 * DirectoryAdapter can rebind recycled rows without searching the view tree.
 */
package com.solnonia.vtlib.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class ViewHolder {

    final DirectoryAdapter owner;
    TextView labelView;
    ImageView iconView;

    public ViewHolder(DirectoryAdapter owner, View root) {
        this.owner = owner;
        labelView = (TextView) root.findViewById(ViewIds.labelTV);
        iconView = (ImageView) root.findViewById(ViewIds.iconIV);
    }
}
