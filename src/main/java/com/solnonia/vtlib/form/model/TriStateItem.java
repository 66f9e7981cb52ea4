/*
 * Holds a pass, fail, not-applicable or not-inspected answer as a FeedbackType. It maps that
 * answer to and from its stored string and supplies the feedback editor. The item counts as
 * complete once it has any answer other than NotInspected.
 */
package com.solnonia.vtlib.form.model;

import android.content.Context;
import android.util.Log;

import com.solnonia.vtlib.form.editor.FeedbackItemEditor;
import com.solnonia.vtlib.form.editor.FormItemEditor;

public class TriStateItem extends InspectionItem {

    private static final long serialVersionUID = 1L;

    private FeedbackType feedback;

    public TriStateItem() {
        super(ItemType.TRISTATE);
        // A new item starts as NotInspected, so it is incomplete and feedback is never null.
        feedback = FeedbackType.NotInspected;
    }

    @Override
    public String getValue() {
        return feedback.getValue();
    }

    @Override
    public void setValue(String newValue) {
        // An unrecognised string, including null, is logged, and the previous answer is kept.
        try {
            feedback = FeedbackType.fromString(newValue);
        } catch (IllegalArgumentException e) {
            Log.e("FeedbackFormItem", e.getMessage());
        }
    }

    public FeedbackType getFeedback() {
        return feedback;
    }

    @Override
    public FormItemEditor getDefaultEditor(Context ctx) {
        return new FeedbackItemEditor(this, ctx);
    }

    @Override
    public boolean isComplete() {
        // PassedInspection, FailedInspection and NotApplicable all count as answered.
        return feedback != FeedbackType.NotInspected;
    }
}
