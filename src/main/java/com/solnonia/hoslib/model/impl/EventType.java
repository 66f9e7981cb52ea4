/*
 * Catalogues the events a driver log can hold: duty statuses, remarks, automatic location and
 * power records, certification, login, malfunctions, diagnostics and their clearings, and device
 * notices. Each event has a label, a description, a numeric type group and a code within that
 * group, and malfunction and diagnostic events also carry one character. The predicates test
 * either the constant itself against fixed lists or its type and code numbers, so a new constant's
 * numbers decide which numeric predicates it meets.
 */
package com.solnonia.hoslib.model.impl;

/**
 * Discrete states Driver Duty Status.
 *
 */
public enum EventType {

	/**
	 * Arguments run label, description, type group, then code; the four-argument form sets the
	 * malfunction/diagnostic character to '\0'.
	 */
	OffDuty			("OffDuty"			, ""								, 1, 1)
	,Sleeper		("Sleeper"			, ""								, 1, 2)
	,Driving		("Driving"			, ""								, 1, 3)
	,OnDuty			("OnDuty ND"		, ""								, 1, 4)
	,WaitingAtSite	("Well Site"		, ""								, 1, 5)
	,Remark			("Remark"			, ""								, 1, 6)
	
	,Inter			("Inter"			, "Auto 60 Min Location"			, 2, 1)
	,InterRP		("InterRP"			, "Auto 60 Min Location RP"			, 2, 2)
	
	,PersonalUse	("Personal Use"		, ""								, 3, 1)
	,YardMoves		("Yard Moves"		, ""								, 3, 2)
	
	,ClearPU		("ClearPU"			, "Clear Personal Use"				, 3, 0)
	,ClearYM		("ClearYM"			, "Clear Yard Moves"				, 3, 0)
	
	,Certify		("Certify"			, ""								, 4, 1)
	
	,Login			("Login"			, ""								, 5, 1)
	,Logout			("Logout"			, ""								, 5, 2)
	
	,PowerOn		("Power On"			, "Auto Power On"					, 6, 1)
	,PowerOnRP		("Power On RP"		, "Auto Power On RP"				, 6, 2)
	,PowerOff		("Power Off"		, "Auto Power Off"					, 6, 3)
	,PowerOffRP		("Power Off RP"		, "Auto Power Off RP"				, 6, 4)
	
	,MalPower		("Pow MF"			, "Power Malfunction"				, 7, 1, 'P')
	,MalSync		("Sync MF"			, "Engine Synchronization Malfunction"		, 7, 1, 'E')
	,MalTime		("Timing MF"		, "Timing Malfunction"								, 7, 1, 'T')
	,MalPos			("Pos MF"			, "Position Malfunction"							, 7, 1, 'L')
	,MalRecord		("DR MF"			, "Data Recording Malfunction"								, 7, 1, 'R')
	,MalTransfer	("Trans MF"			, "Data Transfer Malfunction"								, 7, 1, 'S')
	,MalOther		("Other MF"			, "Other Malfunction"			, 7, 1, 'O')

	,DiagPower		("Pwd Diag"			, "Power Diagnostic"					, 7, 3, '1')
	,DiagSync		("Sync Diag"		, "Engine Synchronization Diagnostic"	, 7, 3, '2')
	,DiagMissing	("Miss Diag"		, "Missing Required Data Elements Diagnostic"	, 7, 3, '3')
	,DiagTransfer	("Tran Diag"		, "Data Transfer Diagnostic"	, 7, 3, '4')
	,DiagUnidentified	("Unid Diag"		, "Unidentified Driver Diagnostic"			, 7, 3, '5')
	,DiagOther			("Other Diag"		, "Other Diagnostic"							, 7, 3, '6')
	
	,DiagPowerClear("DiagPowerClear"			, "Diagnostic Power Cleared"					, 7, 4, '7')
	,DiagSyncClear("DiagSyncClear"				, "Diagnostic Sync Cleared"	, 7, 4, '7')
	,DiagMissingClear("DiagMissingClear"		, "Diagnostic Missing Cleared"	, 7, 4, '7')
	,DiagTransferClear("DiagTransferClear"	, "Diagnostic Transfer Cleared"	, 7, 4, '7')
	,DiagUnidentifiedClear("DiagUnidentifiedClear"			, "Diagnostic Unidentified Cleared"			, 7, 4, '7')
	,DiagOtherClear("DiagOtherClear"			, "Diagnostic Other Cleared"							, 7, 4, '7')
	
