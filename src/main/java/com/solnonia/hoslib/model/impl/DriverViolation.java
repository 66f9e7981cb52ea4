/*
 * Immutable record of one rule violation: the rule broken, when it happened, and its display text
 * (icon label, title, message, tool tip). compareTo orders violations by timestamp and then by
 * rule-type name, and Calc relies on that order to keep them in a TreeSet. equals and hashCode
 * compare all six fields instead.
 */
package com.solnonia.hoslib.model.impl;

import com.solnonia.hoslib.model.IDriverViolation;

import org.joda.time.DateTime;

public class DriverViolation implements IDriverViolation {
	private final DrivingRuleType drivingRuleType;
	private final String iconLabel;
	private final String message;
	private final DateTime timestamp;
	private final String title;
	private final String toolTipText;

	public DriverViolation(String iconLabel, DrivingRuleType drivingRuleType, String message, DateTime timestamp, String title, String toolTipText) {
		this.iconLabel = iconLabel;
		this.drivingRuleType = drivingRuleType;
		this.message = message;
		this.timestamp = timestamp;
		this.title = title;
		this.toolTipText = toolTipText;
	}

	public DrivingRuleType getDrivingRuleType() {
		return drivingRuleType;
	}

	public String getIconLabel() {
		return iconLabel;
	}

	public String getMessage() {
		return message;
	}

	public DateTime getTimestamp() {
		return timestamp;
	}

	public String getTitle() {
		return title;
	}

	public String getToolTipText() {
		return toolTipText;
	}

	public int compareTo(IDriverViolation otherViolation) {
		// Needs non-null timestamps on both sides, whereas equals and hashCode accept a null
		// timestamp. DateTime.compareTo looks only at the instant.
		int result = timestamp.compareTo(otherViolation.getTimestamp());

		// Ties break on the enum name string, not on declaration order. At the same moment
		// BREAK_DRIVE_HOURS sorts before CYCLE_DUTY_HOURS, which sorts before SHIFT_DRIVE_HOURS.
		if (result == 0) result = drivingRuleType.name().compareTo(otherViolation.getDrivingRuleType().name());

		return result;
	}

	@Override
	public boolean equals(Object violation) {
		boolean result;

		if (this == violation) result = true;
		else if (violation instanceof DriverViolation) {
			DriverViolation mViolation = (DriverViolation) violation;
			// DateTime.equals also compares chronology and zone, so two violations at one instant
			// in different zones are unequal here yet compare as 0 when their rule type matches.
			// The four text fields must be non-null on this instance.
			result = (timestamp != null ? timestamp.equals(mViolation.timestamp) : mViolation.timestamp == null) &&
					drivingRuleType == mViolation.drivingRuleType &&
					iconLabel.equals(mViolation.iconLabel) &&
					message.equals(mViolation.message) &&
					title.equals(mViolation.title) &&
					toolTipText.equals(mViolation.toolTipText);
		} else result = false;

		return result;
	}

	@Override
	public int hashCode() {
		int result = timestamp != null ? timestamp.hashCode() : 0;
		result = 31 * result + (drivingRuleType != null ? drivingRuleType.hashCode() : 0);
		result = 31 * result + iconLabel.hashCode();
		result = 31 * result + message.hashCode();
		result = 31 * result + title.hashCode();
		result = 31 * result + toolTipText.hashCode();
		return result;
	}
}
