package com.solnonia.vtlib.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Asynchronous task to save a rotated copy of an image having EXIF information.
 */
class MediaSaveTask extends AsyncTask {

    private Exception saveError;
    private Context context;

    /**
     * Implementation of base class method executed on a non-UI thread.
     * @param args[0] is the {@link com.solnonia.vtlib.media.Media} to save, args[1] is the current context
     * @return 0 if task cancelled, -1 if task completed, see onSaveResult for the respective actions
     */
    @Override
    protected Object doInBackground(Object[] args) {
        // The task is started with two arguments: the Media first, then the Context.
        return saveImage(args);
    }

    /**
     * Implementation of base class method executed on the UI thread.
     * @param result result of the background task
     */
    @Override
    protected void onPostExecute(Object result) {
        // saveImage always returns an Integer, so this cast holds.
        onSaveResult((Integer)result);
    }

    /**
     * Downsizes the image, rotates it according to its EXIF orientation and writes it back to its file as JPEG.
     * @param params[0] is the {@link com.solnonia.vtlib.media.Media} to rotate, params[1] is the current context.
     * @return 0 if task cancelled, -1 if task completed, see onSaveResult for the respective actions
     */
    protected Integer saveImage(Object... params) {
        Media media = (Media) params[0];
        // The context is kept so that onSaveResult can reach the listener on the UI thread.
        context = (Context)params[1];

        // Cancellation is checked only here, before any decoding begins.
        if (isCancelled()) {
            return 0; // cancellation state
        } else {
            // start processing of image
            int rotation = MediaUtils.getExifRotation(media);
            Bitmap bitmap = MediaUtils.decodeResized(media);
            Bitmap rotated = MediaUtils.rotateBitmap(bitmap, rotation);
            if (rotated == null) {
                // Not decodable: nothing is written, but the listener still adds its (empty)
                // preview, so previews stay at the same indices as the pending media.
                return -1;
            }
            // save image to device
            OutputStream out = null;
            try {
                out = context.getContentResolver().openOutputStream(Uri.fromFile(new File(media.getAbsolutePath())));
                // The file is overwritten at JPEG quality 50. Bitmap.compress writes no EXIF
                // orientation, so the saved file reads as rotation 0 and later previews are not
                // rotated a second time.
                rotated.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.close();
            } catch (IOException e) {
                saveError = e;
                return -1;
            }
            return -1; // normal completion
        }
    }

    /**
     * Method executed on the UI thread after save task completed. Note that the result argument has to be
     * an {@link Integer} denoting the result of the save task. This implementation simply calls
     * onIndexSelected() of the {@link com.solnonia.vtlib.media.MediaIndexListener}.
     * @param result 0 if task cancelled, -1 for normal completion.
     */
    protected void onSaveResult(Integer result) {
        // Only a completed save (-1) notifies the listener, and only when the context implements
        // MediaIndexListener.
        if (result == -1 && context != null && context instanceof MediaIndexListener) {
            ((MediaIndexListener)context).onIndexSelected(-1);
        }
    }
}
