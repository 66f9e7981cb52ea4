/*
 * A custom Android view that draws one driver daily log as a 24-hour duty grid: duty-status rows
 * with hour columns and tick marks, a total for each row on the right, and event lines,
 * connectors, labels and markers over the grid. setDriverDaily must run before the first draw,
 * because it sets driverDaily and the startTime/endTime window that every coordinate and event
 * query depends on. onMeasure derives the chart rectangle, text size and line widths from the
 * measured size. onDraw then reloads the region, the violation color, the events inside the window
 * and the row layout, and draws the grid, duty labels, totals and events in that order. Every
 * helper shares one Paint and sets the color, stroke and text size it needs. When a selection
 * tracker is attached, a touch marks the events under the touched time, and the tracker's refresh
 * callback redraws the view.
 */
package com.solnonia.drivertraq.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solnonia.drivertraq.viewlog.ViewLogFragment;
import com.solnonia.drivertraq.viewlog.ViewLogRefreshListener;
import com.solnonia.drivertraq.viewlog.ViewLogSelectionTracker;
import com.solnonia.hoslib.calc.DutyTotals;
import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IDriverViolation;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.hoslib.rule.HosRules;
import com.solnonia.vtlib.ColorIds;
import com.solnonia.vtlib.DimenRes;
import com.solnonia.vtlib.Styleables;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.HosHistory;

