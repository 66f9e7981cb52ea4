/*
 * Describes one field of a form template: its name, group, comment, item type, image name and the
 * id of the form it belongs to. Setters return the same instance for chaining.
 */
package com.solnonia.vtlib.form.model;

import com.solnonia.vtlib.model.impl.Model;

public class FormField extends Model {

    private static final long serialVersionUID = 1L;

    private String group;
    private String comment;
    private String name;
    private ItemType type;
    private String imageName;
    /**
     * Stays 0 until setFormId is called, so a field that has not been linked to a form reports 0.
     */
    private long formId;

    /**
     * Leaves type null; callers using this constructor must call setType before anything reads
     * getType.
     */
    public FormField() {

    }

    public FormField(ItemType type) {
        this.type = type;
    }

    public long getFormId() {
        return formId;
    }

    public FormField setFormId(long formId) {
        this.formId = formId;
        return this;
    }

    public String getGroup() {
        return group;
    }

    public FormField setGroup(String group) {
        this.group = group;
        return this;
    }

    public String getComment() {
        return comment;
    }

    public FormField setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public String getName() {
        return name;
    }

    public FormField setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * A template field has no answer of its own, so it always counts as complete.
     */
    public boolean isComplete() {
        return true;
    }

    public ItemType getType() {
        return type;
    }

    public FormField setType(ItemType type) {
        this.type = type;
        return this;
    }

    public String getImageName() {
        return imageName;
    }

    public FormField setImageName(String imageName) {
        this.imageName = imageName;
        return this;
    }
}
