/*
 * Callback that a FeedbackButton invokes whenever its value is set, by click or by code.
 */
package com.solnonia.vtlib.form.editor;

import com.solnonia.vtlib.form.model.FeedbackType;

public interface FeedbackListener {
	public void onFeedbackChanged(FeedbackType feedback);
}
