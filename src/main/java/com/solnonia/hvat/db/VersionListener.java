/*
 * Callback that receives a model's id and its new version number when that version changes.
 */
package com.solnonia.hvat.db;

public interface VersionListener {
    void onVersionChanged(long modelId, long versionNum);
}
