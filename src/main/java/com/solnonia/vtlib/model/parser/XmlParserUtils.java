/*
 * Converts between XML and model values on both sides: the read helpers drive an XmlPullParser,
 * and the print and serialize helpers drive an XmlSerializer. Every read helper expects the parser
 * on a start tag and leaves it on the matching end tag, so a caller can chain it inside a loop
 * that calls next(). readText supplies the text of every scalar reader, and skip discards unknown
 * children. readMedias and readMedia build Media objects, match them to local rows by server id,
 * and fetch missing image files over the network. Writers such as printFieldsNameValue produce the
 * layouts that readFieldsNameValue expects when reading.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;

import com.solnonia.vtlib.network.ApiRequests;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;
import com.solnonia.vtlib.util.VtFileUtils;
import com.solnonia.vtlib.util.DateTimeParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class XmlParserUtils {


    /**
     * Throws even when reached through reflection, so the class is never instantiated.
     */
    private XmlParserUtils() {
        throw new AssertionError();
    }

    public static boolean readBoolean(XmlPullParser parser, String tag, String ns) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        // An empty element yields "", which Boolean.parseBoolean turns into false rather than an
        // error.
        boolean value = Boolean.parseBoolean(readText(parser, ns));
        parser.require(XmlPullParser.END_TAG, ns, tag);

        return value;
    }

    public static double readDouble(XmlPullParser parser, String tag, String ns) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        // An empty element yields "", which makes parseDouble throw NumberFormatException;
        // readLong and readInt behave the same way.
        double value = Double.parseDouble(readText(parser, ns));
        parser.require(XmlPullParser.END_TAG, ns, tag);

        return value;
    }

    public static long readLong(XmlPullParser parser, String tag, String ns) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        long value = Long.parseLong(readText(parser, ns));
        parser.require(XmlPullParser.END_TAG, ns, tag);

        return value;
    }

    public static int readInt(XmlPullParser parser, String tag, String ns) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        int value = Integer.parseInt(readText(parser, ns));
        parser.require(XmlPullParser.END_TAG, ns, tag);

        return value;
    }

    public static String readString(XmlPullParser parser, String tag, String ns) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String value = readText(parser, ns);
        parser.require(XmlPullParser.END_TAG, ns, tag);

        // Treats each parsed char as an ISO-8859-1 byte and decodes those bytes as UTF-8; for
        // example, "Ã©" (bytes C3 A9) becomes "é".
        return new String(value.getBytes("8859_1"), "utf-8");
    }

    public static DateTime readDateTime(XmlPullParser parser, String tag, String ns) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        // DateTimeParser turns the element text into a DateTime; printTag(DateTime) writes values
        // back with DateTime.toString().
        DateTime value = DateTimeParser.parse(readText(parser, ns));
        parser.require(XmlPullParser.END_TAG, ns, tag);

        return value;
    }

    public static Duration readDuration(XmlPullParser parser, String tag, String ns) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        // Duration.parse reads the ISO-8601 form that printTag(Duration) writes, for example
        // "PT1.5S" is 1500 ms.
        Duration value = Duration.parse(readText(parser, ns));
        parser.require(XmlPullParser.END_TAG, ns, tag);

        return value;
    }

    /**
     * Advances one event from the start tag; for <a/> or <a></a> the next event is already the end
     * tag, so "" is returned and the parser stays there.
     */
    public static String readText(XmlPullParser parser, String ns) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves from the text to the end tag so that the caller's require(END_TAG) holds.
            parser.nextTag();
        }
        return result;
    }

    public static Map<String, String> readFieldsNameValue(XmlPullParser parser, String ns) throws IOException, XmlPullParserException {
        Map<String, String> fields = new HashMap<>();

        parser.require(XmlPullParser.START_TAG, ns, "fields");

        // Each child is handed to readFieldNameValue as a field start tag; putAll means a repeated
        // name keeps its last value.
        while (parser.next() != XmlPullParser.END_TAG) {
            Map<String, String> field = readFieldNameValue(parser, ns);
            fields.putAll(field);
        }

        parser.require(XmlPullParser.END_TAG, ns, "fields");

        return fields;
    }

    private static Map<String, String> readFieldNameValue(XmlPullParser parser, String ns) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "field");

        Map<String, String> field = new HashMap<>(1);

        // Both default to "", so a field without a name element is stored under the key "".
        String name = "";
        String value = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            String elementName = parser.getName();
            if (elementName.equals("name")) {
                name = readString(parser, "name", ns);
            } else if (elementName.equals("value")) {
                value = readString(parser, "value", ns);
            }
        }

        field.put(name, value);

        parser.require(XmlPullParser.END_TAG, ns, "field");

        return field;
    }

    public static Map<String, String> readFields(XmlPullParser parser, String ns) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "fields");
        Map<String, String> map = new HashMap<>();

        while (true) {
            // Text and whitespace events are passed over with continue; only start tags are
            // inspected.
            if (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();

                if (name.equals("entry")) {
                    // A missing key attribute gives a null key, which HashMap accepts.
                    String key = parser.getAttributeValue(ns, "key");
                    String value = readString(parser, "entry", ns);

                    map.put(key, value);
                } else {
                    // Unknown children are skipped whole, so their nested tags never reach this
                    // loop.
                    skip(parser);
                }
            } else {
                break;
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "fields");

        return map;
    }

    public static List<Media> readMedias(XmlPullParser parser, String ns, Account account, Context context, MediaDbAdapter mediaDb, File filesDir) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "medias");

        List<Media> medias = new ArrayList<>();

        while (true) {
            if (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if (parser.getName().equals("media")) {
                    // readMedia returns with the parser on </media>, so the next call to next()
                    // moves on to the following sibling.
                    medias.add(readMedia(parser, ns, account, context, mediaDb, filesDir));
                } else {
                    skip(parser);
                }

            } else {
                break;
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "medias");

        return medias;
    }

    public static Media readMedia(XmlPullParser parser, String ns, Account account, Context context, MediaDbAdapter mediaDb, File filesDir) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "media");

        Media media = new Media();

        while (true) {
            if (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if (parser.getName().equals("id")) {
                    media.setServerId(readLong(parser, parser.getName(), ns));

                    // When a row already holds this server id, its local id is copied over so that
                    // saving the object updates that row instead of adding a new one.
                    Media existing = (Media) mediaDb.findByServerId(media.getServerId());

                    if (existing != null) {
                        media.setId(existing.getId());
                    }

                } else if (parser.getName().equals("filename")) {
                    // The filename is joined onto filesDir; when the result resolves outside that
                    // directory (for example "../x.jpg"), the absolute path stays unset and no
                    // download is attempted.
                    String fullPath = filesDir.getPath() + File.separator + readString(parser, parser.getName(), ns);
                    if (isWithinDirectory(filesDir, new File(fullPath))) {
                        media.setAbsolutePath(fullPath);
                    }
                } else {
                    skip(parser);
                }

            } else {
                break;
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "media");

        // Runs only after the whole element has been read, because the download needs both the
        // server id and the path.
        checkMediaFileExists(media, account, context);

        return media;
    }

    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        // Compares canonical paths so that ".." segments and symlinks are resolved before the
        // prefix test.
        String base = new File(dir.getPath() + File.separator).getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/files2/a" from matching the base
        // "/data/files".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public static void checkMediaFileExists(Media media, Account account, Context context) {
            if (media.getAbsolutePath() != null) {

            File file = new File(media.getAbsolutePath());

            // Only a missing file triggers a fetch; an existing local copy is never refreshed.
            if (!file.exists()) {
                try {
                    Bitmap bitmap = ApiRequests.fetchImage(context, account, media.getServerId());

                    FileOutputStream os = new FileOutputStream(file);

                    try {
                        // Writes the fetched bitmap as a JPEG at quality 100, then frees its
                        // pixels, because the object is not used afterward.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        bitmap.recycle();
                    } finally {
                        // Closing in finally releases the file handle even if compress throws.
                        VtFileUtils.closeQuietly(os);
                    }
                    } catch (FileNotFoundException e) {
                        // The local file could not be created; the media stays without a local copy
                    }
            }
        }
    }

    /**
     * Skips the current start tag together with all of its nested elements.
     *
     * @param parser parser positioned on a start tag
     */
    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting until the start tag's own end tag; for <a><b/></a> depth goes 1→2→1→0 and
        // the parser is left on </a>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }

    /**
     * Reads one item; the parser is on the item's start tag and is left on its end tag.
     */
    public interface ItemReader<T> {
        T read(XmlPullParser parser) throws IOException, JSONException, XmlPullParserException;
    }

    /**
     * Writes one item's complete element, start tag through end tag, into the serializer it is
     * given.
     */
    public interface ItemWriter<T> {
        void write(XmlSerializer serializer, T item) throws IOException, JSONException;
    }

    /**
     * Precondition: the parser is on the start tag of listTag. Reads each itemTag child with
     * reader and skips any other child.
     */
    public static <T> List<T> readList(XmlPullParser parser, String ns, String listTag, String itemTag, ItemReader<T> reader) throws IOException, JSONException, XmlPullParserException {
        List<T> items = new ArrayList<T>();

        parser.require(XmlPullParser.START_TAG, ns, listTag);

        // Stops at the list's own end tag, because each read or skip consumes an item through its
        // end tag first.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals(itemTag)) {
                items.add(reader.read(parser));
            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, listTag);
        return items;
    }

    /**
     * Writes the items with writer inside a listTag element. Returns null if anything throws,
     * after logging error under logTag.
     */
    public static <T> String serializeList(String ns, String listTag, List<T> items, ItemWriter<T> writer, String logTag, String error) {
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        String xml = null;

        try {
            // Writes into memory; the finished bytes are decoded with the same charset at the end.
            serializer.setOutput(os, AbstractXmlParser.UTF_8);
            serializer.startDocument(AbstractXmlParser.UTF_8, false);

            serializer.startTag(ns, listTag);

            // An empty list still produces the listTag wrapper with no children.
            for (T item : items) {
                writer.write(serializer, item);
            }

            serializer.endTag(ns, listTag);

            serializer.endDocument();
            serializer.flush();

            // Assigned only after every step succeeds, so any exception leaves xml as null.
            xml = os.toString(AbstractXmlParser.UTF_8);
        } catch (Exception e) {
            Log.e(logTag, error, e);
        } finally {
            VtFileUtils.closeQuietly(os);
        }

        return xml;
    }

    public static void printTag(XmlSerializer s, String tag, String value, String ns) throws IOException {
        s.startTag(ns, tag);
        s.text(value);
        s.endTag(ns, tag);
    }

    public static void printTag(XmlSerializer s, String tag, long value, String ns) throws IOException {
        printTag(s, tag, String.valueOf(value), ns);
    }

    public static void printTag(XmlSerializer s, String tag, int value, String ns) throws IOException {
        printTag(s, tag, String.valueOf(value), ns);
    }

    public static void printTag(XmlSerializer s, String tag, boolean value, String ns) throws IOException {
        printTag(s, tag, String.valueOf(value), ns);
    }

    public static void printTag(XmlSerializer s, String tag, double value, String ns) throws IOException {
        printTag(s, tag, String.valueOf(value), ns);
    }

    public static void printTag(XmlSerializer s, String tag, float value, String ns) throws IOException {
        printTag(s, tag, String.valueOf(value), ns);
    }

    public static void printTag(XmlSerializer s, String tag, DateTime value, String ns) throws IOException {
        printTag(s, tag, value.toString(), ns);
    }

    public static void printTag(XmlSerializer s, String tag, Duration value, String ns) throws IOException {
        printTag(s, tag, value.toString(), ns);
    }

    public static void printTag(XmlSerializer s, String tag, UUID value, String ns) throws IOException {
        printTag(s, tag, value.toString(), ns);
    }

    public static void printTagWithAttribute(XmlSerializer s, String ns, String tag, String value, String... attributes) throws IOException {
        s.startTag(ns, tag);

        // Varargs are taken as name/value pairs at indexes 0/1, 2/3 and so on; an odd count throws
        // ArrayIndexOutOfBoundsException on the unpaired name.
        for (int i = 0; i < attributes.length; i += 2) {
            s.attribute(ns, attributes[i], attributes[i + 1]);
        }

        s.text(value);
        s.endTag(ns, tag);
    }

    public static void printFieldsNameValue(XmlSerializer s, String ns, Map<String, String> fields) throws IOException {
        s.startTag(ns, "fields");

        // Produces the fields/field/name/value layout that readFieldsNameValue reads, in the map's
        // iteration order.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            s.startTag(ns, "field");
            XmlParserUtils.printTag(s, "name", field.getKey(), ns);
            XmlParserUtils.printTag(s, "value", field.getValue(), ns);
            s.endTag(ns, "field");
        }
        
        s.endTag(ns, "fields");
    }

    public static void serializeMedia(XmlSerializer s, String ns, List<Media> mediaList) throws IOException {
        s.startTag(ns, "medias");

        for (Media media : mediaList) {
            s.startTag(ns, "media");

            // The id is written in the form readMedia reads back with readLong.
            XmlParserUtils.printTag(s, "id", Long.toString(media.getServerId()), ns);
            XmlParserUtils.printTag(s, "name", media.getName(), ns);
            // The name is written as the filename too; readMedia reads only id and filename and
            // skips the name element.
            XmlParserUtils.printTag(s, "filename", media.getName(), ns);
            s.endTag(ns, "media");
        }

        s.endTag(ns, "medias");
    }
}
