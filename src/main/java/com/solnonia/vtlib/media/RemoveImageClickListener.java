/*
 * Click handler that asks the user to confirm removing a preview image. It records the image's
 * position in the activity's preview container in a Bundle under "imageIndex" and shows a
 * ButtonDialogFragment carrying that bundle.
 */
package com.solnonia.vtlib.media;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

class RemoveImageClickListener implements View.OnClickListener
{
    final MediaReportActivity activity;
    final ImageView imageView;
    
    RemoveImageClickListener(MediaReportActivity activity, ImageView imageView)
    {
    	this.activity = activity;
    	this.imageView = imageView;
    }

    @SuppressWarnings("rawtypes")
	@Override
    public void onClick(View view)
    {
        Bundle args = new Bundle();
        // indexOfChild returns -1 if the image view is no longer in the container.
        args.putInt("imageIndex", activity.previewContainer.indexOfChild(imageView));
        ButtonDialogFragment df = ButtonDialogFragment.newInstance(null,
                "Are you sure you want to remove this image?", args);
        df.show(activity.getFragmentManager(), null);
    }
}
