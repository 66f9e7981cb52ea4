package com.solnonia.hoslib.model.impl;

/** Regulation regions. */
public enum Region {

	/**
	 * There are no codes, so name and ordinal are the only identifiers; reordering changes the
	 * ordinals.
	 */
	USA, Canada;
	
}
