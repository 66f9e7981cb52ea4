/*
 * Static helpers for the inspection PDF flow. They post XML to the PDF server over HTTPS and
 * either save or return the response, and build the server URL and an environment-specific API
 * path. They also encode bitmaps as Base64 PNG with an optional 250 by 250 center crop, sort keys,
 * and start an email chooser with PDF attachments. The host comes from a string resource and the
 * path prefix from the configured server name.
 */
package com.solnonia.vtlib.form.certifiedlog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.http.HttpHelper;
import com.solnonia.vtlib.preferences.UserPreferenceUtils;
import com.solnonia.vtlib.util.VtFileUtils;
import com.solnonia.vtlib.util.VtUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class PdfUtils {
    /**
     * Returns the response body as trimmed text instead of saving it.
     */
    public static String fetchPdf(Context context, String pdfXml) throws IOException {
        InputStream pdfStream = HttpHelper.post("https", getPdfServerUrl(context), buildApiPath(context), pdfXml).getBody();
        String strPdf = HttpHelper.readStream(pdfStream);
        strPdf = strPdf.trim();

        return strPdf;
    }

    /**
     * Returns Activity.RESULT_OK (-1) once the body is saved; any failure surfaces as an
     * IOException instead.
     */
    public static int downloadPdf(Context context, String pdfXml, String fileName) throws IOException {
        InputStream stream = HttpHelper.post("https", getPdfServerUrl(context), buildApiPath(context), pdfXml).getBody();
        writeStreamToFile(context, stream, fileName);
        return Activity.RESULT_OK;
    }

    /**
     * Copies the stream in 1024-byte chunks into fileName under the storage directory, replacing
     * any existing file. The file is closed even if reading fails.
     */
    private static void writeStreamToFile(Context context, InputStream stream, String fileName) throws IOException {
        FileOutputStream out = null;
        File pdfDir = VtFileUtils.getStorageDirectory(context);
        File pdfFile = new File(pdfDir.getPath(), fileName);
        out = new FileOutputStream(pdfFile);
        try {
            int read = 0;
            byte[] bytes = new byte[1024];

            while ((read = stream.read(bytes)) > 0) {
                out.write(bytes, 0, read);
            }
        } finally {
            out.close();
        }
    }

    public static String buildServerUrl(Context context) {
        return "https://" + getPdfServerUrl(context) + "/" + buildApiPath(context);
    }

    private static String getPdfServerUrl(Context context) {
        return context.getResources().getString(ResourceIds.pdf_server_url);
    }

    /**
     * Prefixes dev or staging when the configured server name matches one of two fixed names for
     * each. Any other name gives an empty prefix, so the path begins and ends with a slash.
     */
    private static String buildApiPath(Context context) {
        String env = "";
        String serverName = UserPreferenceUtils.getServerName(context);

        if (serverName.equals("203.0.113.10") || serverName.equals("dev1.example"))
            env = "dev";
        else if (serverName.equals("203.0.113.20") || serverName.equals("staging.example"))
            env = "staging";

        return env + "/" + context.getResources().getString(ResourceIds.pdf_api_path) + "/";
    }

    /**
     * Returns a copy of the view's drawing cache, so the bitmap outlives destroyDrawingCache.
     */
    public static Bitmap captureView(View insp_electrical_fail) {
        View screen = insp_electrical_fail;
        screen.setDrawingCacheEnabled(true);
        Bitmap bmp = screen.getDrawingCache();
        Bitmap bitmap;

        // Create a copy of the view’s bitmap in memory
        bitmap = Bitmap.createBitmap(bmp);

        ByteArrayOutputStream image2 = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, image2);
        screen.destroyDrawingCache();

        return bitmap;
    }

    /**
     * A null bitmap yields an empty string. With centerCrop the bitmap is first cropped and scaled
     * to 250 by 250. Either way it is compressed to PNG and encoded with Base64.DEFAULT, which
     * inserts line breaks.
     */
    public static String encodeBitmapBase64(Bitmap bitmap, Boolean centerCrop) {
        String encodedBitmap = "";

        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Bitmap newBitmap = bitmap;

            if (centerCrop) {
                newBitmap = resizeBitmap(bitmap, 250, 250);
            }

            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] data = bos.toByteArray();
            encodedBitmap = Base64.encodeToString(data, Base64.DEFAULT);
        }

        return encodedBitmap;
    }

    private static Bitmap resizeBitmap(Bitmap b, int reqWidth, int reqHeight) {
        Rect src = PdfUtils.centerCropRect(b.getWidth(), b.getHeight(), reqWidth, reqHeight);
        Rect dst = new Rect(0, 0, reqWidth, reqHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(dst.width(), dst.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizedBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(b, src, dst, paint);

        return resizedBitmap;
    }

    /**
     * Picks the largest centered region of the source with the requested aspect ratio. For a
     * 400x200 source into 250x250, the ratio is 1.0 and the source is wider, so the width shrinks
     * to 200 with offset 100, giving Rect(100, 0, 300, 200). A 200x400 source gives Rect(0, 100,
     * 200, 300).
     */
    private static Rect centerCropRect(int width, int height, int reqWidth, int reqHeight) {
        Rect src;
        float reqRatio = (float) reqWidth / reqHeight;
        boolean srcWider = (float) width / height > reqRatio;

        if (srcWider) {
            int scaledWidth = (int) (height * reqRatio);
            int noScaledWidth = (width - scaledWidth) / 2;

            src = new Rect(noScaledWidth, 0, scaledWidth + noScaledWidth, height);
        } else {
            int scaledHeight = (int) (width / reqRatio);
            int noScaledHeight = (height - scaledHeight) / 2;

            src = new Rect(0, noScaledHeight, width, scaledHeight + noScaledHeight);
        }

        return src;
    }

    /**
     * Copies the set before sorting, so the caller's set is untouched.
     */
    public static List<String> sortedList(Set<String> items) {
        List<String> keys = new ArrayList<String>(items);
        Collections.sort(keys);
        return keys;
    }
 
    public static void sendEmail(Context context, String[] pdfRecipients, String ccRecipient,
            String sub, ArrayList<Uri> lstUri) {
        PdfUtils.sendEmailWithBody(context, pdfRecipients, ccRecipient, sub, "", lstUri);
    }

    /**
     * Builds a send-multiple intent with the recipients, a single CC address, the subject and the
     * body rendered through Html.fromHtml.
     */
    public static void sendEmailWithBody(Context context, String[] pdfRecipients, String ccRecipient,
            String sub, String body, ArrayList<Uri> lstUri) {

        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE)
                .setType("message/rfc822").putExtra(Intent.EXTRA_EMAIL, pdfRecipients)
                .putExtra(Intent.EXTRA_CC, new String[] { ccRecipient })
                .putExtra(Intent.EXTRA_SUBJECT, sub)
                .putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

        // When VtUtils reports that mail app as installed, the intent is pinned to its package.
        if (VtUtils.isGmailInstalled(context)) {
            intent.setPackage("com.google.android.gm");
        }

        // Attachments are added only for a non-empty list, so a missing PDF still opens the
        // composer, just without an attachment.
        if (lstUri.size() > 0) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, lstUri);
        }

        Intent mailer = Intent.createChooser(intent, "Send mail...");
        // The new-task flag lets a non-Activity context, such as the application context passed by
        // emailInspection, start the chooser.
        mailer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mailer);

        Log.i("Intent Mail", "Sending Mail...");
    }

    public static String getAboutSummary(Context context) {
        return context.getResources().getString(ResourceIds.app_about_summary);
    }
}
