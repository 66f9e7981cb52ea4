/*
 * Shows the editor's dialog, with no tag, through the editor's fragment manager when the button is
 * clicked.
 */
package com.solnonia.vtlib.form.editor;

import android.view.View;

class EditButtonClickListener implements View.OnClickListener {
	final EditButtonEditor editor;

	EditButtonClickListener(EditButtonEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View clickedButton) {
		editor.dialog.show(editor.fragmentManager, null);
	}
}
