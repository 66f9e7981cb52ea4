/*
 * Lists the four answers a tri-state inspection item can hold. Each answer pairs an icon resource
 * with the string it is stored as. fromString maps a stored string back to its constant, and
 * getNext defines the order a repeated tap moves through.
 */
package com.solnonia.vtlib.form.model;

import com.solnonia.vtlib.DrawableIds;

public enum FeedbackType {

    /**
     * getNext cycles NotInspected to PassedInspection to FailedInspection to NotApplicable and
     * then back to PassedInspection, so once an item leaves NotInspected, tapping never returns it
     * there.
     */
    NotInspected(DrawableIds.insp_neutral, "null") {
        @Override
        public FeedbackType getNext() {
            return PassedInspection;
        }
    },

    PassedInspection(DrawableIds.insp_check, "true") {
        @Override
        public FeedbackType getNext() {
            return FailedInspection;
        }
    },

    FailedInspection(DrawableIds.insp_x, "false") {
        @Override
        public FeedbackType getNext() {
            return NotApplicable;
        }
    },

    NotApplicable(DrawableIds.insp_na, "n/a") {
        @Override
        public FeedbackType getNext() {
            return PassedInspection;
        }
    };

    private int drawableId;
    private String value;

    private FeedbackType( int drawableId, String value) {
        this.drawableId = drawableId;
        this.value = value;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching is case-insensitive on the stored string, so "N/A" gives NotApplicable and the text
     * "null" gives NotInspected. A null reference matches no constant and ends in the exception.
     */
    public static FeedbackType fromString(String value) {
        FeedbackType[] vals = FeedbackType.values();
        for (FeedbackType type : vals) {
            if (type.getValue().equalsIgnoreCase(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException(value + " is not a valid value for FeedbackType.");
    }

    public abstract FeedbackType getNext();
}
