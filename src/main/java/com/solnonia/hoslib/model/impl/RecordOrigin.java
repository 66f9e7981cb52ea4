/*
 * Enumerates where a record came from, pairing each origin with a numeric code from 1 to 4 and a
 * display label.
 */
package com.solnonia.hoslib.model.impl;

/**
 * Origin of a record.
 *
 */
public enum RecordOrigin {

	Auto(1, "Auto"),
	Driver(2, "Driver"),
	EditRequest(3, "EditRequest"),
	FromUnidentifiedDriver(4, "Unidentified") 
	;

	private int mCode;
	private String mLabel;

	RecordOrigin(int pCode, String pLabel) {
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
