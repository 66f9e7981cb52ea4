/*
 * Loads a thumbnail for one media file off the main thread and hands it to a listener. The
 * background step reads the EXIF rotation, decodes a scaled bitmap and rotates it. On the main
 * thread the listener is called only if the ImageView still exists and still has the id it had
 * when the task was made.
 */
package com.solnonia.vtlib.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaUtils;

import java.lang.ref.WeakReference;

public class ImageLoadTask extends AsyncTask<Long, Void, Bitmap> {

    /**
     * Weak, so a pending task does not keep the view from being garbage collected.
     */
    private WeakReference<ImageView> imageViewRef;
    private int viewId;
    private Media media;
    private ImageLoadListener listener;

    @Override
    protected Bitmap doInBackground(Long... params) {
        return decodeThumbnail(params);
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        deliverBitmap(bmp);
    }

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    public ImageLoadTask(Media media, ImageView imageView) {
        imageViewRef = new WeakReference<ImageView>(imageView);
        viewId = imageView.getId();
        this.media = media;
    }

    /**
     * Ignores its arguments; the media given to the constructor is the only input.
     */
    protected Bitmap decodeThumbnail(Long... arg0) {
        int rotationAngle = MediaUtils.getExifRotation(media);

        Bitmap bmp = MediaUtils.decodeScaledBitmap(media.getAbsolutePath(), 200);

        bmp = MediaUtils.rotateBitmap(bmp, rotationAngle);

        return bmp;
    }

    protected void deliverBitmap(Bitmap bmp) {
        super.onPostExecute(bmp);

        // If the view was collected or its id changed since construction, the bitmap is dropped
        // without a callback; it is also dropped when no listener was set.
        if ((imageViewRef != null && imageViewRef.get() != null) && (viewId == imageViewRef.get().getId())) {
            if (listener != null) {
                listener.onImageLoaded(bmp, media, imageViewRef.get());
            }
        }
    }
}
