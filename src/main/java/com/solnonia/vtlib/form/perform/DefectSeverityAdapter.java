/*
 * Feeds a list widget with one row per defect severity, pairing the severity at each position with
 * the icon resource at the same position in a second list. Each row shows the severity's toString
 * text beside its icon. Lookups go both ways: from a position to a severity or icon, and from a
 * severity to its position.
 */
package com.solnonia.vtlib.form.perform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonia.vtlib.form.model.InspectionItem.DefectSeverity;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.LayoutIds;

import java.util.List;

public class DefectSeverityAdapter extends BaseAdapter {

    private Context context;
    private List<DefectSeverity> severities;
    private List<Integer> iconResIds;
    private boolean selectable = false;

    public DefectSeverityAdapter(Context context, List<DefectSeverity> severities, List<Integer> iconResIds) {
        this.context = context;
        this.iconResIds = iconResIds;
        this.severities = severities;
    }

    public boolean getSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public int getIconResId(int position) {
        return iconResIds.get(position);
    }

    public int indexOfSeverity(DefectSeverity severity) {
        return severities.indexOf(severity);
    }

    @Override
    public int getCount() {
        // The count comes from the icon list, so the severity list must have at least as many
        // entries, or getView and getItem throw for the higher positions.
        return iconResIds.size();
    }

    public DefectSeverity getSeverity(int position) {
        return severities.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getSeverity(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A recycled row is reused as is, and a new one is inflated only when none is handed in;
        // either way the text and icon are then refilled for this position.
        if(rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LayoutIds.insp_severity_list_item, null);
        }

        ImageView icon = (ImageView) rowView.findViewById(ViewIds.imageView);
        TextView textView = (TextView) rowView.findViewById(ViewIds.textView);
        DefectSeverity severity = severities.get(position);
        textView.setText(severity.toString());
        icon.setImageResource(iconResIds.get(position));

        return rowView;
    }
}
