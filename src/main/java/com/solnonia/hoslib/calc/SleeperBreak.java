package com.solnonia.hoslib.calc;

import org.joda.time.Duration;

/**
 * Container class for the break type and duration
 */
class SleeperBreak {
  final UsaHosCalculator owner;
  SleeperBreakType type;
  /**
   * Holds the length of the whole off-duty span, not only its first event.
   */
  Duration duration;

  public SleeperBreak(UsaHosCalculator owner, SleeperBreakType type, Duration duration) {
    this.owner = owner;
    this.type = type;
    this.duration = duration;
  }
}
