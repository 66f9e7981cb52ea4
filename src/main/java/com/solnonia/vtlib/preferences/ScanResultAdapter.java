/*
 * List adapter that draws scan results as numbered rows, each showing the name and address of the
 * ScanResultItem at that position.
 */
package com.solnonia.vtlib.preferences;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

import java.util.ArrayList;

class ScanResultAdapter extends BaseAdapter {

    final DeviceScanDialogFragment dialog;

    private Activity activity;

    private ArrayList<ScanResultItem> items;

    private LayoutInflater inflater = null;

    public ScanResultAdapter(DeviceScanDialogFragment dialog, Activity a, ArrayList items) {
        this.dialog = dialog;
        activity = a;
        // The list is kept by reference, not copied, so the caller's later changes show once the
        // adapter is told the data changed.
        this.items = items;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id shifts when earlier items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Reuses a recycled row when the list supplies one, and inflates a fresh row only
        // otherwise.
        if (convertView == null) {
            vi = inflater.inflate(LayoutIds.list_row_vbus_geometris_device_scan, null);
        }

        TextView addrTv = (TextView) vi.findViewById(ViewIds.addressTv);
        TextView nameTv = (TextView) vi.findViewById(ViewIds.nameTv);
        TextView rowIdTv = (TextView) vi.findViewById(ViewIds.rowNumberTv);

        // Rows are numbered from one, so position 0 shows 1.
        int rowNum = position + 1;

        rowIdTv.setText(String.valueOf(rowNum));

        ScanResultItem scanItem = items.get(position);
        addrTv.setText(scanItem.address);
        nameTv.setText(scanItem.name);

        return vi;
    }
}
