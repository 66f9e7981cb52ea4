/*
 * Binds driver dailies to rows of the uncertified logs list. Each row shows the day's weekday and
 * date along with a certify button tied to that daily through CertifyClickListener.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hvat.adapter.FilterableListAdapter;
import com.solnonia.vtlib.LayoutIds;

import java.util.List;

/**
 * Uncertified Logs Adapter.
 *
 */
class UncertifiedLogsAdapter extends FilterableListAdapter<IDriverDaily> {

    final UncertifiedLogsDialog dialog;
    private LayoutInflater inflater;

    public UncertifiedLogsAdapter(UncertifiedLogsDialog reference, Context context, List<IDriverDaily> listItems) {

        super(context, 0, listItems);
        dialog = reference;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        UncertifiedLogViewHolder viewHolder;

        // New rows are inflated and tagged with a holder; recycled rows read the holder back from
        // their tag.
        if (view == null) {

            view = inflater.inflate(LayoutIds.uncertified_logs_row, parent, false);
            viewHolder = new UncertifiedLogViewHolder(dialog, view);
            view.setTag(viewHolder);

        } else {

            viewHolder = (UncertifiedLogViewHolder) view.getTag();
        }

        IDriverDaily daily = getItem(position);

        // Weekday name, abbreviated month and two-digit day followed by a trailing space; no year
        // is shown.
        String day = daily.getDate().toString("EEEE MMM dd ");
        viewHolder.dateText.setText(day);
        // A new listener on each bind, so a recycled row certifies the daily it now shows.
        viewHolder.certifyButton.setOnClickListener(new CertifyClickListener(this, daily));

        return view;
    }
}
