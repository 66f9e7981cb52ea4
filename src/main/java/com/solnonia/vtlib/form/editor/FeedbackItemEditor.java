/*
 * Edits an inspection item with a FeedbackButton and stores the chosen FeedbackType's string value
 * in the item.
 */
package com.solnonia.vtlib.form.editor;

import android.content.Context;
import android.view.View;

import com.solnonia.vtlib.form.model.FeedbackType;
import com.solnonia.vtlib.form.model.InspectionItem;

public class FeedbackItemEditor extends BaseItemEditor implements FeedbackListener {
	
	public FeedbackItemEditor(InspectionItem item, Context context) {
		super(item, context);
	}

	@Override
	protected View createView(Context context) {
		FeedbackButton feedbackButton = new FeedbackButton(context);
		// The initial value is set before this editor registers as listener, so displaying it does
		// not call updateValue.
		feedbackButton.setFeedback(FeedbackType.fromString(getItem().getValue()));
		feedbackButton.setFeedbackChangedListener(this);
		return feedbackButton;
	}

	@Override
	public void onFeedbackChanged(FeedbackType feedback) {
		updateValue(feedback.getValue());
	}


}
