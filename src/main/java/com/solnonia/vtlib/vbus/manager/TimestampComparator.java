package com.solnonia.vtlib.vbus.manager;

import java.util.Comparator;

/**
 * Orders QueuedMessage objects by the DateTime from payload.b(), earliest first. A raw Comparator,
 * so any other type causes a ClassCastException.
 */
class TimestampComparator implements Comparator {

  final DigiWvaManager manager;

  TimestampComparator(DigiWvaManager manager) {
    this.manager = manager;
  }

  @Override public int compare(Object lhs, Object rhs) {
    return compareByTime((QueuedMessage) lhs, (QueuedMessage) rhs);
  }

  public int compareByTime(QueuedMessage lhs, QueuedMessage rhs) {
    return lhs.payload.b().compareTo(rhs.payload.b());
  }
}
