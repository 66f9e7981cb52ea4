/*
 * Holds one recap row: a date, that day's duty duration and a checked flag. The flag starts false
 * and is set by HosRecapDialog when a cycle reset falls within the day. The date and duration do
 * not change after construction.
 */
package com.solnonia.drivertraq.dialogs;

import org.joda.time.Duration;
import org.joda.time.LocalDate;

class RecapDayItem {

    final HosRecapDialog owner;

    private LocalDate date;
    private Duration duration;
    private boolean checked;

    public RecapDayItem( HosRecapDialog owner, LocalDate date, Duration duration ) {
        this.owner = owner;
        this.checked = false;
        this.date = date;
        this.duration = duration;
    }

    public LocalDate getDate() {
        return date;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setChecked( boolean checked ) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

}
