/*
 * Receives a chosen daily log card or a chosen inspection record.
 */
package com.solnonia.drivertraq.adapter;

public interface LogCardListener {
    public void onLogSelected(DailyLogItem item);
    public void onViolationSelected(InspectionRecord item);
}
