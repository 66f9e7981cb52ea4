package com.solnonia.vtlib.model.impl;

import java.io.Serializable;

/**
 * A named tag of a zone.
 */
public class ZoneTag implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;

	public ZoneTag(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
