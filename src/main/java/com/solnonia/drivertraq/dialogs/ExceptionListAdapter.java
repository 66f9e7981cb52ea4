/*
 * Builds each exception row, showing the description on the checkbox and the regulation with its
 * summary below it. The check state is read from the dialog's working set, which the click
 * listener and setOilFieldChecked change.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

import java.util.List;

class ExceptionListAdapter extends ArrayAdapter<HosException> {
    private List<HosException> exceptionList;
    final AddExceptionDialog dialog;

    public ExceptionListAdapter(AddExceptionDialog dialog, List<HosException> exceptionList) {
        super(dialog.getActivity(), LayoutIds.exception_list_row, exceptionList);
        this.dialog = dialog;
        this.exceptionList = exceptionList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled row views are reused, and a row is inflated only when no view is passed in.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = dialog.getActivity().getLayoutInflater();
            view = inflater.inflate(LayoutIds.exception_list_row, parent, false);
        }
        CheckBox cbException = (CheckBox) view.findViewById(ViewIds.cbException);
        TextView tvException = (TextView) view.findViewById(ViewIds.tvException);

        HosException exception = (HosException) exceptionList.get(position);
        cbException.setText(exception.getDescription());
        // The check state is set on every bind, so a recycled row never keeps the previous
        // exception's state.
        cbException.setChecked(dialog.selectedExceptions.contains(exception));
        // Shows text in the form "regulation - summary".
        tvException.setText(exception.getRegulation() + " - " + exception.getSummary());

        return view;
    }
}
