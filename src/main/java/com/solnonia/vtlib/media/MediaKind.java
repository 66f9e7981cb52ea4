package com.solnonia.vtlib.media;

/**
 * Selects IMG_ .jpg or VID_ .mp4 naming for MediaUtils output paths.
 */
public enum MediaKind {
    IMAGE,
    VIDEO
}
