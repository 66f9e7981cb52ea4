package com.solnonia.hoslib.model.impl;

/** Units of distance, stored by name. */
public enum OdometerUnits {

	KILOMETERS("km"),
	MILES("mi");

	private String mLabel;

	OdometerUnits(String pLabel) {
		mLabel = pLabel;
	}

	public String getLabel() {
		return mLabel;
	}

}