	,MalPowerClear ("MalPowerClear", "Malfunction Power Cleared", 7, 2, 'C')
	,MalSyncClear ("MalSyncClear" , "Malfunction Sync Cleared" , 7, 2, 'C')
	,MalTimeClear ("MalTimeClear" , "Malfunction Time Cleared", 7, 2, 'C')
	,MalPosClear ("MalPosClear" , "Malfunction Position Cleared", 7, 2, 'C')
	,MalRecordClear ("MalRecordClear" , "Malfunction Record Cleared", 7, 2, 'C')
	,MalTransferClear ("MalTransferClear" , "Malfunction Transfer Cleared", 7, 2, 'C')
	,MalOtherClear ("MalOtherClear", "Malfunction Other Cleared", 7, 2, 'C')

	,OnRoad			("On Road"			, ""								, 8, 49)
	,OffRoad		("Off Road"			, ""								, 8, 50)
	
	,GpsNoFix		("GpsNoFix"			, "No fix on GPS"								 , 9, 49)
	,VbusConnected	("VbusConnected"	, "Vbus Connected"								 , 9, 50)
	,TabletNotCharging("TabletNotCharging"				, "Tablet Not Charging"								 , 9, 51)
	
	,SyncWithEngineFail("SyncWithEngineFail", "Engine Synchronization Failure", 9, 52)
	,SevenDaysDtMonitoring("7 Days DT Monitoring", "7 Days Data Transfer Monitoring", 9, 53)
	,TwentyFourHrsDtMonitoring("24 Hrs DT Monitoring", "24 Hours Data Transfer Monitoring", 9, 54)
	,DataTransferTest("Data Transfer Tested", "Data Transfer Tested", 9, 55)
	,@Deprecated
	DataTransferFail("DataTransferFail", "Data Transfer Failure", 9, 56)
	;

	private String mLabel;
	private String mDescription;
	private int mCode;
	private int mType;
	private char mMalDiagCode;
	
	EventType(String pLabel, String pDescription, int pType, int pCode) {
		mLabel = pLabel;
		mDescription = pDescription;
		mType = pType;
		mCode = pCode;
		mMalDiagCode = '\0';
	}
	
	EventType(String pLabel, String pDescription, int pType, int pCode, char pMalCode) {
		mLabel = pLabel;
		mDescription = pDescription;
		mType = pType;
		mCode = pCode;
		mMalDiagCode = pMalCode;
	}
	
	public String getLabel() {
		return mLabel;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public int getType() {
		return mType;
	}
	
	public int getCode() {
		return mCode;
	}
	
	public char getMalDiagCode() {
		return mMalDiagCode;
	}

	/**
	 * Matches the group-1 statuses other than Remark, plus personal use, yard moves and their two
	 * clear events.
	 */
	public boolean isDutyType() {
		return (this == OffDuty || this == Sleeper || this == Driving || this == OnDuty
				|| this == WaitingAtSite || this == PersonalUse || this == YardMoves ||
				this == ClearPU || this == ClearYM);
	}

	public boolean isOnDutyType() {
		return (this == OnDuty || this == YardMoves);
	}

	/**
	 * ClearPU and ClearYM count as off duty alongside OffDuty and PersonalUse, while Sleeper and
	 * WaitingAtSite do not.
	 */
	public boolean isOffDutyType() {
		return (this == OffDuty || this == PersonalUse || this == ClearPU || this == ClearYM);
	}

	/**
	 * Any constant except OnDuty, Driving and YardMoves returns true, including non-duty events
	 * such as Remark, Login or MalPower.
	 */
	public boolean isGenericOffDuty() {
		return (this != OnDuty && this != Driving && this != YardMoves);
	}
	
	/**
	 * Tests the group number only, so every constant in groups 1 and 3 qualifies; OffDuty (1,1)
	 * and ClearPU (3,0) both return true.
	 */
	public boolean isDrivingType() {
		return (getType() == 1 || getType() == 3);
	}
	
	/** Types that can only be edited from the annotate screen. */
	public boolean isAnnotateEditOnly() {
		// Certify (group 4) and OnRoad (group 8) return true, while duty statuses (1), personal
		// use and yard moves (3) and device notices (9) return false.
		return (getType() == 2 || getType() == 4 || getType() == 5 || getType() == 6
				|| getType() == 7 || getType() == 8);
	}
	
	/** True for malfunction events */
	public boolean isMalfunction() {
		// MalSync (7,1) returns true; MalSyncClear (7,2) and DiagSync (7,3) return false.
		return (getType() == 7 && getCode() == 1);
	}
	
	/** True for diagnostic events */
	public boolean isDiagnostic() {
		// DiagSync (7,3) returns true, but its cleared form DiagSyncClear (7,4) does not.
		return (getType() == 7 && getCode() == 3);
	}
	
}
