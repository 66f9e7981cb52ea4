/*
 * Holds one driver daily for a log card, together with the card's UI state (selected, marked) and
 * the inspection records and violations shown with it. The date is read from the daily on each
 * call, so setDaily changes it too.
 */
package com.solnonia.drivertraq.adapter;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverViolation;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class DailyLogItem {
    /**
     * Left package-visible; LogCardAdapter reads marked directly.
     */
    boolean selected;
    boolean marked;
    /**
     * Starts empty rather than null; setItems and setViolations replace the list by reference.
     */
    private List<InspectionRecord> items = new ArrayList<>();
    private List<IDriverViolation> violations = new ArrayList<>();
    IDriverDaily daily;

    public DailyLogItem(IDriverDaily daily) {
        this.daily = daily;
    }

    public LocalDate getDate() {
        return daily.getDate();
    }

    public IDriverDaily getDaily() {
        return daily;
    }

    public void setDaily(IDriverDaily daily) {
        this.daily = daily;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public List<InspectionRecord> getItems() {
        return items;
    }

    public void setItems(List<InspectionRecord> items) {
        this.items = items;
    }

    public List<IDriverViolation> getViolations() {
        return violations;
    }

    public void setViolations(List<IDriverViolation> violations) {
        this.violations = violations;
    }
}
