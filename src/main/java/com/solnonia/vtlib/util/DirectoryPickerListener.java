/*
 * Callback for the directory picker, told of a confirmed folder or a Cancel press before the
 * dialog is dismissed.
 */
package com.solnonia.vtlib.util;

import android.content.DialogInterface;

import java.io.File;

public interface DirectoryPickerListener {

    public void onDirectorySelected(DialogInterface dialog, File file);

    public void onPickerCancelled(DialogInterface dialog);
}
