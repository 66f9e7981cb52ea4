/*
 * Background listing for the directory picker: doInBackground collects the subfolders of one
 * folder off the main thread, and onPostExecute puts them into the picker's entries, prepends the
 * folder itself unless it is a root, refreshes the adapter and makes that folder the picker's
 * selectedDirectory.
 */
package com.solnonia.vtlib.util;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ListFilesTask extends AsyncTask<Void, Void, List<File>> {

    final DirectoryPickerDialog owner;
    /**
     * Default when setDirectory is not called or gets null.
     */
    File directory = new File(Environment.getRootDirectory().toString());

    ListFilesTask(DirectoryPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    protected List<File> doInBackground(Void... voids) {
        return listEntries(voids);
    }

    @Override
    protected void onPostExecute(List<File> files) {
        updateEntries(files);
    }

    protected ListFilesTask setDirectory(File directory) {
        if (directory != null) {
            this.directory = directory;

        } else {
            this.directory = new File(Environment.getRootDirectory().toString());
        }

        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected List<File> listEntries(Void... voids) {
        List<File> files = new ArrayList<File>();

        // listFiles() returns null when the directory can't be read
        File[] children = directory.listFiles();
        if (children != null) {
            for (File f : children) {
                // Only readable, writable directories pass, plus the picker's rootDirectory
                // whatever its access.
                if (owner.isValidDirectory(f) || f.equals(owner.rootDirectory)) {
                    files.add(f);
                }
            }
        }

        return files;
    }

    protected void updateEntries(List<File> files) {
        super.onPostExecute(files);

        owner.entries.clear();

        if (directory.getParent() != null) {
            // Index 0 becomes the current folder, which DirectoryAdapter shows as "..." and a tap
            // turns into going up; a root has no parent and gets no such row.
            files.add(0, directory);
        }

        owner.entries.addAll(files);
        owner.adapter.notifyDataSetChanged();
        // Set on the main thread after the entries change, so selectedDirectory names the folder
        // whose listing is shown.
        owner.selectedDirectory = directory;
        owner.pathText.setText(owner.selectedDirectory.getAbsolutePath());
    }
}
