/*
 * Screen that reviews one day's vehicle-bus disconnections for the current user. A CursorLoader
 * queries the disconnected rows that overlap the selected day, whose start comes from the HOS
 * daily. bindLoadedCursor sums their durations, clipped to that day, into a total line and hands
 * the cursor to ConnectionStatusAdapter for per-row display. ArrowClickListener changes
 * selectedDate and calls refreshDisplay, which restarts the loader and updates the date label and
 * the right arrow.
 */
package com.solnonia.vtlib.preferences;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.drivertraq.codec.DebouncedClickListener;
import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.model.impl.DeviceManagerConnectionStatus;
import com.solnonia.vtlib.provider.DeviceManagerConnectionStatusTable;
import com.solnonia.vtlib.util.AccountFragment;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

public class VbusConnectivityReviewFragment extends AccountFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Day under review. It is package-visible so the arrow listener and the adapter can read or
     * change it, and it is saved across recreation as its ISO string.
     */
    LocalDate selectedDate = LocalDate.now();

    private TextView dateText;
    private TextView durationText;
    private ImageButton rightArrowButton;
    private ConnectionStatusAdapter logAdapter;
    private DebouncedClickListener arrowClickListener = new ArrowClickListener(this);

    /**
     * Column order matters: the adapter and bindLoadedCursor read begin_timestamp at index 2 and
     * end_timestamp at index 3.
     */
    private static final String[] PROJECTION = {
            "_id",
            "connection_status",
            "begin_timestamp",
            "end_timestamp",
    };

    public static VbusConnectivityReviewFragment newInstance() {
        VbusConnectivityReviewFragment fragment = new VbusConnectivityReviewFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("DATE", selectedDate.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A saved date overrides the default of today, so the same day reappears after recreation.
        if (savedInstanceState != null && savedInstanceState.getString("DATE") != null)
            selectedDate = new LocalDate(savedInstanceState.getString("DATE"));

        View v = inflater.inflate(LayoutIds.fragment_vbus_connectivity_review, container, false);
        durationText = (TextView) v.findViewById(ViewIds.viewLogDurationTv);

        logAdapter = new ConnectionStatusAdapter(this, getActivity(), null);
        ListView logList = (ListView) v.findViewById(ViewIds.list);
        logList.setAdapter(logAdapter);

        dateText = (TextView) v.findViewById(ViewIds.viewLogDateTV);
        v.findViewById(ViewIds.viewLogLeftArrowIB).setOnClickListener(arrowClickListener);

        rightArrowButton = (ImageButton) v.findViewById(ViewIds.viewLogRightArrowIB);
        rightArrowButton.setOnClickListener(arrowClickListener);

        // Loader id 1 is the only id onCreateLoader builds a query for; refreshDisplay restarts it
        // right away with the current date.
        getLoaderManager().initLoader(1, null, this);
        refreshDisplay();

        return v;
    }

    final void refreshDisplay() {
        getLoaderManager().restartLoader(1, null, this);

        dateText.setText(TimeUtil.formatLongDate(selectedDate));

        // The right arrow is disabled on today so the user cannot step into the future.
        if (selectedDate.isEqual(LocalDate.now())) {
            rightArrowButton.setEnabled(false);
        } else {
            rightArrowButton.setEnabled(true);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri contentUri;
        String[] projection;
        String selection;
        String[] selectionArgs;
        String sortOrder;

        Loader<Cursor> loader = null;

        // Any id other than 1 leaves the loader null.
        switch (id) {
            case 1:
                // A row counts if it is a disconnection that began before the day ended and that
                // ended on or after the day's start, or is still open. Example: with a day
                // starting at midnight, a row from 23:30 the previous day to 00:20 matches and
                // later shows as 20 minutes.
                String[] conditions = new String[] {
                        "connection_status = ?",
                        "begin_timestamp < ?",
                        "(end_timestamp >= ? OR end_timestamp IS NULL)",
                        "user_id = ?"
                };
                selection = TextUtils.join(" and ", conditions);

                IDriverDaily selectedDaily = getHosAlgorithm().getDaily(selectedDate);
                DateTime selectedDateStart = HosCalculator.getStartOfDay(selectedDaily);

                // The arguments fill the placeholders in order: the status name, the next day's
                // start in milliseconds, the day's start in milliseconds, then the user id.
                selectionArgs = new String[]{
                        DeviceManagerConnectionStatus.ConnectionStatus.DISCONNECTED.name(),
                        String.valueOf(selectedDateStart.plusDays(1).getMillis()),
                        String.valueOf(selectedDateStart.getMillis()),
                        String.valueOf(getUserId()),
                };

                contentUri = DeviceManagerConnectionStatusTable.contentUri;
                projection = PROJECTION;
                sortOrder = "begin_timestamp";
                loader = new CursorLoader(getActivity(), contentUri, projection, selection, selectionArgs,
                        sortOrder);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        Cursor cursor = (Cursor)obj;
        bindLoadedCursor(loader, cursor);
    }

    /**
     * Sums every row's span, clipped to the selected day, writes the total line, then rewinds the
     * cursor and gives it to the list adapter.
     */
    public void bindLoadedCursor(Loader<Cursor> loader, Cursor cursor) {
        Duration totalDuration = Duration.millis(0);

        DateTime periodStart = HosCalculator.getStartOfDay(getHosAlgorithm().getDaily(selectedDate));
        // periodEnd is the last millisecond of the day: the next day's start minus 1 ms.
        DateTime periodEnd = periodStart.plusDays(1).minus(1);

        // The loop starts from the cursor's current position, so a fresh loader cursor at position
        // -1 is read from its first row.
        while (cursor.moveToNext()) {
            DateTime beginDate = new DateTime(cursor.getLong(2));
            // Each row is clipped to the day, so a span that began the day before counts only from
            // the day's start.
            if (beginDate.isBefore(periodStart)) {
                beginDate = periodStart;
            }

            DateTime endDate = null;
            if (!cursor.isNull(3)) {
                endDate = new DateTime(cursor.getLong(3));
            }

            if (endDate != null && endDate.isAfter(periodEnd)) {
                endDate = periodEnd;
            }

            // An open status (null end) counts up to now, clipped to the end of the day.
            if (endDate == null) {
                endDate = DateTime.now();
                if (endDate.isAfter(periodEnd)) {
                    endDate = periodEnd;
                }
            }

            totalDuration = totalDuration.plus(new Duration(beginDate, endDate));
        }

        // Hours are left out when zero, minutes print even when zero if nothing else does, and
        // seconds are dropped. Example: 95 minutes prints "1 hour and 35 minutes" and 40 minutes
        // prints "40 minutes".
        org.joda.time.format.PeriodFormatter dformatter = new org.joda.time.format.PeriodFormatterBuilder()
                .printZeroNever().appendHours().appendSuffix(" hour"," hours").appendSeparator(" and ").printZeroRarelyLast().appendMinutes()
                .appendSuffix(" minute"," minutes")
                .toFormatter();

        String elapsed = "Total Time Disconnected: " + dformatter.print(totalDuration.toPeriod());

        durationText.setText(elapsed);

        // The summing loop left the cursor past its last row; moving back to the first row lets
        // the adapter start from a valid position.
        cursor.moveToFirst();
        logAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader's data is reset, so the list shows no rows.
        logAdapter.changeCursor(null);
    }
}
