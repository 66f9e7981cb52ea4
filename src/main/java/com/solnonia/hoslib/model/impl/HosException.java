/*
 * Defines the hours-of-service exceptions a driver's day can claim, each with a short summary, a
 * regulation reference and a description. Exceptions are stored as comma-separated constant names:
 * parseException reads that form and writeException produces it. Two fixed sets split the
 * constants into USA and Canadian rules, and the filter methods strip the other country's entries
 * from a given set. The last two methods report whether a daily record opted into a 34-hour
 * restart variant.
 */
package com.solnonia.hoslib.model.impl;

import com.solnonia.hoslib.model.IDriverDaily;

import java.util.EnumSet;

/**
 * Daily exceptions associated with a day.
 *
 */
public enum HosException {

	AdverseDrivingConditions("Adverse Driving Conditions", "395.1(b)(1)", 
			"2 Hour Driving Extension for Adverse Driving Conditions"),

	EmergencyConditions("Emergency Conditions", "395.1(b)(2)", 
			"Relief from All Driving Rules for Emergency Conditions"),
			
	OilFieldOperations("Oilfield Operations", "395.1(d)",
			"Oilfield Operations with 24 hour restart"),
		
	ShortHaulNoBreak("Short-haul No Break", "395.1(e)(1)", 
			"30 Minute Break Exemption for Short-haul Drivers"),
	
	ShortHaulNoLog("Short-Haul No Logs", "395.1(e)(1,2)", 
			"No Logs for Short-haul Drivers operating within 100 air miles or Non-CDL-Drivers operating within 150 air miles"),
			
	@Deprecated
	ShortHaulNonCdlNoLog("Short-Haul No Logs Non-CDL", "395.1(e)(2)", 
				"No Logs for Non-CDL-Driver Short-haul Drivers operating within 150 air miles"),

	TwentyFourHourRestart("24 Hour Restart",  "395.1(l,m)", 
			"24 Hour Restart for Construction, Groundwater well-drilling"),
			
	DrivingWindow16Hour("16 Hours Driving Window", "395.1(o)", 
			 "16 Hour Driving Window Once Per Week"),
			
	/**
	 * Here the section reference sits in the summary slot and the regulation is empty; this
	 * constant and CycleReset168HourRule belong to neither regional set below.
	 */
	CycleReset2RestPeriods1amTo5am("395.3(c)(1)", "", 
			"Include Two 1am to 5am Rest Periods for 34-hour Restart"),
	
	CycleReset168HourRule("395.3(d)", "", "Use 168 Hour Rule for 34-hour Restart"),
	
	Agricultural("Agricultural Operations", "395.1(k)", "Agricultural Operations"),

	CanSpecialPermit("2 Hour Driving Extension Permit", "62",
			"Hour Driving Extension Special Permit"),

	CanOilWellServicePermit("Oil Well Service Permit", "63",
			"Oil Well Service Permit"),

	CanEmergencyConditions("Emergency Conditions", "76(1)", "CanEmergencyConditions"),

	CanAdverseDrivingConditions("Adverse Conditions", "76(2,3)",
			"2 Hour Driving Extension for Adverse Driving Conditions"),

	CanLocalNoLog("No Logs", "81", "No logs for drivers operating within 160km of home terminal"),

	;

	private String summary;
	private String description;
	private String regulation;

	HosException(String summary, String regulation, String description) {
		this.summary = summary;
		this.regulation = regulation;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String getRegulation() {
		return regulation;
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * Breaks pException by comma and creates a set of enums from the value.
	 *
	 * @param pException The value
	 * @return The set of HosExceptions.
	 */
	public static EnumSet<HosException> parseException(String pException) {
		// Splits without trimming, so a name with surrounding spaces fails valueOf and is dropped;
		// an empty string yields one empty token and so an empty set.
		String[] exceptions = pException.split(",");
		EnumSet<HosException> models = EnumSet.noneOf(HosException.class);

		for (String s : exceptions) {
			try {
				// valueOf matches the constant name, such as ShortHaulNoBreak, not the summary
				// text.
				HosException hosException = HosException.valueOf(s);

				// The deprecated value is mapped to its replacement
				if (hosException == ShortHaulNonCdlNoLog)
					hosException = ShortHaulNoLog;

				// EnumSet ignores duplicates, so "ShortHaulNoLog,ShortHaulNonCdlNoLog" parses to
				// the single value ShortHaulNoLog.
				models.add(hosException);
			} catch (IllegalArgumentException e) { /* unknown names are skipped */}
		}

		return models;
	}

	/** Writes HosExceptions to a comma-separated value string. */
	public static String writeException(EnumSet<HosException> pHosExceptions) {
		// Writes each constant's name in the enum's declaration order, the form parseException
		// reads back; an empty set gives an empty string.
		StringBuilder exceptions = new StringBuilder();
		boolean isFirst = true;
		for (HosException exception : pHosExceptions) {
			if (isFirst) {
				isFirst = false;
			} else {
				exceptions.append(",");
			}
			exceptions.append(exception);
		}
		return exceptions.toString();
	}

	private static EnumSet<HosException> usaExceptions = EnumSet.of(
			AdverseDrivingConditions,
			EmergencyConditions,
			OilFieldOperations,
			ShortHaulNoBreak,
			ShortHaulNoLog,
			TwentyFourHourRestart,
			DrivingWindow16Hour,
			Agricultural);

	private static EnumSet<HosException> canExceptions = EnumSet.of(
			CanAdverseDrivingConditions,
			CanEmergencyConditions,
			CanLocalNoLog,
			CanOilWellServicePermit,
			CanSpecialPermit);

	public static EnumSet<HosException> getUsaExceptions() {
		return usaExceptions;
	}

	public static EnumSet<HosException> getCanExceptions() {
		return canExceptions;
	}

	/**
	 * Removes only Canadian entries from a copy, so {ShortHaulNoBreak, CanLocalNoLog,
	 * CycleReset168HourRule} becomes {ShortHaulNoBreak, CycleReset168HourRule}; the argument is
	 * left unchanged.
	 */
	public static EnumSet<HosException> usaExceptions(EnumSet<HosException> pExceptions) {
		EnumSet<HosException> clone = pExceptions.clone();
		clone.removeAll(canExceptions);
		return clone;
	}

	/**
	 * The cycle-reset options and the deprecated constant, being in neither regional set, survive
	 * this filter too.
	 */
	public static EnumSet<HosException> canExceptions(EnumSet<HosException> pExceptions) {
		EnumSet<HosException> clone = pExceptions.clone();
		clone.removeAll(usaExceptions);
		return clone;
	}
	
	/**
	 * User has chosen to include the two required 1am to 5am rest periods for the 34-hour restart.
	 */
	public static boolean isTwoRestPeriodsBtw1amAnd5am(IDriverDaily pDriverDaily) {
		// Both checks read the exception set of the given daily record; a null record throws
		// NullPointerException.
		return pDriverDaily.getExceptions().contains(CycleReset2RestPeriods1amTo5am);
	}
	
	/**
	 * User has chosen to use the 168 hour rule for the 34-hour restart.
	 */
	public static boolean is168HourRule(IDriverDaily pDriverDaily) {
		return pDriverDaily.getExceptions().contains(CycleReset168HourRule);
	}

}
