package com.solnonia.hoslib.model.impl;

/**
 * Kind of cargo a driver carries. Every value other than PROPERTY counts as passengers.
 */
public enum Cargo {

	PROPERTY, PASSENGER;

}
