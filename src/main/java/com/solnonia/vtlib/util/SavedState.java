/*
 * View saved state that adds a map from item text to its checked flag, so MultiSpinner selections
 * survive state save and restore.
 */
package com.solnonia.vtlib.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.LinkedHashMap;

class SavedState extends View.BaseSavedState {
    LinkedHashMap<String, Boolean> selections = new LinkedHashMap<>();

    SavedState(Parcelable superState) {
        super(superState);
    }

    SavedState(Parcel in) {
        super(in);
        //noinspection unchecked
        this.selections = (LinkedHashMap<String, Boolean>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the super state and read back in the same order by the Parcel constructor.
        // The map travels as a Serializable and is cast back without a type check.
        out.writeSerializable(selections);
    }

    //required field that makes Parcelables from a Parcel
    public static final Parcelable.Creator<SavedState> CREATOR =
            new SavedStateCreator();
}
