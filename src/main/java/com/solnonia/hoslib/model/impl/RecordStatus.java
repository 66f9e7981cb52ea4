package com.solnonia.hoslib.model.impl;

/**
 * Indicates the status of a record: active, or inactive in a state of change request.
 *
 */
public enum RecordStatus {

	/**
	 * Active is the only non-inactive status. Codes 1 to 4 and the short labels are each unique.
	 */
	Active (1, "A"), 
	InactiveChanged (2, "IC"), 
	InactiveChangeRequested (3, "ICR"),  // Submitted but not approved
	InactiveChangeRejected (4, "ICJ") // Submitted but rejected
	;
	
	private int mCode;
	private String mLabel;
	
	RecordStatus(int pCode, String pLabel) {
		mCode = pCode;
		mLabel = pLabel;
	}

	public int getCode() {
		return mCode;
	}

	public String getLabel() {
		return mLabel;
	}
	
}
