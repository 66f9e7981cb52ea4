/*
 * Orders driver history records newest first. Ties are broken by the later valid begin time, then
 * by the reverse of the event types' own ordering. EldFileWriter sorts its two record lists with
 * this comparator before writing.
 */
package com.solnonia.hoslib.report;

import com.solnonia.hoslib.model.IDriverHistory;

import java.util.Comparator;

class HistoryComparator implements Comparator {

    final EldFileWriter eldFileWriter;

    HistoryComparator(EldFileWriter eldFileWriter) {
        this.eldFileWriter = eldFileWriter;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // The raw Comparator casts both arguments, so every element in a sorted list must be an
        // IDriverHistory.
        return compareHistories((IDriverHistory) lhs, (IDriverHistory) rhs);
    }

    public int compareHistories(final IDriverHistory obj1, final IDriverHistory obj2) {
        int result = obj2.getEventTime().compareTo(obj1.getEventTime());

        if (result == 0) {
            result = obj2.getValidBeginTime().compareTo(obj1.getValidBeginTime());

            if (result == 0) {
                result = obj2.getEventType().compareTo(obj1.getEventType());
            }
        }

        return result;
    }
}
