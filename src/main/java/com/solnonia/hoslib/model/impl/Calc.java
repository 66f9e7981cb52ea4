/*
 * Holds the result of one calculation for a user and driver-history record: the last break, cycle
 * and shift reset times plus sorted violations and warnings. Instances are made only through
 * Builder, whose build hands itself to the package-private constructor, which copies the builder's
 * sets into the calc's own TreeSets. copy round-trips the current state through a new Builder.
 * equals compares reset times by instant, then the two ids, then warnings, then violations;
 * equalsIgnoreWarnings skips the warnings step.
 */
package com.solnonia.hoslib.model.impl;

import com.solnonia.hoslib.model.ICalc;
import com.solnonia.hoslib.model.IDriverViolation;
import com.solnonia.hoslib.model.IDriverWarning;

import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;

public class Calc implements ICalc {

	/**
	 * Any of the three reset timestamps may be null; equals, equalsIgnoreWarnings and hashCode
	 * each handle null explicitly.
	 */
	private final DateTime mBreakResetTimestamp;
	private final DateTime mCycleResetTimestamp;
	private final DateTime mShiftResetTimestamp;
	private final long mDriverHistoryId;
	private final long mUserId;

	// Use sorted sets to avoid duplicate warnings and sort them by dateTime and rule type
	private final SortedSet<IDriverViolation> mViolations = new TreeSet<>();
	/**
	 * Warnings sort by the time the violation will occur, then warning interval, then rule-type
	 * name, following DriverWarning.compareTo.
	 */
	private final SortedSet<IDriverWarning> mWarnings = new TreeSet<>();

	Calc(Builder builder) {
		mBreakResetTimestamp = builder.breakResetTimestamp;
		mCycleResetTimestamp = builder.cycleResetTimestamp;
		mShiftResetTimestamp = builder.shiftResetTimestamp;
		mDriverHistoryId = builder.driverHistoryId;
		mUserId = builder.mUserId;
		// addAll copies element references into this calc's TreeSets, so later changes to the
		// builder's set don't reach this calc. The set given must not be null, and elements that
		// compareTo finds equal are kept only once.
		mViolations.addAll(builder.violations);
		mWarnings.addAll(builder.warnings);
    }

    public DateTime getBreakResetTimestamp() {
        return mBreakResetTimestamp;
	}

	public DateTime getCycleResetTimestamp() {
		return mCycleResetTimestamp;
	}

	public DateTime getShiftResetTimestamp() {
		return mShiftResetTimestamp;
	}

	@SuppressWarnings("ReturnOfCollectionOrArrayField")
    public SortedSet<IDriverViolation> getViolations() {
		return mViolations;
	}

	@SuppressWarnings("ReturnOfCollectionOrArrayField")
    public SortedSet<IDriverWarning> getWarnings() {
		return mWarnings;
	}

	public long getDriverHistoryId() {
		return mDriverHistoryId;
	}

	public long getUserId() {
		return mUserId;
	}

	public ICalc copy() {
		// The new instance gets its own violation and warning sets.
		return new Builder()
				.breakResetTimestamp(mBreakResetTimestamp)
				.cycleResetTimestamp(mCycleResetTimestamp)
				.shiftResetTimestamp(mShiftResetTimestamp)
				.violations(mViolations)
				.warnings(mWarnings)
				.driverHistoryId(mDriverHistoryId)
				.userId(mUserId)
				.build();
	}

