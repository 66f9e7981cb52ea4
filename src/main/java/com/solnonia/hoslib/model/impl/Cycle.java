/*
 * Lists the supported duty cycles, each tied to a short label from getLabel. A label can differ
 * from the constant name: Alaska70hr7days carries AK70hr7days.
 */
package com.solnonia.hoslib.model.impl;

public enum Cycle {
	US60hr7days(	"US60hr7days"),
	US70hr8days(	"US70hr8days"),
	Alaska70hr7days("AK70hr7days"),
	Alaska80hr8days("AK80hr8days"),
	California80hr8days("CA80hr8days"),
	Texas70Hr7days(	"TX70Hr7days"),
	Can70hr7daysSouth("CanS70hr7days"),
	Can120hr14daysSouth	("CanS120hr14days"),
	Can80hr7daysNorth	("CanN80hr7days"),
	Can120hr14daysNorth   ("CanN120hr14days");
	
	private String label;

	Cycle(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