import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class GridView extends View implements ViewLogRefreshListener {
    /**
     * Four rows, top to bottom; this order must match the row positions in dutyRowY and the order
     * of the totals in drawSummaryLabels.
     */
    private String[] shortLabels = {"OFF", "SB", "D", "ON"};
    /**
     * Five-row layout, chosen in onDraw when the log falls under the oil field exception or any
     * event in the window is WaitingAtSite.
     */
    private String[] extendedLabels = {"OFF", "SB", "D", "ON", "WT"};

    /**
     * Indexed by hour of day, 0 to 23, so hour 0 and hour 12 get letters and the other hours get
     * 12-hour numbers.
     */
    private String[] hourLabels = {
        "M", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
        "N", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};

    /**
     * When true, text size comes from a dimension resource and dpToPx multiplies by display
     * density; when false, raw values are used. Only a value set before the next measure pass
     * takes effect.
     */
    private boolean scaleToDensity = true;
    /**
     * One Paint for all drawing. Each helper sets only the properties it needs, so stroke width or
     * text size left by one helper carries into the next one that does not set them.
     */
    private Paint paint = new Paint();
    /**
     * Filled in onMeasure with the bounds of "0", then replaced in drawSummaryLabels with the
     * bounds of "00:00". drawEvents runs after that, so the markers and duration labels position
     * themselves with the "00:00" bounds. top is negative because it is measured upward from the
     * baseline.
     */
    private Rect textBounds = new Rect();

    private int lineWidth;
    private int markerLineWidth;
    private int thickLineWidth;
    private int thinLineWidth;
    private float textSize;
    private float durationTextSize;

    /**
     * Chart rectangle in view pixels, set only in onMeasure; the hour labels sit above it, the
     * duty labels to its left, the totals to its right and the sequence numbers below it.
     */
    private float chartTop;
    private float chartBottom;
    private float chartLeft;
    private float chartRight;
    private float chartWidth;
    private float chartHeight;

    /**
     * Null until setHistorySelection; while null, touches get default handling and no event is
     * shaded or drawn as a marked remark.
     */
    private ViewLogSelectionTracker historySelection;

    /**
     * Visible window. setDay caps endTime at one day after startTime, and timeToX clamps times to
     * this range.
     */
    private DateTime startTime;
    private DateTime endTime;

    /**
     * Reloaded on every onDraw from the account's full event list, limited to the window.
     */
    private List<IDriverHos> hosEntries = Collections.emptyList();

    private IDriverDaily driverDaily;
    private String[] dutyLabels;

    private boolean useExtendedLabels;
    /**
     * Reloaded from the debug preference on every draw; most reset markers are drawn only when it
     * is set.
     */
    private boolean showResetMarkers;

    private int violationColor;
    private IVtAccount account;
    private Region region;
    /**
     * When set by enableColorOverride, violation segments are drawn in the same green as normal
     * status lines.
     */
    private boolean colorOverride;

    /**
     * Each constructor sets anti-aliasing and the bold monospace typeface and reads the region
     * from the active account, so an active account must exist when the view is inflated or built.
     */
    public GridView(Context context) {
        super(context);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create("monospace", Typeface.BOLD));
        account = AccountSessionManager.getInstance(context).getActiveAccount();
        region = account.getUserPrefs().getRegion();
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create("monospace", Typeface.BOLD));
        account = AccountSessionManager.getInstance(context).getActiveAccount();
        region = account.getUserPrefs().getRegion();

        // The styled attributes are recycled at once and no value is read from them.
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.GridView, 0, 0);
        attributes.recycle();
    }

    public GridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create("monospace", Typeface.BOLD));
        account = AccountSessionManager.getInstance(context).getActiveAccount();
        region = account.getUserPrefs().getRegion();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int chartTextWidth;
        int chartTextHeight;

        // Used when the parent does not impose an exact size.
        int desiredWidth = 1000;
        int desiredHeight = 200;

        // Size resolution follows MeasureSpec: EXACTLY takes the parent's size, AT_MOST takes the
        // smaller of parent and desired size (an AT_MOST width of 800 gives 800, one of 1200 gives
        // 1000), UNSPECIFIED takes the desired size.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            chartTextWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            chartTextWidth = Math.min(desiredWidth, widthSize);
        } else {
            chartTextWidth = desiredWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            chartTextHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            chartTextHeight = Math.min(desiredHeight, heightSize);
        } else {
            chartTextHeight = desiredHeight;
        }
        setMeasuredDimension(chartTextWidth, chartTextHeight);

        // Choose some reasonable numbers for the chart region
        textSize = scaleToDensity ? getResources().getDimension(DimenRes.chartTextSize) : 16;
        durationTextSize = dpToPx(10);
        paint.setTextSize(textSize);

        // The left margin is the width of " DR " and leaves room for the duty labels; the right
        // margin is the width of " 00:00 " and leaves room for the totals.
        chartLeft = paint.measureText(" DR ");
        chartRight = chartTextWidth - paint.measureText(" 00:00 ");
        chartWidth = chartRight - chartLeft;

        paint.getTextBounds("0", 0, 1, textBounds);

        // textBounds.top is negative, so twice the digit height is left above the chart for hour
        // labels and the same amount is taken off the bottom for sequence numbers. With top -12
        // and height 200, chartTop is 24, chartBottom 176 and chartHeight 152.
        chartTop = textBounds.top * -2;
        chartBottom = chartTextHeight + (textBounds.top * 2);
        chartHeight = chartBottom - chartTop;

        // Line widths are kept in dp so they scale with density; the int casts drop fractions, so
        // 1 dp at density 1.5 gives 1 px.
        thinLineWidth = (int) dpToPx(1);
        lineWidth = (int) dpToPx(2);
        thickLineWidth = (int) dpToPx(3);
        markerLineWidth = (int) dpToPx(5);

    }

    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Region and debug flag are read on every draw, so preference changes show on the next
        // invalidate without rebuilding the view.
        showResetMarkers = AppPreferences.isDebug(getContext());

        region = account.getUserPrefs().getRegion();

        setViolationColor(driverDaily);

        // hosEntries is recomputed here because drawGridLines, drawSummaryLabels and drawEvents
        // all read it within this draw.
        hosEntries = HosHistory.getEventsInInterval(
            account.getHosAlg().getHosList(), startTime, endTime);

        // The five-row layout is chosen when the log falls under the oil field exception or any
        // event in the window is WaitingAtSite.
        useExtendedLabels = HosRules.isOilFieldException(driverDaily);
        for (IDriverHos hos : hosEntries) {
            if (hos.getEventType() == EventType.WaitingAtSite) {
                useExtendedLabels = true;
                break;
            }
        }

        dutyLabels = useExtendedLabels ? extendedLabels : shortLabels;

        drawChart(canvas);
    }

    private void drawChart(Canvas canvas) {
        drawGridLines(canvas);
        drawDutyLabels(canvas);
        drawSummaryLabels(canvas);
        drawEvents(canvas);
    }

    private void drawDutyLabels(Canvas canvas) {
        paint.setTextSize(textSize);
        paint.setStrokeWidth(lineWidth);
        int color = ContextCompat.getColor(getContext(), ColorIds.chartTextColor);

        paint.setColor(color);

        float y;
        float x;
        // Rows have equal height, and each baseline sits at 0.7 of its row. With chartHeight 152
        // and four rows, delta is 38 and the first label's baseline is at chartTop + 26.6.
        float delta = chartHeight / dutyLabels.length;
        for (int i = 0; i < dutyLabels.length; ++i) {
            String dutyLabel = dutyLabels[i];
            // Right-aligns each label against chartLeft with a gap of one third of a space.
            x = chartLeft - (paint.measureText(dutyLabel) + paint.measureText(" ") / 3);
            y = chartTop + (delta * (0.7f + i));
            canvas.drawText(dutyLabel, x, y, paint);
        }
    }

    private void drawGridLines(Canvas canvas) {
        paint.setTextSize(textSize);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(ContextCompat.getColor(getContext(), ColorIds.chartColor));

        // Lines

        // The boxes

        paint.setStrokeWidth(0);
        // The outer rectangle is filled in the chart color and a white rectangle inset by
        // lineWidth is drawn over it, so only a lineWidth border stays visible. This relies on the
        // paint style being FILL, which drawStatusLine restores.
        canvas.drawRect(chartLeft, chartTop, chartRight, chartBottom, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0);
        canvas.drawRect(chartLeft + lineWidth, chartTop + lineWidth, chartRight - lineWidth,
            chartBottom - lineWidth, paint);

        // Horizontal

        paint.setColor(ContextCompat.getColor(getContext(), ColorIds.chartColor));
        paint.setStrokeWidth(thinLineWidth);
        // Draws one separator fewer than the number of rows, between neighbouring rows.
        for (int i = 1; i < dutyLabels.length; ++i) {
            float y = chartTop + (i * chartHeight / dutyLabels.length);
            canvas.drawLine(chartLeft, y, chartRight - thinLineWidth, y, paint);
        }

        // Vertical

        for (int i = 0; i < 25; ++i) {
            float x = chartLeft + ((i * chartWidth) / 24);

            // Labels start at the log's start hour and wrap modulo 24; with a start hour of 6,
            // position 0 shows "6" and position 18 shows hour 0.
            int currentHour = (driverDaily.getStartTimeOfDay().getHourOfDay() + i) % 24;
            String hourLabel = hourLabels[currentHour];

            float hourLabelWidth = paint.measureText(hourLabel);
            paint.setColor(ContextCompat.getColor(getContext(), ColorIds.chartTextColor));
            canvas.drawText(hourLabel, (x - (hourLabelWidth / 2)), chartTop - (textSize / 4), paint);

            // Don't draw lines on edge
            if (i < 24 && i > 0) {
                paint.setColor(ContextCompat.getColor(getContext(), ColorIds.chartColor));
                canvas.drawLine(x, chartTop, x, chartBottom, paint);
            }
        }

        // Other labels

        paint.setColor(ContextCompat.getColor(getContext(), ColorIds.chartTextColor));
        // Drawn from chartRight, so it lines up above the totals column.
        canvas.drawText(" Total", chartRight, chartTop - (textSize / 3), paint);

        // Tic lines

        float y;
        float x;

        paint.setColor(ContextCompat.getColor(getContext(), ColorIds.chartColor));
        // Tick lengths: half-minute ticks are chartHeight/16 and hour ticks chartHeight/8
        // (primaryMinuteBottom, a quarter of the chart, serves only as the base). With chartHeight
        // 152 these are 9.5 px and 19 px.
        float primaryMinuteBottom = chartHeight / 4;
        float halfMinuteBottom = primaryMinuteBottom * 0.25f;
        float hourBottom = halfMinuteBottom * 2;

        // 96 divisions give one tick every 15 minutes; odd j get the short tick and even j the
        // long one. Ticks hang from the top edge of each row except the last two: OFF and SB in
        // the four-row layout, OFF, SB and D in the five-row layout.
        for (int i = 0; i < dutyLabels.length - 2; ++i) {
            y = chartTop + (i * chartHeight / dutyLabels.length);

            for (int j = 1; j < 96; ++j) {
                x = chartLeft + ((j * chartWidth) / 96);
                if ((j % 2) == 1) {
                    canvas.drawLine(x, y, x, y + halfMinuteBottom, paint);
                } else {
                    canvas.drawLine(x, y, x, y + hourBottom, paint);
                }
            }
        }

        // Two tick sets rise from the bottom edge of the last row and from the bottom edge of the
        // row above it, so in the four-row layout D and ON carry their ticks along the bottom.
        for (int i = 0; i < 2; ++i) {
            y = chartBottom - (i * chartHeight / dutyLabels.length);

            for (int j = 1; j < 96; ++j) {
                x = chartLeft + ((j * chartWidth) / 96);
                paint.setColor(ContextCompat.getColor(getContext(), ColorIds.chartColor));
                if ((j % 2) == 1) {
                    canvas.drawLine(x, y, x, y - halfMinuteBottom, paint);
                } else {
                    canvas.drawLine(x, y, x, y - hourBottom, paint);
                }
            }
        }
    }

    /**
     * Returns the vertical center of the row for a duty type: 0.1 + 0.2k of the height for five
     * rows, 0.125 + 0.25k for four. With chartTop 24 and chartHeight 152, Driving in four rows is
     * 24 + 19 + 76 = 119. Off-duty, Sleeper and Driving are tested before the general on-duty
     * test, so they keep their own rows even if they also count as on-duty. A type matching no
     * branch returns chartTop.
     */
    private float dutyRowY(EventType dutyType) {
        if (useExtendedLabels) {
            if (dutyType.isOffDutyType()) {
                return chartTop + (chartHeight * 0.10f);

            } else if (dutyType == EventType.Sleeper) {
                return chartTop + (chartHeight * 0.10f) + (chartHeight * .2f);

            } else if (dutyType == EventType.Driving) {
                return chartTop + (chartHeight * 0.10f) + (chartHeight * .4f);

            } else if (dutyType.isOnDutyType()) {
                return chartTop + (chartHeight * 0.10f) + (chartHeight * .6f);

            } else if (dutyType == EventType.WaitingAtSite) {
                return chartTop + (chartHeight * 0.10f) + (chartHeight * .8f);
            }
        } else {
            if (dutyType.isOffDutyType()) {
                return chartTop + (chartHeight * 0.125f);

            } else if (dutyType == EventType.Sleeper) {
                return chartTop + (chartHeight * 0.125f) + (chartHeight * .25f);

            } else if (dutyType == EventType.Driving) {
                return chartTop + (chartHeight * 0.125f) + (chartHeight * .5f);

            } else if (dutyType.isOnDutyType()) {
                return chartTop + (chartHeight * 0.125f) + (chartHeight * .75f);

            }
        }
        return chartTop;
    }

    /**
     * Personal conveyance uses a 10 on, 5 off dash and yard moves a 3 on, 5 off dash;
     * drawStatusLine also draws both in orange.
     */
    private DashPathEffect dashEffect(IDriverHos dh) {
        if (dh.isPersonalConveyance()) {
            return new DashPathEffect(new float[]{10, 5}, 0);
        } else if (dh.isYardMoves()) {
            return new DashPathEffect(new float[]{3, 5}, 0);
        } else {
            return new DashPathEffect(new float[]{0, 0}, 0);
        }
    }

    /**
     * Times outside the window are clamped, and the mapping always spreads 86,400,000 ms (24
     * hours) over chartWidth, even when endTime is earlier. With chartWidth 800, a time 6 hours
     * after start maps to chartLeft + 200.
     */
    private float timeToX(DateTime time) {
        if (time.isBefore(startTime)) {
            time = startTime;
        }
        if (time.isAfter(endTime)) {
            time = endTime;
        }
        return chartLeft + ((chartWidth * new Duration(startTime, time).getMillis()) / 86400000);
    }

    /**
     * Inverse of timeToX without clamping: chartLeft + 200 on an 800 px chart gives startTime plus
     * 6 hours, and an x left of chartLeft gives a time before startTime.
     */
    private DateTime xToTime(float x) {
        double offset = (86400000 * (x - chartLeft)) / chartWidth;
        return startTime.plus(new Duration((long) offset));
    }

    /**
     * Draws one horizontal segment on the row for statusType, clamped to the window; a null stop
     * means the event is still open and runs to endTime. Stroke width is not set here, so callers
     * set it first.
     */
    private void drawStatusLine(IDriverHos dh, Canvas canvas, DateTime start, DateTime stop, EventType statusType, int color) {
        if (start.isBefore(startTime)) {
            start = startTime;
        }
        if (stop == null || stop.isAfter(endTime)) {
            stop = endTime;
        }

        float y = dutyRowY(statusType);
        float start_x = timeToX(start);
        float stop_x = timeToX(stop);

        if (dh.isPersonalConveyance() || dh.isYardMoves()) {
            paint.setColor(ContextCompat.getColor(getContext(), ColorIds.Orange));
        } else {
            paint.setColor(color);
        }

        // The line is drawn as a stroked path, which lets the dash effect apply; quadTo with its
        // control point at the start still traces a straight line. The style is reset to FILL
        // afterwards because the grid boxes and marker circles depend on it.
        final Path path = new Path();
        path.moveTo(start_x, y);
        path.quadTo(start_x, y, stop_x, y);
        paint.setStyle(Paint.Style.STROKE);
        DashPathEffect e = dashEffect(dh);
        paint.setPathEffect(e);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawShadedRange(Canvas canvas, DateTime start, DateTime stop) {
        paint.setColor(Color.GRAY);
        // Alpha is set after setColor because setColor replaces the alpha too; 48 of 255 gives a
        // light translucent band over the full chart height.
        paint.setAlpha(48);
        canvas.drawRect(timeToX(start), chartTop, timeToX(stop), chartTop + chartHeight, paint);
    }

    /**
     * Marks the cycle reset time with a full-height blue line and a circled label giving the whole
     * hours of the log's cycle reset duration. The wider stroke is used when bold is true. Times
     * outside the window draw nothing.
     */
    private void drawLimitMarker(Canvas canvas, DateTime when, boolean bold) {
        if (when.isBefore(startTime) || when.isAfter(endTime)) {
            return;
        }
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(bold ? markerLineWidth : thickLineWidth);
        String driveLimit;
        float x = timeToX(when);
        float markerY = chartTop;
        canvas.drawLine(x, markerY, x, markerY + chartHeight, paint);
        paint.setTextSize(textSize);
        if (region == Region.USA) {

            driveLimit = String.valueOf(
                driverDaily.getDriveLimits(region).getCycleResetDuration(driverDaily).getStandardHours());
        } else {
            driveLimit = String.valueOf(
                driverDaily.getDriveLimits(region).getCycleResetDuration(driverDaily).getStandardHours());
        }

        // The circle's radius follows the label width, so a two-digit label gets a larger circle.
        // It is centered half a text height above chartTop, where the white text baseline is
        // placed.
        canvas.drawCircle(x, markerY + (textBounds.top / 2),
            paint.measureText(driveLimit) / 1.2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(driveLimit, x - (paint.measureText(driveLimit) / 2), chartTop, paint);
    }

    /**
     * Magenta line from mid-chart down to three text heights below the chart, ending in a circled
     * "C". The stroke width comes from the caller, which sets thickLineWidth just before.
     */
    private void drawCycleMarker(Canvas canvas, DateTime when) {
        if (when.isBefore(startTime) || when.isAfter(endTime)) {
            return;
        }
        paint.setColor(Color.MAGENTA);
        paint.setTextSize(textSize);
        float r = paint.measureText("C") / 1.2f;
        float x = timeToX(when);
        float y = chartTop + chartHeight + (3 * textBounds.height());
        canvas.drawLine(x, chartTop + (chartHeight / 2), x, y, paint);
        canvas.drawCircle(x, y + (textBounds.top / 2), r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("C", x - (paint.measureText("C") / 2), y, paint);
    }

    /**
     * Cyan full-height line with a circled black "B" at the top edge, for the calc's break reset
     * timestamp.
     */
    private void drawBreakResetMarker(Canvas canvas, DateTime when) {
        if (when.isBefore(startTime) || when.isAfter(endTime)) {
            return;
        }

        paint.setColor(Color.CYAN);
        paint.setStrokeWidth(thickLineWidth);
        float x = timeToX(when);
        float markerY = chartTop;
        canvas.drawLine(x, markerY, x, markerY + chartHeight, paint);
        paint.setTextSize(textSize);
        canvas.drawCircle(x, markerY + (textBounds.top / 2),
            paint.measureText("B") / 1.2f, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText("B", x - (paint.measureText("B") / 2), chartTop, paint);
    }

    /**
     * Yellow full-height line labelled with the whole hours of the shift reset duration from the
     * log's drive limits.
     */
    private void drawDriveLimitMarker(Canvas canvas, DateTime when) {
        if (when.isBefore(startTime) || when.isAfter(endTime)) {
            return;
        }

        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(thickLineWidth);
        float x = timeToX(when);
        float markerY = chartTop;
        canvas.drawLine(x, markerY, x, markerY + chartHeight, paint);
        paint.setTextSize(textSize);

        String driveRest;

        if (region == Region.USA) {
            driveRest = String.valueOf(
                driverDaily.getDriveLimits(region).getShiftResetDuration().getStandardHours());

        } else {
            driveRest = String.valueOf(
                driverDaily.getDriveLimits(region).getShiftResetDuration().getStandardHours());
        }

        canvas.drawCircle(x, markerY + (textBounds.top / 2),
            paint.measureText(driveRest) / 1.2f, paint);

        paint.setColor(Color.BLACK);
        canvas.drawText(driveRest, x - (paint.measureText(driveRest) / 2), chartTop, paint);
    }

    /**
     * Yellow line over the lower half of the chart, with a circled black "S" just below
     * chartBottom.
     */
    private void drawShiftMarker(Canvas canvas, DateTime when) {
        if (when.isBefore(startTime) || when.isAfter(endTime)) {
            return;
        }
        paint.setColor(Color.YELLOW);
        paint.setTextSize(textSize);
        float x = timeToX(when);
        float y = chartTop + chartHeight + (textBounds.height());
        canvas.drawLine(x, chartTop + (chartHeight / 2), x, chartTop + chartHeight, paint);
        canvas.drawCircle(x, y, paint.measureText("S") / 1.2f, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText("S", x - (paint.measureText("S") / 2), y + (textBounds.height() / 2), paint);
    }

    /**
     * Blue line over the lower half of the chart with a circled white "B" on the bottom edge; the
     * stroke width comes from the caller.
     */
    private void drawBreakMarker(Canvas canvas, DateTime when) {
        if (when.isBefore(startTime) || when.isAfter(endTime)) {
            return;
        }
        paint.setColor(Color.BLUE);
        float x = timeToX(when);
        float markerY = chartTop + chartHeight;
        canvas.drawLine(x, chartTop + (chartHeight / 2), x, chartTop + chartHeight, paint);
        paint.setTextSize(textSize);
        canvas.drawCircle(x, markerY + (textBounds.top / 2),
            paint.measureText("B") / 1.2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("B", x - (paint.measureText("B") / 2), chartTop + chartHeight, paint);
    }

    /**
     * Vertical connector at the event time between the centers of the old row and the new row.
     */
    private void drawTransitionLine(Canvas canvas, DateTime when, EventType oldState, EventType newState, int color) {
        paint.setStrokeWidth(thickLineWidth);
        paint.setColor(color);
        float x = timeToX(when);
        canvas.drawLine(x, dutyRowY(oldState), x, dutyRowY(newState), paint);
    }

    /**
     * Remark line from the previous status row down to the chart bottom. When marked, a thicker
     * gray line is drawn first and the thinner remark-colored line on top of it, leaving a gray
     * edge as the selection cue.
     */
    private void drawRemarkLine(Canvas canvas, DateTime when, EventType previous, boolean marked) {
        float x = timeToX(when);

        if (marked) {
            paint.setStrokeWidth(thickLineWidth);
            paint.setColor(Color.GRAY);
            canvas.drawLine(x, dutyRowY(previous), x, chartTop + chartHeight, paint);
        }

        paint.setColor(ContextCompat.getColor(getContext(), ColorIds.remarkColor));
        paint.setStrokeWidth(lineWidth);
        canvas.drawLine(x, dutyRowY(previous), x, chartTop + chartHeight, paint);

    }

    private void drawEvents(Canvas canvas) {
        List<IDriverHos> hosList = account.getHosAlg().getHosList();
        // The event in effect at startTime is taken from the full list rather than the window, so
        // the day starts in the status carried over from before. The index is used directly, so
        // the list must hold such an event.
        int hosIndexForStart = HosHistory.findIndexBefore(hosList, startTime);

        IDriverHos effectiveHos = hosList.get(hosIndexForStart);
        EventType lastEventType = ViewLogFragment.effectiveEventType(driverDaily, region,
            effectiveHos.getEventType());

        int validEvents = 0;

        // Only checks whether any event in the window has a positive duration; the break means
        // validEvents ends as 0 or 1.
        for (IDriverHos hos : hosEntries) {
            if (hos.calcDuration().isLongerThan(Duration.ZERO)) {
                validEvents += 1;
                break;
            }
        }

        // With no positive-length event, the whole window is one line in the carried-over status.
        // If the carried event has history and violations, the first violation in the set's order
        // is drawn again from its timestamp onward in the violation color, over the green.
        if (validEvents == 0) {
            paint.setStrokeWidth(thickLineWidth);
            drawStatusLine(effectiveHos, canvas, startTime, endTime, lastEventType, Color.GREEN);
            drawDurationLabel(canvas, startTime, endTime, lastEventType);

            //Violations
            IDriverViolation ev = null;
            IDriverHos dh = effectiveHos;
            if (dh.getHistory() != null) {
                SortedSet<IDriverViolation> violations = dh.getCalc().getViolations();
                if (violations.size() > 0) {
                    ev = violations.first();
                    drawStatusLine(effectiveHos, canvas, ev.getTimestamp(), endTime, lastEventType,
                        violationColor);
                }
            }
        } else {
            // Skips zero-length entries. The skip stops at the first entry whose duration is not
            // exactly zero, and such an entry exists because the check above found a positive one.
            int i = 0;
            while (hosEntries.get(i).calcDuration().isEqual(Duration.ZERO)) {
                ++i;
            }
            IDriverHos hos = hosEntries.get(i);
            // If the first real event starts after startTime, the gap before it is filled with the
            // carried-over status, its violation overlay and a connector. The connector compares
            // against the raw event type, and lastEventType is not changed here.
            if (hos.getEventTime().isAfter(startTime)) {
                paint.setStrokeWidth(thickLineWidth);
                drawStatusLine(effectiveHos, canvas, startTime, hos.getEventTime(),
                    lastEventType, Color.GREEN);
                drawDurationLabel(canvas, startTime, hos.getEventTime(), lastEventType);

                // Violations

                IDriverViolation ev = null;
                IDriverHos dh = effectiveHos;
                if (dh.getHistory() != null) {
                    SortedSet<IDriverViolation> violations = dh.getCalc().getViolations();
                    if (violations.size() > 0) {
                        ev = violations.first();
                        drawStatusLine(effectiveHos, canvas, ev.getTimestamp(), hos.getEventTime(),
                            lastEventType, violationColor);
                    }
                }

                if (lastEventType != hos.getEventType()) {
                    drawTransitionLine(canvas, hos.getEventTime(), lastEventType, hos.getEventType(),
                        Color.GREEN);
                }
            }

            // Counts entries that are Active or have no active version; the count rises before
            // drawing, so numbers start at 1. An entry that is not counted shows the same number
            // as the entry before it: A active, B superseded, C active shows 1, 1, 2.
            int labelCount = 0;
            while (i < hosEntries.size()) {
                hos = hosEntries.get(i);

                if (hos.getRecordStatus() == RecordStatus.Active ||
                    HosHistory.getActiveVersion(account.getHosAlg(), hos) == null) {
                    ++labelCount;
                }

                // Active remarks get a remark line and a number but do not change lastEventType,
                // so the next status connector still starts from the row before the remark.
                if (hos.getEventType() == EventType.Remark && hos.getRecordStatus() ==
                    RecordStatus.Active) {

                    boolean selected = (historySelection != null &&
                        historySelection.isHistoryMarked(hosList, (IDriverHistory) hos));

                    drawRemarkLine(canvas, hos.getEventTime(), lastEventType, selected);
                    drawSequenceNumber(canvas, hos, labelCount);

                } else if (!hos.calcDuration().isEqual(Duration.ZERO)) {
                    drawSequenceNumber(canvas, hos, labelCount);

                    EventType effectiveEventType = hos.getEventType();
                    effectiveEventType = ViewLogFragment.effectiveEventType(driverDaily, region,
                        effectiveEventType);

                    if (historySelection != null && historySelection.isHistoryMarked(hosList,
                        (IDriverHistory) hos)) {

                        // This local shadows the field, so GridView.this.endTime is needed to read
                        // the window end for an open event.
                        DateTime endTime = hos.getEndTimestamp() == null ?
                            GridView.this.endTime
                            : hos.getEndTimestamp();
                        drawShadedRange(canvas, hos.getEventTime(), endTime);
                    }

                    paint.setStrokeWidth(thickLineWidth);
                    // A null end timestamp is passed through; drawStatusLine and drawDurationLabel
                    // treat it as running to the window end.
                    drawStatusLine(hos, canvas, hos.getEventTime(), hos.getEndTimestamp(),
                        effectiveEventType, Color.GREEN);

                    // Violations

                    IDriverViolation ev = null;
                    IDriverHos dh = hos;
                    SortedSet<IDriverViolation> violations = dh.getCalc().getViolations();
                    if (violations.size() > 0) {
                        ev = violations.first();
                        drawStatusLine(hos, canvas, ev.getTimestamp(), hos.getEndTimestamp(),
                            effectiveEventType, violationColor);
                    }

                    // Duration label

                    drawDurationLabel(canvas, hos.getEventTime(), hos.getEndTimestamp(),
                        effectiveEventType);

                    // The connector goes from the previous row to this one at the event start, and
                    // lastEventType is then updated so the next entry connects from here.
                    if (lastEventType != effectiveEventType) {
                        drawTransitionLine(canvas, hos.getEventTime(), lastEventType,
                            effectiveEventType, Color.GREEN);
                    }
                    lastEventType = effectiveEventType;
                    // Break-reset and shift-reset markers appear only in debug mode.
                    if (showResetMarkers && (hos.getCalc().getBreakResetTimestamp() != null)) {
                        drawBreakResetMarker(canvas, hos.getCalc().getBreakResetTimestamp());
                    }
                    if (showResetMarkers && hos.getCalc().getShiftResetTimestamp() != null) {
                        drawDriveLimitMarker(canvas, hos.getCalc().getShiftResetTimestamp());
                    }

                    // The cycle reset marker is drawn in every mode and is drawn bold whenever the
                    // tracker holds a selection.
                    if (hos.getCalc().getCycleResetTimestamp() != null) {
                        // bold the cycle reset marker if user has selected a marked log
                        drawLimitMarker(canvas, hos.getCalc().getCycleResetTimestamp(),
                            historySelection != null && historySelection.hasSelection());
                    }

                    // Stroke width is set again because the markers above changed it, and the
                    // cycle, shift and break markers below do not set it.
                    paint.setStrokeWidth(thickLineWidth);
                    //Magenta cycle marker
                    if (showResetMarkers && HosHistory.hasSufficientRestForShift(
                        account.getHosAlg(), hos)) {
                        drawCycleMarker(canvas, hos.getEventTime());
                    }

                    //Yellow Shift Marker
                    if (showResetMarkers && HosHistory.hasSufficientGenericOffDuty(
                        account.getHosAlg(), hos)) {
                        drawShiftMarker(canvas, hos.getEventTime());
                    }

                    //Blue Break Marker
                    if (showResetMarkers && !(HosHistory.hasSufficientGenericOffDuty(
                        account.getHosAlg(), hos)) &&
                        HosHistory.hasSufficientOffDutyForReset(account.getHosAlg(), hos)) {
                        drawBreakMarker(canvas, hos.getEventTime());
                    }
                }
                ++i;
            }
        }
    }

    /**
     * Centers the running count under the event start, 1.5 text sizes below chartBottom and raised
     * by half the text height, since textBounds.top is negative.
     */
    private void drawSequenceNumber(Canvas canvas, IDriverHos hos, int labelCount) {
        paint.setColor(ContextCompat.getColor(getContext(), ColorIds.chartTextColor));
        String label = String.valueOf(labelCount);
        paint.setTextSize(textSize);
        float labelWidth = paint.measureText(label);
        float labelHeight = (textBounds.top / 2);

        canvas.drawText(label, timeToX(hos.getEventTime()) - labelWidth / 2,
            labelHeight + chartBottom + (textSize * 1.5f), paint);
    }

    private void drawDurationLabel(Canvas canvas, DateTime start, DateTime stop, EventType eventType) {
        paint.setTextSize(durationTextSize);

        // Prints hours, ":" and two-digit minutes, always including zeros: 65 minutes gives "1:05"
        // and 0 minutes gives "0:00".
        PeriodFormatter formatter =
            new PeriodFormatterBuilder().
                printZeroAlways().appendHours().appendSeparator(":").printZeroAlways().minimumPrintedDigits(2).appendMinutes().toFormatter();

        if (start.isBefore(startTime)) {
            start = startTime;
        }

        // A null stop or one at or past endTime is clamped to endTime, matching the clamp in
        // drawStatusLine so the label measures the segment as drawn.
        if (stop == null || stop.isBefore(endTime) == false) {
            stop = endTime;
        }

        String durationLabel = formatter.print(new Duration(start, stop).toPeriod());
        float sw = timeToX(stop) - timeToX(start);

        // The label is drawn only if it fits inside the segment's pixel width, so short segments
        // stay unlabelled. It is centered on the segment, with its baseline half a text height
        // above the row line.
        if (paint.measureText(durationLabel) < sw) {
            float x = ((timeToX(start) + timeToX(stop)) / 2) - paint.measureText(durationLabel) / 2;
            float y = dutyRowY(eventType) + (textBounds.top / 2);
            paint.setColor(ContextCompat.getColor(getContext(), ColorIds.Blue));
            canvas.drawText(durationLabel, x, y, paint);
        }
    }

    // Summary labels on the right.
    private void drawSummaryLabels(Canvas canvas) {
        paint.setColor(ContextCompat.getColor(getContext(), ColorIds.chartTextColor));
        paint.setTextSize(textSize);
        paint.setStrokeWidth(lineWidth);
        paint.setTypeface(Typeface.create("monospace", Typeface.BOLD));
        // y starts at 0.5, so each total sits at its row's center. Subtracting the negative half
        // height moves the baseline down, which centers the text vertically on the row.
        float delta = chartHeight / dutyLabels.length;
        float y = 0.5f;

        // Totals come from the same windowed events as the chart, so they cover only startTime to
        // endTime.
        DutyTotals dutyTotals = new DutyTotals(hosEntries, startTime, endTime);

        String totalLabels;

        // Replaces the shared bounds with those of "00:00"; the separator width below and every
        // later marker and label placement in drawEvents use them.
        paint.getTextBounds("00:00", 0, 5, textBounds);
        float dummy = textBounds.top / 2;
        if (useExtendedLabels) {
            totalLabels = " " + TimeUtil.formatHoursMinutesSeconds(dutyTotals.getOffDutyTime());
            canvas.drawText(totalLabels, chartRight, chartTop + (delta * y) - dummy, paint);
            ++y;
            totalLabels = " " + TimeUtil.formatHoursMinutesSeconds(dutyTotals.getSleeperTime());
            canvas.drawText(totalLabels, chartRight, chartTop + (delta * y) - dummy, paint);
            ++y;
            totalLabels = " " + TimeUtil.formatHoursMinutesSeconds(dutyTotals.getDrivingTime());
            canvas.drawText(totalLabels, chartRight, chartTop + (delta * y) - dummy, paint);
            ++y;
            totalLabels = " " + TimeUtil.formatHoursMinutesSeconds(dutyTotals.getOnDutyTime());
            canvas.drawText(totalLabels, chartRight, chartTop + (delta * y) - dummy, paint);
            ++y;
            totalLabels = " " + TimeUtil.formatHoursMinutesSeconds(dutyTotals.getWaitingTime());
            canvas.drawText(totalLabels, chartRight, chartTop + (delta * y) - dummy, paint);
            ++y;
        } else {
            totalLabels = " " + TimeUtil.formatHoursMinutesSeconds(dutyTotals.getOffDutyTime());
            canvas.drawText(totalLabels, chartRight, chartTop + (delta * y) - dummy, paint);
            ++y;
            totalLabels = " " + TimeUtil.formatHoursMinutesSeconds(dutyTotals.getSleeperTime());
            canvas.drawText(totalLabels, chartRight, chartTop + (delta * y) - dummy, paint);
            ++y;
            totalLabels = " " + TimeUtil.formatHoursMinutesSeconds(dutyTotals.getDrivingTime());
            canvas.drawText(totalLabels, chartRight, chartTop + (delta * y) - dummy, paint);
            ++y;
            totalLabels = " " + TimeUtil.formatHoursMinutesSeconds(dutyTotals.getOnDutyTime());
            canvas.drawText(totalLabels, chartRight, chartTop + (delta * y) - dummy, paint);
            ++y;
        }

        // The separator sits below the last row, at a whole row boundary.
        float y0 = chartTop + (delta * (y - 0.5f));
        // The separator starts 10 px right of the chart and is as long as "00:00" plus 10 px.
        canvas.drawLine(chartRight + 10, y0, chartRight + textBounds.right + 20, y0, paint);
        dummy = textBounds.top / 2;
        // The grand total sits below the separator on the same baseline offset as the sequence
        // numbers.
        totalLabels = TimeUtil.formatHoursMinutesSeconds(dutyTotals.getTotalTime());
        canvas.drawText(totalLabels, chartRight + 10, chartBottom + (textSize * 1.5f) + dummy,
            paint);
    }

    /**
     * Without a tracker, touches get default View handling.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (historySelection == null) {
            return super.onTouchEvent(event);
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press clears the previous selection first, so tapping outside the chart or
                // between events leaves nothing selected.
                historySelection.reset();
                DateTime touchTime = xToTime(x);

                if (y >= chartTop && y <= chartTop + chartHeight) {
                    // Only allow a selection if within chart boundaries
                    if (startTime.isBefore(touchTime) && touchTime.isBefore(endTime)) {
                        for (IDriverHos hos : hosEntries) {
                            if (hos.getEventTime().isBefore(touchTime) &&
                                touchTime.isBefore(hos.getEndTimestamp())) {
                                historySelection
                                    .markHosSelected(account.getHosAlg().getHosList(), hos);
                            }
                        }
                    }
                }
                // Listeners are notified even when nothing was marked, so a cleared selection also
                // reaches them. This view is one of them and redraws through refresh.
                historySelection.notifyListeners();
                return true;
            // DOWN returns true so the view keeps receiving the rest of the gesture; UP and MOVE
            // are consumed without further action.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                return true;
        }
        return false;
    }

    public GridView setDriverDaily(IDriverDaily driverDaily) {
        return setDay(driverDaily);
    }

    /**
     * The window starts at the log's start of day. It ends now for today's uncertified log, and
     * otherwise one day later; either way it is capped at one day. For today's log at 14:00 the
     * lines stop 14/24 of the way across.
     */
    private GridView setDay(IDriverDaily driverDaily) {
        this.driverDaily = driverDaily;

        startTime = HosCalculator.getStartOfDay(driverDaily);

        if (driverDaily.isToday(account.getHosAlg()) && !driverDaily.isCertified()) {
            endTime = DateTime.now();
        } else {
            endTime = startTime.plusDays(1);
        }

        endTime = TimeUtil.earlierOf(endTime, startTime.plusDays(1));

        return this;
    }

    /**
     * A region other than USA or Canada leaves violationColor at its previous value, which is 0
     * until one is set.
     */
    private void setViolationColor(IDriverDaily dailyLog) {
        if (colorOverride) {
            violationColor = Color.GREEN;
        } else {
            switch (region) {
                case USA:
                    violationColor = ContextCompat.getColor(getContext(), ColorIds.violation_color_usa);
                    break;
                case Canada:
                    violationColor = ContextCompat.getColor(getContext(), ColorIds.violation_color_canada);
                    break;
            }
        }
    }

    /**
     * Registers this view as a listener, so selection changes call refresh; detachHistorySelection
     * undoes this and expects a tracker to have been set.
     */
    public void setHistorySelection(ViewLogSelectionTracker histSelection) {
        this.historySelection = histSelection;
        histSelection.addListener(this);
    }

    public GridView setScaleToDensity(boolean scaleToDensity) {
        this.scaleToDensity = scaleToDensity;
        return this;
    }

    /**
     * Reads startTime, so it must follow setDriverDaily. It widens the window to a full day,
     * including for today's log, where setDay would end it at now.
     */
    public GridView setOneDayRange() {
        endTime = startTime.plusDays(1);
        return this;
    }

    /**
     * With density 2.0, 2 dp gives 4 px; without scaling, 2 dp stays 2 px.
     */
    private float dpToPx(float dp) {
        float px = 0;
        if (scaleToDensity) {
            // Convert the dps to pixels, based on density scale
            px = dp * getResources().getDisplayMetrics().density;
        } else {
            px = dp;
        }
        return px;
    }

    public void detachHistorySelection() {
        historySelection.removeListener(this);
    }

    public GridView enableColorOverride() {
        colorOverride = true;
        return this;
    }

    /**
     * Invalidation leads to onDraw, which reloads the events, region and labels before drawing.
     */
    @Override public void refresh() {
        invalidate();
    }

}
