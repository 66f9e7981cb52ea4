/*
 * A Spinner that opens a multi-choice AlertDialog instead of a dropdown list. The selected array
 * is passed to the dialog as the initial checked state, and each tap records the item's state in
 * selectionMap. On cancel, updateDisplay rebuilds the adapter so it holds a single entry that
 * joins the selected items, then reports the selection to the listener. items, selected and
 * listener must be set before the dialog opens or updateDisplay runs, because these methods
 * dereference them without checks.
 */
package com.solnonia.vtlib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class MultiSpinner extends Spinner implements DialogInterface.OnCancelListener,
        DialogInterface.OnMultiChoiceClickListener {
    private List<String> items;
    private boolean[] selected;
    private String title;
    private SelectionListener listener;
    private LinkedHashMap<String, Boolean> selectionMap = new LinkedHashMap<>();
    /**
     * Pixel size from android:textSize, or 0 when the attribute is not set.
     */
    float textSize;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // refresh text on spinner
        updateDisplay();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The map is keyed by item text, so two items with the same text share one entry.
        selectionMap.put(items.get(which), isChecked);
    }

    @Override
    public boolean performClick() {
        // The superclass call still runs click handling. Returning true marks the click as
        // handled.
        super.performClick();
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this)
                .setPositiveButton(android.R.string.ok,
                        new CancelClickListener(this))
                .setOnCancelListener(this).show();
        return true;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.textSize
        });
        textSize = a.getDimension(0, 0);
        a.recycle();
    }

    /**
     * Only sets entries to true and never clears earlier selections. An index outside items or
     * selected throws.
     */
    public void setSelectedIndices(List<Integer> indices) {
        for (int i = 0; i < indices.size(); ++i) {
            selectionMap.put(items.get(indices.get(i)), true);
            selected[indices.get(i)] = true;
        }
    }

    /**
     * Reads the selected array, while getSelectedItems and updateDisplay read selectionMap.
     * onClick writes only the map, so the two can differ.
     */
    public List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            if (selected[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    /**
     * Resets every item, so items that are not in the set become false in both the array and the
     * map. The parameter shadows the field, which is why the field is reached through
     * this.selected.
     */
    public void setSelectedItems(Set<String> selected) {
        for (int i = 0; i < items.size(); ++i) {
            String item = items.get(i);
            this.selected[i] = selected.contains(item);
            selectionMap.put(item, this.selected[i]);
        }
    }

    public Set<String> getSelectedItems() {
        Set<String> selectedItems = new HashSet<>();

        for (int i = 0; i < items.size(); ++i) {
            String item = items.get(i);
            // An item with no entry in selectionMap counts as not selected.
            if (Boolean.TRUE.equals(selectionMap.get(item))) {
                selectedItems.add(item);
            }
        }

        return selectedItems;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void updateDisplay() {
        // refresh text on spinner
        StringBuilder spinnerBuffer = new StringBuilder();
        String delimiter = "";
        // Despite its name, this holds the total item count. Items are appended in list order, not
        // click order: with items [A, B, C] and A and C true, the text is "A, C".
        int selectedItemsCount = items.size();
        for (int i = 0; i < selectedItemsCount; i++) {
            String item = items.get(i);
            if (Boolean.TRUE.equals(selectionMap.get(item))) {
                spinnerBuffer.append(delimiter);
                spinnerBuffer.append(item);
                delimiter = ", ";
            }
        }
        // The adapter holds a single string, so the spinner shows the summary as its only entry.
        ArrayAdapter<String> adapter = new TextSizeArrayAdapter(this, getContext(), android.R.layout.simple_spinner_item,
                new String[]{
                        spinnerBuffer.toString()
                });
        setAdapter(adapter);
        listener.onSelectionChanged(getSelectedItems());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // The live map is stored by reference rather than copied.
        ss.selections = selectionMap;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Only the map is restored, and the selected array keeps whatever it already held.
        // updateDisplay then needs items and listener to be set already.
        selectionMap = ss.selections;
        updateDisplay();
    }

}
