/*
 * Pairs a template name with two int resource ids, one for the template and one for its image, as
 * an immutable value that has getters only.
 */
package com.solnonia.vtlib.model.impl;

public class InspectionTemplate {
	private final String name;
	private final int templateResourceId;
	private final int imageResourceId;

	public String getName() {
		return name;
	}

	public int getTemplateResourceId() {
		return templateResourceId;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	public InspectionTemplate(String name, int templateResourceId, int imageResourceId) {

		this.name = name;
		this.templateResourceId = templateResourceId;
		this.imageResourceId = imageResourceId;
	}
}
