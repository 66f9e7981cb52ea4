package com.solnonia.vtlib.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;

import java.io.File;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class MediaUtils {

    private static String logTag = MediaUtils.class.getName();

    /**
     * Decodes an image file optimally (i.e. scaled) for variable bounds.
     *
     * @param imagePath the absolute path (name) of the image file to decode
     * @param bounds    the desired width and height of the resulting bitmap
     * @return the decoded bitmap if successful, otherwise null
     */
    public static Bitmap decodeScaledBitmap(String imagePath, int bounds) {

        File file = new File(imagePath);
        BitmapFactory.Options bmo = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        bmo.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getPath(), bmo);
        // invalid image files report -1 as width or height
        if (bmo.outWidth == -1 || bmo.outHeight == -1) {
            return null;
        }

        int originalSize = (bmo.outHeight > bmo.outWidth) ? bmo.outHeight : bmo.outWidth;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Integer division, and the decoder rounds inSampleSize down to a power of two. A 4000 px
        // long side with bounds 200 gives 20, which becomes 16, so the result is 250 px. bounds
        // must not be 0.
        opts.inSampleSize = originalSize / bounds;
        Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), opts);

        return bmp;
    }

    /**
     * Determines the URI of the output image file for a camera request.
     * Pictures are stored in a local sub folder under the corresponding system picture folder.
     *
     * @return the URI of the image file to create if successful, otherwise null
     */
    public static Uri getOutputUri(MediaKind mediaKind) {
        String fileName = getOutputFileName(mediaKind);
        if (fileName == null) {
            return null;
        }
        return Uri.fromFile(new java.io.File(fileName));
    }

    /**
     * Determines the absolute path of the output image file for a camera request.
     * Pictures are stored in a local sub folder under the corresponding system picture folder.
     *
     * @return the absolute path (name) of the image file to create if successful, otherwise null
     */
    private static String getOutputFileName(MediaKind mediaKind) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SolnoNia");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.e(logTag + ".getOutputMediaFileName", "failed to create directory");
            return null;
        }

        // Names have one-second resolution, so two captures in the same second get the same path.
        String timeStamp = DateTimeFormat.forPattern("yyyy-MM-dd-HH.mm.ss").print(DateTime.now());
        String filePath;

        if (mediaKind == MediaKind.IMAGE) {
            filePath = mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";
        } else {
            filePath = mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4";
        }

        return filePath;
    }

    /**
     * Deletes the image file specified by filePath, if any.
     *
     * @param path the absolute path of the file to delete
     * @return true if the file was deleted successfully, otherwise false
     */
    public static boolean deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

    public static int getExifRotation(Media media) {
        int rotate = 0;
        try {
            ExifInterface ei = new ExifInterface(media.getAbsolutePath());
            // Flipped or transposed orientations, and any IOException, give 0.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    public static Bitmap decodeResized(Media media) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(media.getAbsolutePath(), options);

        int sampleSize = 1;
        // Finds the first sample size whose decoded area is at or below 1,200,000 pixels. For
        // 4000x3000 (12 MP): 1 gives 12 MP, 2 gives 3 MP, 3 gives 1.33 MP, and 4 gives 0.75 MP, so
        // the loop stops at 4.
        while (options.outWidth * options.outHeight * (1 / Math.pow(sampleSize, 2)) > 1200000) {
            sampleSize++;
        }

        final Bitmap bitmap;
        if (sampleSize > 1) {
            // Step back one so the decoded image is still at least the target area before the
            // exact scale. In the example, 3 is used, the decoder rounds it to 2, and the result
            // is 2000x1500.
            sampleSize--;

            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inSampleSize = sampleSize;

            Bitmap temp = BitmapFactory.decodeFile(media.getAbsolutePath(), options1);

            int height = temp.getHeight();
            int width = temp.getWidth();
            double ratio = (double) width / (double) height;

            int capacity = 1200000;
            // With x/y equal to ratio and x*y equal to capacity, y is sqrt(capacity/ratio). For
            // 2000x1500: y = sqrt(900000) ≈ 948 and x ≈ 1264, which is about 1.2 MP.
            double y = Math.sqrt(capacity / ratio);
            double x = (y / height) * width;

            bitmap = Bitmap.createScaledBitmap(temp, (int) x, (int) y, true);
            temp.recycle();
            System.gc();
        } else {
            bitmap = BitmapFactory.decodeFile(media.getAbsolutePath());
        }

        return bitmap;
    }

    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        // create a matrix for the manipulation to rotate bitmap
        if (angle != 0 && source != null) {
            Matrix matrix = new Matrix();
            // The bitmap turns around its centre. createBitmap sizes the output to the rotated
            // bounds, so 90 and 270 swap width and height.
            matrix.setRotate(angle, (float) source.getWidth() / 2, (float) source.getHeight() / 2);

            Bitmap rotated = null;
            try {
                rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

                // test to see if source was actually changed
                if (source != rotated) {
                    // recycle if possible because we won't need the original
                    source.recycle();
                    // After a real rotation the passed-in bitmap is recycled, so callers must use
                    // only the returned one.
                    source = rotated;
                }
            } catch (OutOfMemoryError e) {
                throw e;
            }
        }

        return source;
    }

    public static void saveRotatedCopy(Media media, Context context) {
        // Without storage permission nothing is saved and onIndexSelected is never called, so no
        // preview is added.
        if (PermissionHelper.hasPermission(context, Permission.Storage)) {
            new MediaSaveTask().execute(media, context);
        }
    }
}
