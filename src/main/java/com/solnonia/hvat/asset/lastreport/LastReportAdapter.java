/*
 * Binds rows of the asset cursor built by LastReportFragment to list rows. Each row shows the name
 * and the formatted last report time. Its background is chosen by comparing the report time with
 * the user's data date. Each row keeps a ReportViewHolder in its tag, and the holder carries the
 * serialized last fact so that a row click can use it later.
 */
package com.solnonia.hvat.asset.lastreport;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.vtlib.AttrRes;
import com.solnonia.vtlib.ColorIds;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.util.VtUtils;

import org.joda.time.DateTime;

class LastReportAdapter extends CursorAdapter {

    /**
     * Used to read the user's data date when choosing row backgrounds.
     */
    final LastReportFragment fragment;
    private LayoutInflater inflater;
    private int evenRowBackground = DrawableIds.list_view_even_row;
    private int staleOddRowBackground = DrawableIds.list_view_stalereports_odd_row;
    private int staleEvenRowBackground = DrawableIds.list_view_stalereports_even_row;

    public LastReportAdapter(LastReportFragment fragment, Context context, Cursor c) {

        super(context, c, 0);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ReportViewHolder viewHolder;

        // The first bind of a freshly inflated row creates the holder. Later binds of a recycled
        // row reuse the one stored in its tag at the end of this method.
        if (view.getTag() == null) {
            viewHolder = new ReportViewHolder(this, view);
        } else {
            viewHolder = (ReportViewHolder) view.getTag();
        }

        // Column indices follow the fragment's projection: 1 is name, 2 is last_report and 3 is
        // last_fact.
        String name = cursor.getString(1);
        DateTime lastReport = new DateTime(cursor.getLong(2));
        // Kept so the fragment's onListItemClick can deserialize the fact without querying again.
        viewHolder.lastFact = cursor.getBlob(3);

        viewHolder.nameText.setText(name);
        viewHolder.nameText.setTextColor(ContextCompat.getColor(context, ColorIds.listRowtextColorPrimary));
        viewHolder.reportText.setTextColor(ContextCompat.getColor(context, ColorIds.listRowtextColorPrimary));

        // A time of 0 ms counts as no report: the text is blank and keeps the listRow color. Any
        // other time is formatted and uses the theme's day/night text color.
        if (lastReport.getMillis() == 0) {

            viewHolder.reportText.setText("");
        } else {
            viewHolder.reportText.setText(TimeUtil.formatSlashDateTime(lastReport));
            viewHolder.nameText.setTextColor(VtUtils.resolveThemeAttribute(context, AttrRes.dayNightTextColorPrimary));
            viewHolder.reportText.setTextColor(VtUtils.resolveThemeAttribute(context, AttrRes.dayNightTextColorPrimary));
        }

        // Background choice: 0 ms gives staleOddRowBackground. More than 86,400,000 ms (24 h)
        // before the data date gives staleEvenRowBackground. Anything else gives
        // evenRowBackground. For example, with the data date at noon, a report at 11:00 the
        // previous day is 25 h earlier, so it gets staleEvenRowBackground.
        if (lastReport.getMillis() == 0) {
            view.setBackgroundResource(staleOddRowBackground);
        } else if (lastReport.getMillis() < fragment.getUserPreferences().getDataDate().getMillis() - 86400000) {
            view.setBackgroundResource(staleEvenRowBackground);
        } else {
            view.setBackgroundResource(evenRowBackground);
        }

        view.setTag(viewHolder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        // attachToRoot is false because the ListView attaches the row itself.
        return inflater.inflate(LayoutIds.list_row_asset, viewGroup, false);
    }
}
