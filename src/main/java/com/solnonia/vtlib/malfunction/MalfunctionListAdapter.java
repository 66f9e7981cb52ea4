/*
 * Binds open malfunction rows from the fragment's cursor into list rows showing code, begin date
 * and time, description and a clear button. Each cursor row is read into an EldMalfunction through
 * the fragment's DAO. The row's button gets a listener holding that object, so a clear acts on the
 * record as it was bound. Rows alternate between two backgrounds by cursor position.
 */
package com.solnonia.vtlib.malfunction;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.model.impl.EldMalfunction;

import java.util.List;

class MalfunctionListAdapter extends CursorAdapter {
    private LayoutInflater inflater;
    final MalfunctionListDialogFragment fragment;

    /**
     * Index 0 is used for even positions and 1 for odd ones, so position 4 gets the even-row
     * background and position 5 the odd-row one.
     */
    private int[] rowBackgrounds = { DrawableIds.list_view_even_row, DrawableIds.list_view_odd_row };

    public MalfunctionListAdapter(MalfunctionListDialogFragment fragment, Context context, Cursor cursor) {
        super(context, cursor, 0);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(LayoutIds.list_row_malfunction_clear_list, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder(this, view);
        }

        int rowIndex = cursor.getPosition();
        int resId = rowBackgrounds[rowIndex % 2];
        view.setBackgroundResource(resId);

        // The DAO decodes the row at the cursor's current position, which the adapter has already
        // moved to this row.
        EldMalfunction m = fragment.malfunctionDao.readMalfunction(cursor);

        holder.codeView.setText(String.valueOf(m.getEventType().getMalDiagCode()));
        holder.dateView.setText(TimeUtil.formatLongDate(m.getBeginTimestamp().toLocalDate()));
        holder.timeView.setText(TimeUtil.formatTimeWithSeconds(m.getBeginTimestamp()));

        String description = m.getEventType().getDescription();

        // For missing-data diagnostics the text becomes the note of the first duty history found
        // by the row's UUID. With no match, the event type description stays.
        if (m.getEventType() == EventType.DiagMissing) {
            List<IDriverHos> results = fragment.getHosAlgorithm().getHistoryByUuid(m.getDriverHistoryUUID());
            if (results.size() > 0) description = results.get(0).getNote();
        }

        holder.descriptionView.setText(description);

        // A new listener on every bind ties the button to this row's malfunction, even when the
        // view is reused for another row.
        holder.actionButton.setOnClickListener(new ClearMalfunctionClickListener(this, m));
    }
}
