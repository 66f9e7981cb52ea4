/*
 * Background task that builds thumbnails for media items and hands each one to the activity as
 * soon as it is ready. doInBackground decodes each item with a size argument of 200 and applies
 * its EXIF rotation. It publishes each bitmap separately, and onProgressUpdate then passes it to
 * addPreview on the UI thread, so previews appear one at a time.
 */
package com.solnonia.vtlib.media;

import android.graphics.Bitmap;
import android.os.AsyncTask;

@SuppressWarnings("rawtypes")
class ThumbnailTask extends AsyncTask
{
    final MediaReportActivity activity;
    
    ThumbnailTask(MediaReportActivity activity)
    {
    	this.activity = activity;
    }

	@SuppressWarnings("unchecked")
	@Override
    protected Object doInBackground(Object[] params)
    {
        // The cast requires execute to be given a Media[]; any other array type throws
        // ClassCastException.
        return generateThumbnails((Media[]) params);
    }

	@SuppressWarnings("unchecked")
	@Override
    protected void onProgressUpdate(Object[] values)
    {
        addThumbnails((Bitmap[]) values);
    }

    protected Void generateThumbnails(Media... mediaItems)
    {
        for (Media media : mediaItems)
        {
            // Checking before each item lets a cancelled task stop without decoding the remaining
            // media.
            if (isCancelled()) break;

            int rotation = MediaUtils.getExifRotation(media);
            Bitmap bitmap = MediaUtils.decodeScaledBitmap(media.getAbsolutePath(), 200);
            bitmap = MediaUtils.rotateBitmap(bitmap, rotation);
            publishProgress(new Bitmap[] { bitmap });
        }

        return null;
    }

    protected void addThumbnails(Bitmap... values)
    {
        super.onProgressUpdate(values);
        for (Bitmap bitmap : values)
            activity.addPreview(bitmap);
    }
}
