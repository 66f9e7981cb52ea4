/*
 * Shows an edit icon button for an item; tapping it opens the given ItemEditDialog.
 */
package com.solnonia.vtlib.form.editor;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.form.model.InspectionItem;

public class EditButtonEditor extends BaseItemEditor {
	ItemEditDialog dialog;
	FragmentManager fragmentManager;
	
	public EditButtonEditor(Context ctx, ItemEditDialog dialog, FragmentManager fragmentManager) {
		// The item comes from the dialog's arguments because the superclass call must come first.
		// createView runs inside that call, before dialog and fragmentManager are set, so the
		// click listener reads them only at click time.
		super((InspectionItem) dialog.getArguments().getSerializable(ItemEditDialog.EXTRA_ITEM), ctx);
		this.dialog = dialog;
		this.fragmentManager = fragmentManager;
	}

	@Override
	protected View createView(Context context) {
		ImageButton button = new ImageButton(context);
		button.setOnClickListener(new EditButtonClickListener(this));
		button.setImageResource(DrawableIds.ic_edit);
		return button;
	}
}
