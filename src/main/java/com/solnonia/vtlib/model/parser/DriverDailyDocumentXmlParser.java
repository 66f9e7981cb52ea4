/*
 * Converts between a driverDailyDocuments XML feed and DriverDailyDocument records. Reading walks
 * each document element with the shared XmlParserUtils helpers, turns the daily's server id into a
 * local row id through DriverDailyDao and hands the medias element to readMedias along with the
 * media store and picture directory. Writing goes the other way: ids are written only where a
 * server id exists, the local daily id is mapped back to its server id, and text fields that are
 * null are left out. The helpers are built once in the constructor and shared by every record this
 * parser reads or writes.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.content.Context;
import android.os.Environment;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.provider.dao.DriverDailyDao;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;
import com.solnonia.vtlib.provider.forms.MediaDriverDailyDocumentProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads a driverDailyDocuments XML feed into DriverDailyDocument records and writes them back. The
 * daily reference is translated between server ids and local row ids; the media carry their server
 * ids and file names, by which an upload's reply is matched to the local media.
 */
public class DriverDailyDocumentXmlParser extends AbstractXmlParser<DriverDailyDocument> {

    private Context appContext;
    private DriverDailyDao driverDailyDbHelper;
    private MediaDbAdapter mediaDbHelper;
    private File mediaDir;

    public DriverDailyDocumentXmlParser(Context context) {
        super(DriverDailyDocument.class);
        // Application context, so the helpers built from it do not hold on to an Activity.
        appContext = context.getApplicationContext();
        driverDailyDbHelper = new DriverDailyDao(appContext);
        mediaDbHelper = new MediaDriverDailyDocumentProvider(appContext);
        // Media files go in a fixed subfolder of the shared Pictures directory on external
        // storage.
        mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SolnoNia");
        // mkdirs also creates any missing parent directories; its boolean result is not used.
        if (!mediaDir.exists()) {
            mediaDir.mkdirs();
        }
    }

    @Override
    protected List<DriverDailyDocument> readFeed(XmlPullParser parser, Account account) throws IOException, JSONException, XmlPullParserException {
        // The lambda carries the account into each readDocument call, since the callback is given
        // only the parser.
        return XmlParserUtils.readList(parser, ns, "driverDailyDocuments", "driverDailyDocument", p -> readDocument(p, account));
    }

    /**
     * A daily whose server id has no local row leaves driverDailyId 0.
     */
    private DriverDailyDocument readDocument(XmlPullParser parser, Account account) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "driverDailyDocument");
        DriverDailyDocument document = new DriverDailyDocument();

        // Each read helper or skip is expected to consume a child element through its end tag, so
        // the END_TAG that stops this loop is the document's own.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and whitespace between child elements are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {
                case "id":
                    document.setServerId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "lastChangedDate":
                    // Set as read, so a document without this tag keeps DriverDailyDocument's
                    // default date.
                    document.setLastChangedDate(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "driverDailyId":
                    long dailyServerId = XmlParserUtils.readLong(parser, name, ns);
                    // Maps the server id to the local row holding it; for example a server id of
                    // 512 yields that row's local id, and if no local row has 512 the document's
                    // driverDailyId stays 0.
                    IDriverDaily daily = (IDriverDaily) driverDailyDbHelper.findByServerId(dailyServerId);
                    if (daily != null) {
                        document.setDriverDailyId(daily.getId());
                    }
                    break;
                case "userId":
                    document.setUserId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "documentType":
                    document.setDocumentType(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "referenceNumber":
                    document.setReferenceNumber(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "note":
                    document.setNote(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "medias":
                    // readMedias receives the account, context, media store and folder built in
                    // the constructor.
                    document.setMedia(XmlParserUtils.readMedias(parser, ns, account, appContext, mediaDbHelper, mediaDir));
                    break;
                default:
                    // Unknown tags are skipped whole, so fields this parser does not know do not
                    // stop the read.
                    XmlParserUtils.skip(parser);
                    break;
            }
        }

        // Throws XmlPullParserException if the loop stopped on any end tag other than this
        // document's.
        parser.require(XmlPullParser.END_TAG, ns, "driverDailyDocument");
        return document;
    }

    /**
     * Returns null if anything throws, after logging.
     */
    @Override
    public String serialize(List<DriverDailyDocument> documents) {
        // The two trailing strings are the log tag and message used when serializing throws.
        return XmlParserUtils.serializeList(ns, "driverDailyDocuments", documents, this::serializeDocument,
                "DriverDailyDocumentXmlParser", "Error serializing DriverDailyDocument.");
    }

    /**
     * Tag names match the cases in readDocument. Text fields that are not set are omitted.
     */
    private void serializeDocument(XmlSerializer serializer, DriverDailyDocument document) throws IOException {
        serializer.startTag(ns, "driverDailyDocument");

        // A document not yet known to the server has server id 0, so it is written without an id
        // element.
        if (document.getServerId() > 0) {
            XmlParserUtils.printTag(serializer, "id", document.getServerId(), ns);
        }

        // Written only when the local daily already has a server id.
        IDriverDaily daily = (IDriverDaily) driverDailyDbHelper.findById(document.getDriverDailyId());
        if (daily != null && daily.getServerId() > 0) {
            XmlParserUtils.printTag(serializer, "driverDailyId", daily.getServerId(), ns);
        }

        // userId is always written, even when it is 0.
        XmlParserUtils.printTag(serializer, "userId", document.getUserId(), ns);

        if (document.getDocumentType() != null) {
            XmlParserUtils.printTag(serializer, "documentType", document.getDocumentType(), ns);
        }
        if (document.getReferenceNumber() != null) {
            XmlParserUtils.printTag(serializer, "referenceNumber", document.getReferenceNumber(), ns);
        }
        if (document.getNote() != null) {
            XmlParserUtils.printTag(serializer, "note", document.getNote(), ns);
        }
        // A null media list is left out; an empty list is still passed to serializeMedia.
        if (document.getMedia() != null) {
            XmlParserUtils.serializeMedia(serializer, ns, document.getMedia());
        }

        serializer.endTag(ns, "driverDailyDocument");
    }

}
