/*
 * Dialog base class that repaints countdown timers: it calls onTick once when the activity is
 * created and then again every refreshInterval through a Handler message, and subclasses override
 * onTick to redraw, typically through updateProgress. Ticks are scheduled in onActivityCreated and
 * onResume and removed in onPause, onCancel and onDismiss. updateProgress picks an arc colour by
 * matching the remaining time against either percentage or duration thresholds, each paired by
 * index with a colour in colors.
 */
package com.solnonia.vtlib.util;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solnonia.drivertraq.dialogs.BaseDrivertraqDialog;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.vtlib.ColorIds;
import com.solnonia.vtlib.circularprogressbar.ArcProgress;

import java.util.List;

import org.joda.time.Duration;

public class CountdownDialog extends BaseDrivertraqDialog implements Handler.Callback {

    /**
     * Delay between ticks; setRefreshInterval replaces it and reschedules at once.
     */
    private Duration refreshInterval = Duration.standardSeconds(60);
    private Handler handler = new Handler(this);
    private int stoppedColorRes = ColorIds.time_remaining_material_stopped;
    /**
     * colors, percentThresholds and durationThresholds are parallel lists: a match at index i of
     * either threshold list selects colors.get(i), so all three need the same length.
     */
    private List<Integer> colors = new TimeRemainingColorList(this);
    private List<Integer> percentThresholds = new PercentThresholdList(this);
    private List<Duration> durationThresholds = new DurationThresholdList(this);

    public void onTick() {
    }

    protected void updateProgress(ArcProgress progress, Duration maxDuration, Duration remaining, String title, boolean usePercent) {
        int maxSeconds = (int) maxDuration.getStandardSeconds();
        int remainingSeconds = (int) remaining.getStandardSeconds();

        // Stopped arcs, and running arcs that match no threshold, keep this colour.
        int colorRes = stoppedColorRes;
        // state 1: running
        if (progress.getState() == 1) {
            if (usePercent) {
                // Percent of time remaining: max 3600 s and remaining 900 s give 100 - (3600 -
                // 900) / 3600 * 100 = 25. With maxSeconds 0 the float division yields NaN or
                // infinity, which matches no threshold, so the stopped colour stays.
                float rem = 100f - (1f * maxSeconds - remainingSeconds) / maxSeconds * 100f;
                for (int i = 0; i < percentThresholds.size(); i++) {
                    // Thresholds are ascending and the first one the value fits wins, so 40 falls
                    // into the 50 bucket and takes the second colour.
                    if (rem <= percentThresholds.get(i)) {
                        colorRes = colors.get(i);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < durationThresholds.size(); i++) {
                    // Strictly shorter: exactly 1 hour remaining is not under the 1-hour threshold
                    // and falls to the 3-hour one, the second colour.
                    if (remaining.isShorterThan(durationThresholds.get(i))) {
                        colorRes = colors.get(i);
                        break;
                    }
                }
            }
        }

        // Once the countdown reaches zero or below, the arc is drawn full instead of empty.
        int value = remaining.isLongerThan(Duration.ZERO) ? remainingSeconds : maxSeconds;

        int color = android.support.v4.content.ContextCompat.getColor(getAppContext(), colorRes);

        progress.setMax(maxSeconds);
        progress.setProgress(value);
        progress.setFinishedStrokeColor(color);
        progress.setValueText(TimeUtil.formatHoursMinutesSeconds(remaining));
        progress.setBottomSubtext(title);

        progress.setSuffixDisplay(false);

        // state 0: stopped
        if (progress.getState() == 0) {
            // Only a stopped arc has its text tinted, and always in the stopped colour, because
            // colorRes changes only in the running branch.
            progress.setTextColor(android.support.v4.content.ContextCompat.getColor(getAppContext(), colorRes));
        }

        // Under a minute the h:m:s text set above is replaced by zero-padded seconds, e.g. 7 s
        // remaining shows 07 with an s suffix.
        if (remaining.isShorterThan(Duration.standardMinutes(1)) && remaining.isLongerThan(Duration.ZERO)) {
            // seconds only, two digits
            progress.setValueText(new org.joda.time.format.PeriodFormatterBuilder().printZeroAlways()
                    .minimumPrintedDigits(2).appendSeconds().toFormatter().print(remaining.toPeriod()));
            progress.setSuffixDisplay(true);
            progress.setSuffixText("s");
        }
    }

    protected void setRefreshInterval(Duration newValue) {
        refreshInterval = newValue;
        scheduleTick();
    }

    protected void scheduleTick() {
        // Removing pending what-0 messages first keeps a single tick chain when this runs
        // repeatedly, as in onActivityCreated followed by onResume.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, refreshInterval.getMillis());
    }

    protected void cancelTick() {
        // A null token clears every callback and message on this handler, ending the tick chain.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onTick();
        scheduleTick();
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleTick();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelTick();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelTick();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        cancelTick();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                onTick();
                // Each tick posts the next one, so ticks continue until cancelTick; the interval
                // is read each time, so a new value applies from the next tick.
                handler.sendEmptyMessageDelayed(0, refreshInterval.getMillis());
                break;
        }
        return false;
    }
}
