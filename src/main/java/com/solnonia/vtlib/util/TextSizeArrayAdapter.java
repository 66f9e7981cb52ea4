/*
 * Array adapter for the multi-select spinner's items that applies the spinner's text size to each
 * row view.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class TextSizeArrayAdapter extends ArrayAdapter<String> {
    final MultiSpinner spinner;

    TextSizeArrayAdapter(MultiSpinner spinner, Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);

        this.spinner = spinner;
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        android.view.View v = super.getView(position, convertView, parent);

        // Zero means no size was set, so the row keeps its layout's size; the cast assumes the row
        // view is a TextView.
        if (spinner.textSize != 0) {
            ((TextView) v).setTextSize(spinner.textSize);
        }

        return v;
    }
}
