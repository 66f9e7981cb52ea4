/*
 * Kinds of HOS reset, each with a display label returned by getLabel.
 */
package com.solnonia.vtlib.service_violation;

public enum ResetType {
	NA("NA - Reset Complete"),
	SHIFT_RESET("Shift Reset"), 
	CYCLE_RESET("Cycle Reset");
	
	private String label;
	
	ResetType(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
	
}