	@Override
	public boolean equals(Object calc) {
		boolean result;
		if (this == calc) result = true;
		else {
			if (calc instanceof ICalc) {
				ICalc mCalc = (ICalc) calc;
				// isEqual compares instants only, so the same moment held in two zones counts as
				// equal; hashCode hashes getMillis to stay consistent with that.
				boolean resetsEqual =
						(mBreakResetTimestamp != null ? mBreakResetTimestamp.isEqual(mCalc.getBreakResetTimestamp()) : mCalc.getBreakResetTimestamp() == null) &&
								(mShiftResetTimestamp != null ? mShiftResetTimestamp.isEqual(mCalc.getShiftResetTimestamp()) : mCalc.getShiftResetTimestamp() == null) &&
								(mCycleResetTimestamp != null ? mCycleResetTimestamp.isEqual(mCalc.getCycleResetTimestamp()) : mCalc.getCycleResetTimestamp() == null);
				boolean histAndUserEqual = resetsEqual &&
						mDriverHistoryId == mCalc.getDriverHistoryId() &&
								mUserId == mCalc.getUserId();
				boolean warningsEqual = histAndUserEqual &&
						mWarnings.size() == mCalc.getWarnings().size() &&
								mWarnings.containsAll(mCalc.getWarnings());
				boolean violationsEqual = warningsEqual &&
						mViolations.size() == mCalc.getViolations().size() &&
								mViolations.containsAll(mCalc.getViolations());
				result = violationsEqual;
			} else result = false;
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = mBreakResetTimestamp != null ? Long.valueOf(mBreakResetTimestamp.getMillis()).hashCode() : 0;
		result = 31 * result + (mShiftResetTimestamp != null ? Long.valueOf(mShiftResetTimestamp.getMillis()).hashCode() : 0);
		result = 31 * result + (mCycleResetTimestamp != null ? Long.valueOf(mCycleResetTimestamp.getMillis()).hashCode() : 0);
		// Folds the long into an int as Long.hashCode does. For an id of (1L << 32) + 5, the high
		// word 1 XOR the low word 5 gives 4.
		result = 31 * result + (int) (mDriverHistoryId ^ (mDriverHistoryId >>> 32));
		result = 31 * result + (int) (mUserId ^ (mUserId >>> 32));
		result = 31 * result + (mWarnings != null ? mWarnings.hashCode() : 0);
		result = 31 * result + (mViolations != null ? mViolations.hashCode() : 0);
		return result;
	}

	/**
	 * Runs the same checks as equals except the warnings. calc must not be null, since its getters
	 * are called without a check.
	 */
	public boolean equalsIgnoreWarnings(ICalc calc) {
		return (mBreakResetTimestamp != null ? mBreakResetTimestamp.isEqual(calc.getBreakResetTimestamp()) : calc.getBreakResetTimestamp() == null) &&
				(mShiftResetTimestamp != null ? mShiftResetTimestamp.isEqual(calc.getShiftResetTimestamp()) : calc.getShiftResetTimestamp() == null) &&
				(mCycleResetTimestamp != null ? mCycleResetTimestamp.isEqual(calc.getCycleResetTimestamp()) : calc.getCycleResetTimestamp() == null) &&
				mDriverHistoryId == calc.getDriverHistoryId() &&
				mUserId == calc.getUserId() &&
				mViolations.size() == calc.getViolations().size() &&
				mViolations.containsAll(calc.getViolations());
	}

	/**
	 * Fields start as null timestamps, zero ids and empty TreeSets, so new Builder().build() gives
	 * a calc with no resets, ids of 0 and no entries.
	 */
	public static class Builder {

		DateTime breakResetTimestamp;
		DateTime cycleResetTimestamp;
		DateTime shiftResetTimestamp;
		long driverHistoryId;
		long mUserId;
		SortedSet<IDriverViolation> violations = new TreeSet<>();
		SortedSet<IDriverWarning> warnings = new TreeSet<>();

		public Builder breakResetTimestamp(DateTime breakResetTimestamp) {
			this.breakResetTimestamp = breakResetTimestamp;
			return this;
		}

		public Builder cycleResetTimestamp(DateTime cycleResetTimestamp) {
			this.cycleResetTimestamp = cycleResetTimestamp;
			return this;
		}

		public Builder shiftResetTimestamp(DateTime shiftResetTimestamp) {
			this.shiftResetTimestamp = shiftResetTimestamp;
			return this;
		}

		public Builder driverHistoryId(long driverHistoryId) {
			this.driverHistoryId = driverHistoryId;
			return this;
		}

		public Builder userId(long user) {
			mUserId = user;
			return this;
		}

		public Builder violations(SortedSet<IDriverViolation> violations) {
			// Keeps the caller's set by reference until build; the Calc constructor then copies
			// its elements.
			this.violations = violations;
			return this;
		}

		public Builder warnings(SortedSet<IDriverWarning> warnings) {
			this.warnings = warnings;
			return this;
		}

		public ICalc build() {
			return new Calc(this);
		}

	}
}
