/*
 * Base for a simulator phase with a length. start records the current time and reads the length
 * from the supplier in the given unit. isExpired reports whether more than that length has passed
 * since start. startTime and duration are set only by start.
 */
package com.solnonia.vtlib.vbus.util;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

abstract class TimedAction {
    final RandomVbusSimulator simulator;
    private Duration duration;
    private DateTime startTime;
    private ValueSupplier<Double> valueSupplier;
    private TimeUnit unit;

    public boolean isExpired() {
        // The check is strictly longer, so a 10 s action expires on the first check after more
        // than 10 s have passed.
        return new Duration(startTime, DateTime.now()).isLongerThan(duration);
    }

    public Duration getDuration() {
        return duration;
    }

    public TimedAction(RandomVbusSimulator simulator, ValueSupplier<Double> valueSupplier, TimeUnit unit) {
        this.simulator = simulator;
        this.unit = unit;
        this.valueSupplier = valueSupplier;
    }

    public void start() {
        startTime = DateTime.now();
        // The supplier is read again on every start, so a supplier that is not constant would give
        // each cycle a new length.
        computeDuration();
    }

    private void computeDuration() {
        // longValue truncates fractions; for example 45.9 minutes becomes 45.
        long value = valueSupplier.get().longValue();

        switch (unit) {
            case MILLISECONDS:
                duration = Duration.millis(value);
                break;
            case SECONDS:
                duration = Duration.standardSeconds(value);
                break;
            case MINUTES:
                duration = Duration.standardMinutes(value);
                break;
            case HOURS:
                duration = Duration.standardHours(value);
                break;
            case DAYS:
                duration = Duration.standardDays(value);
                break;
            // Units that have no case here, such as MICROSECONDS, fall back to minutes.
            default:
                duration = Duration.standardMinutes(value);
        }
    }
}
