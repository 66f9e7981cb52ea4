package com.solnonia.hoslib.model.impl;

/** Value type of a user preference, stored by name in the pref_type column. */
public enum PrefType {

	STRING_PREF, BOOL_PREF, INT_PREF, LONG_PREF;

}
