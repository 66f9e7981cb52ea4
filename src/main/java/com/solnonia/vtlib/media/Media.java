/*
 * Serializable model pairing a media file's path with the id of the record it belongs to and with
 * whether it is a photo or a video.
 */
package com.solnonia.vtlib.media;

import android.net.Uri;

import com.solnonia.vtlib.model.impl.Model;

public class Media extends Model {

    private static final long serialVersionUID = 1L;

    private long modelReferenceId;
    private String absolutePath;
    /**
     * Defaults to PHOTO, which the single-Uri constructor keeps.
     */
    private VtMediaType type = VtMediaType.PHOTO;

    public Media() {}

    public Media(long modelReferenceId, Uri mediaUri, VtMediaType type) {
        this.modelReferenceId = modelReferenceId;
        // Only the Uri's path is kept, so a file Uri yields a filesystem path.
        this.absolutePath = mediaUri.getPath();
        this.type = type;
    }

    public Media(Uri fileUri) {
        this.absolutePath = fileUri.getPath();
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public Media setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
        return this;
    }

    public String getName() {
        // Returns the text after the last slash, e.g. /a/b/IMG_1.jpg gives IMG_1.jpg; with no
        // slash lastIndexOf gives -1 and the whole path is returned.
        return absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
    }

    public long getModelReferenceId() {
        return modelReferenceId;
    }

    public Media setModelReferenceId(long modelReferenceId) {
        this.modelReferenceId = modelReferenceId;
        return this;
    }

    public Media setType(VtMediaType type) {
        this.type = type;
        return this;
    }

    public VtMediaType getType() {
        return type;
    }

    public enum VtMediaType {
        PHOTO,
        VIDEO
    }
}
