/*
 * Immutable record of a warning that a rule will be broken: the rule, when the violation will
 * occur, how far ahead to warn, and a title and message. compareTo orders by violation time, then
 * interval length, then rule-type name, which gives Calc its warning order. equals and hashCode
 * compare all five fields.
 */
package com.solnonia.hoslib.model.impl;

import com.solnonia.hoslib.model.IDriverWarning;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DriverWarning implements IDriverWarning {
	private final DrivingRuleType drivingRuleType;
	private final String message;
	private final DateTime timeWhenViolationWillOccur;
	private final String title;
	private final Duration warningInterval;

	public DriverWarning(DrivingRuleType drivingRuleType, String message, Duration warningInterval,
			DateTime timeWhenViolationWillOccur, String title) {
		this.drivingRuleType = drivingRuleType;
		this.message = message;
		this.timeWhenViolationWillOccur = timeWhenViolationWillOccur;
		this.title = title;
		this.warningInterval = warningInterval;
	}

	@Override
	public int compareTo(IDriverWarning otherWarning) {
		// compareTo requires the violation time, interval and rule type to be non-null. equals and
		// hashCode accept a null time or rule type, but not a null interval, message or title.
		int result = timeWhenViolationWillOccur.compareTo(otherWarning.getTimeWhenViolationWillOccur());

		if (result == 0) {
			// Duration compares by length, so at the same violation time a 30-minute interval
			// sorts before a 60-minute one.
			result = warningInterval.compareTo(otherWarning.getWarningInterval());
			if (result == 0) result = drivingRuleType.name().compareTo(otherWarning.getDrivingRuleType().name());
		}

		return result;
	}

	@Override
	public boolean equals(Object warning) {
		boolean result;

		if (this == warning) result = true;
		else if (warning instanceof DriverWarning) {
			DriverWarning mWarning = (DriverWarning) warning;
			// DateTime.equals also checks zone and chronology, so warnings at one instant in
			// different zones are unequal here while compareTo can still return 0.
			result = drivingRuleType == mWarning.drivingRuleType &&
					message.equals(mWarning.message) &&
					title.equals(mWarning.title) &&
					(timeWhenViolationWillOccur != null ? timeWhenViolationWillOccur.equals(mWarning.timeWhenViolationWillOccur) : mWarning.timeWhenViolationWillOccur == null) &&
					warningInterval.equals(mWarning.warningInterval);
		} else result = false;

		return result;
	}

	@Override
	public int hashCode() {
		int result = drivingRuleType != null ? drivingRuleType.hashCode() : 0;
		result = 31 * result + message.hashCode();
		result = 31 * result + title.hashCode();
		result = 31 * result + (timeWhenViolationWillOccur != null ? timeWhenViolationWillOccur.hashCode() : 0);
		result = 31 * result + warningInterval.hashCode();
		return result;
	}

	public Duration getWarningInterval() {
		return warningInterval;
	}

	public DrivingRuleType getDrivingRuleType() {
		return drivingRuleType;
	}

	public String getMessage() {
		return message;
	}

	public DateTime getTimeWhenViolationWillOccur() {
		return timeWhenViolationWillOccur;
	}

	public String getTitle() {
		return title;
	}
}
