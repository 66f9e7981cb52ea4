/*
 * Serializable report holding a title, a description, a reference and two media lists: items still
 * pending and items already attached. Setters return the report so calls can be chained.
 * attachMedia moves an item from the pending list to the attached list, and the attached list is
 * handed out only as a read-only view.
 */
package com.solnonia.vtlib.media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaReport implements Serializable
{
    private String title = "";
    private String description = "";
    private List<Media> pendingMedia = new ArrayList<Media>();
    private List<Media> attachedMedia = new ArrayList<Media>();
    private String reference = "";

    public String getTitle()
    {
        return title;
    }

    public MediaReport setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public String getDescription()
    {
        return description;
    }

    public MediaReport setDescription(String description)
    {
        this.description = description;
        return this;
    }

    public List<Media> getPendingMedia()
    {
        return pendingMedia;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes through either
     * reference are shared, including the removals made by attachMedia.
     */
    public MediaReport setPendingMedia(List<Media> media)
    {
        this.pendingMedia = media;
        return this;
    }

    public String getReference()
    {
        return reference;
    }

    public MediaReport setReference(String reference)
    {
        this.reference = reference;
        return this;
    }

    public List<Media> getAttachedMedia()
    {
        return Collections.unmodifiableList(attachedMedia);
    }
    
    public void attachMedia(Media media)
    {
    	attachedMedia.add(media);
    	// remove matches by equals and drops only the first match; an item that was never pending
    	// is still added to the attached list.
    	pendingMedia.remove(media);
    }
}
