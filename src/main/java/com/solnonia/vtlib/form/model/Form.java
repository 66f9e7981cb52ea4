/*
 * Describes an inspection form template: its display name, description, image name, tag, the
 * ordered list of fields to fill in, and attached media. Setters return the same instance so calls
 * can be chained while a form is assembled.
 */
package com.solnonia.vtlib.form.model;

import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.Model;

import java.util.ArrayList;
import java.util.List;

public class Form extends Model {

    private static final long serialVersionUID = 1L;

    private String description;
    private String image;
    private String name;
    private String tag;
    /**
     * Starts as an empty list, so addFormField works at once. getFormFields returns this same
     * list, so changes made through it alter the form.
     */
    private List<FormField> fields = new ArrayList<FormField>();
    /**
     * Stays null until setMedia is called; getMedia returns whatever list was passed in.
     */
    private List<Media> mMedia;

    public String getDescription() {
        return description;
    }

    public Form setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getImage() {
        return image;
    }

    public Form setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public Form setImage(String image) {
        this.image = image;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public Form setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public Form addFormField(FormField formField) {
        fields.add(formField);
        return this;
    }

    /**
     * Appends the given fields after any already present, keeping their order; a null list makes
     * ArrayList.addAll throw NullPointerException.
     */
    public Form addAllFormFields(List<FormField> formFields) {
        fields.addAll(formFields);
        return this;
    }

    public List<FormField> getFormFields() {
        return fields;
    }
    
    public Form setMedia(List<Media> media) {
        mMedia = media;
        return this;
    }
    
    public List<Media> getMedia() {
        return mMedia;
    }
}
