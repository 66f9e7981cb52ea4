/*
 * Labels the two kinds of sleeper-split break paired when adjusting shift totals.
 */
package com.solnonia.hoslib.calc;

enum SleeperBreakType {
  /**
   * Assigned to off-duty spans of at least two but under ten hours.
   */
  Hour2_Sleeper,
  /**
   * Assigned when one Sleeper event alone lasts at least eight hours.
   */
  Hour8_Sleeper
}
