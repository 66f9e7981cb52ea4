/*
 * Image view that steps to the next FeedbackType on each click, shows that type's drawable and
 * notifies one listener.
 */
package com.solnonia.vtlib.form.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solnonia.vtlib.form.model.FeedbackType;

public class FeedbackButton extends ImageView implements View.OnClickListener {
	/**
	 * Starts as NotInspected, but no image is shown until setFeedback is called.
	 */
	private FeedbackType feedback = FeedbackType.NotInspected;
	private FeedbackListener listener;
	
	public FeedbackButton(Context context) {
		this(context, null);
	}
	
	public FeedbackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(this);
	}
	
	public void setFeedbackChangedListener(FeedbackListener listener) {
		this.listener = listener;
	}

	public FeedbackType getFeedback() {
		return feedback;
	}

	public void setFeedback(FeedbackType feedback) {
		this.feedback = feedback;
		setImageResource(feedback.getDrawableId());
		// Fires on every call, not only clicks, so a listener registered before an initial
		// setFeedback would be notified of it.
		if (listener != null) listener.onFeedbackChanged(feedback);
	}

	@Override
	public void onClick(View v) {
		setFeedback(feedback.getNext());
	}
}
