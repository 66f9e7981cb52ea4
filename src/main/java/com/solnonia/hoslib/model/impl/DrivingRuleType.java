/*
 * Names the driving rules that are checked, grouped as USA and Canada rules, each with a label
 * string from getLabel.
 */
package com.solnonia.hoslib.model.impl;

public enum DrivingRuleType {
	// USA rules
	SHIFT_DRIVE_HOURS("DriveHoursInShift"),
	SHIFT_ELAPSED_HOURS("ElapsedHoursInShift"),
	CYCLE_DUTY_HOURS("DutyHoursInCycle"),
	BREAK_DRIVE_HOURS("DriveHours30MinBreak"),

	// Canada rules
	CAN_DAILY_DRIVE_HOURS("Can12_1DailyDriveHours"),
	CAN_DAILY_DUTY_HOURS("Can12_2DailyDutyHours"),
	CAN_SHIFT_DRIVE_HOURS("Can13_1ShiftDriveHours"),
	CAN_SHIFT_DUTY_HOURS("Can13_2ShiftDutyHours"),
	CAN_SHIFT_ELAPSED_HOURS("Can13_3ShiftElapsedHours"),
	CAN_DAILY_OFF_DUTY_HOURS("Can14DailyOffDuty"),
	CAN_24MAN_OFF_DUTY_HOURS("Can_24ManOffDutyHours"),
    CAN_CYCLE1_DUTY_HOURS("Can_DutyHoursInCycle1"),
    CAN_CYCLE2_DUTY_HOURS("Can_DutyHoursInCycle2"),
	CAN_CYCLE2_24OFF_DUTY_HOURS("Can_24OffDutyHoursInCycle2"),
	CAN_OIL_WELL_SERVICE("Can_OilWellService");

	/**
	 * DriverViolation and DriverWarning break ties on name(), not on this label. Renaming a
	 * constant therefore changes how same-time entries sort, while changing a label does not.
	 */
	private String label;

	DrivingRuleType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
