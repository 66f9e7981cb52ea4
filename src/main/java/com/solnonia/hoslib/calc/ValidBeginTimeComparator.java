/*
 * Orders IDriverHos records by valid begin time, newest first, for the per-UUID sorted sets that
 * DriverHosHistory builds.
 */
package com.solnonia.hoslib.calc;

import com.solnonia.hoslib.model.IDriverHos;

import java.util.Comparator;

/** Sorts Descending by ValidBeginTime from most recent to least recent. */
class ValidBeginTimeComparator implements Comparator {
    final DriverHosHistory history;

    ValidBeginTimeComparator(DriverHosHistory history) {
        this.history = history;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByValidBegin((IDriverHos)o1, (IDriverHos)o2);
    }

    public int compareByValidBegin(IDriverHos o1, IDriverHos o2) {
        // The operands are swapped so later times sort first: comparing a 10:00 record (o1) with a
        // 09:00 record (o2) gives a negative result. Equal times return 0, so a TreeSet keeps only
        // the first such record.
        return o2.getValidBeginTime().compareTo(o1.getValidBeginTime());
    }
}
