package com.solnonia.hoslib.model.impl;

import com.solnonia.hoslib.model.IModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Groups changes to a model type into three details:
 * Create, Update, Delete
 *
 * @param <T> The type of model that this change set represents
 */
public class ModelChanges<T extends IModel> {

	private final List<T> createList;
	private final List<T> updateList;
	private final List<T> deleteList;

	/**
	 * The lists are unmodifiable views of the builder's lists, not copies. Adding to the builder
	 * after build() shows up in every instance it built.
	 */
	ModelChanges(Builder<T> builder) {
		createList = Collections.unmodifiableList(builder.createList);
		updateList = Collections.unmodifiableList(builder.updateList);
		deleteList = Collections.unmodifiableList(builder.deleteList);
	}

	public List<T> getCreateList() {
		return createList;
	}

	public List<T> getUpdateList() {
		return updateList;
	}

	public List<T> getDeleteList() {
		return deleteList;
	}

	/**
	 * True when at least one of the three lists is non-empty.
	 */
	public boolean isChanges() {
		return createList.size() > 0 || updateList.size() > 0 || deleteList.size() > 0;
	}

	/**
	 * Builder for the model changes.
	 *
	 * @param <T> The type of model that this change set represents
	 */
	public static class Builder<T extends IModel> {

		List<T> createList = new ArrayList<T>();
		List<T> deleteList = new ArrayList<T>();
		List<T> updateList = new ArrayList<T>();

		/**
		 * There is no null or duplicate check, so the same model can appear twice or in several
		 * lists.
		 */
		public Builder<T> create(T model) {
			createList.add(model);
			return this;
		}

		public Builder<T> delete(T model) {
			deleteList.add(model);
			return this;
		}

		public Builder<T> update(T model) {
			updateList.add(model);
			return this;
		}

		public ModelChanges<T> build() {
			return new ModelChanges<>(this);
		}
	}
}
