/*
 * Converts driver history records between a driverHistories XML document and IDriverHistory
 * objects, in both directions. Reading walks the pull parser from the driverHistories root into
 * each driverHistory element, fills a DriverHistory from its child tags and skips any tag it does
 * not know. Writing emits the same tag names through an in-memory serializer. Asset and
 * earlier-record references appear as server ids in the XML but as local database ids in the
 * objects, so both directions look them up through the two providers built in the constructor.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.util.EnumParser;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

@Deprecated
public class DriverHistoryXmlParser extends AbstractXmlParser<IDriverHistory> {

    /**
     * Resolves asset references: a server id to the local record when reading, and a local id to
     * the server id when writing.
     */
    private AssetProvider assetDbHelper;
    /**
     * Resolves the transitionFromId link between history records, the same way assets are
     * resolved.
     */
    private DriverHistoryProvider driverHistoryDbHelper;

    /**
     * Both providers are built from the same context and kept for the parser's lifetime; every
     * assetId or transitionFromId met while reading or writing queries them.
     */
    public DriverHistoryXmlParser(Context context) {
        super(DriverHistory.class);
        assetDbHelper = new AssetProvider(context);
        driverHistoryDbHelper = new DriverHistoryProvider(context);
    }

    @Override
    protected List<IDriverHistory> readFeed(XmlPullParser parser, Account account) throws IOException, XmlPullParserException {
        List<IDriverHistory> histories = new ArrayList<IDriverHistory>();

        // The parser must already sit on the root start tag; require throws XmlPullParserException
        // otherwise.
        parser.require(XmlPullParser.START_TAG, ns, "driverHistories");

        // The loop stops at the first END_TAG met at this level. That is the root's closing tag
        // only because readDriverHistory and skip each consume their element through its own end
        // tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals("driverHistory")) {
                histories.add(readDriverHistory(parser));
            } else {
                // Unknown siblings of driverHistory are skipped whole, nested content included.
                XmlParserUtils.skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "driverHistories");
        return histories;
    }

    /**
     * Builds one DriverHistory from the children of a driverHistory element. Tags may come in any
     * order, and an absent tag leaves that property at the object's default.
     */
    private DriverHistory readDriverHistory(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "driverHistory");
        DriverHistory history = new DriverHistory();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {

                case "id":
                    // The XML id is the server id; the local id is not set here.
                    history.setServerId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "assetId":
                    // The XML carries the asset's server id, which is swapped for the local asset
                    // id. When no local asset has that server id, the history's assetId is left
                    // unset.
                    long assetId = XmlParserUtils.readLong(parser, name, ns);
                    Asset asset = (Asset) assetDbHelper.findByServerId(assetId);
                    if (asset != null) {
                        history.setAssetId(asset.getId());
                    }
                    break;
                case "certificationCount":
                    history.setCertificationCount(XmlParserUtils.readInt(parser, name, ns));
                    break;
                case "certificationDate":
                    // Joda's LocalDate.parse reads an ISO date, the same form LocalDate.toString
                    // writes in serializeDriverStatus.
                    LocalDate date = LocalDate.parse(XmlParserUtils.readString(parser, name, ns));
                    history.setCertificationDate(date);
                    break;
                case "coDriverUserIds":
                    String userIdsString = XmlParserUtils.readString(parser, name, ns);
                    // The value is a comma-joined list as written by serializeDriverStatus; for
                    // example "12,34" becomes [12, 34]. Any entry that is not a long, an empty
                    // string included, makes Long.parseLong throw NumberFormatException, and that
                    // exception propagates out of readFeed.
                    String[] userIdsSplit = userIdsString.split(",");

                    List<Long> userIds = new ArrayList<>(userIdsSplit.length);

                    for (String userId : userIdsSplit) {
                        userIds.add(Long.parseLong(userId));
                    }

                    history.setCoDriverUserIds(userIds);
                    break;
                case "coDriverUsernames":
                    String usernamesString = XmlParserUtils.readString(parser, name, ns);
                    String[] usernamesSplit = usernamesString.split(",");
                    // Copying into an ArrayList gives a resizable list; Arrays.asList on its own
                    // is fixed-size.
                    history.setCoDriverUsernames(new ArrayList<>(Arrays.asList(usernamesSplit)));
                    break;
                case "dataCheck":
                    history.setDataCheck(XmlParserUtils.readInt(parser, name, ns));
                    break;
                case "deletedAt":
                    history.setDeletedAt(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "driverEdit":
                    history.setDriverEdited(XmlParserUtils.readBoolean(parser, name, ns));
                    break;
                case "diagnosticIndicator":
                    history.setDiagnosticIndicator(XmlParserUtils.readBoolean(parser, name, ns));
                    break;
                case "distanceLastGpsKm":
                    history.setDistanceLastGpsKm(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "editReasonCode":
                    history.setEditReasonCode(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "engineHours":
                    // Engine hours travel as a millisecond count; for example 7200000 becomes a
                    // two-hour Duration.
                    long millis = XmlParserUtils.readLong(parser, name, ns);
                    history.setEngineHours(new Duration(millis));
                    break;
                case "eventTime":
                    DateTime dt = XmlParserUtils.readDateTime(parser, name, ns);
                    // The parsed instant is kept but moved into the device's default zone, so
                    // field reads such as hour or day on the stored value give local time.
                    DateTimeZone tz = DateTimeZone.forTimeZone(TimeZone.getDefault());
                    dt = dt.toDateTime(tz);
                    history.setEventTime(dt);
                    break;
                case "eventType":
                    String eventTypeString = XmlParserUtils.readString(parser, name, ns);

                    // Older clear event type names are read as ClearPC.
                    if ("ClearPCorYM".equals(eventTypeString) || "ClearPCYM".equals(eventTypeString)) {
                        eventTypeString = "ClearPC";
                    }

                    // A name with no matching EventType is handed to EnumParser with OffDuty given
                    // as the default.
                    EventType eventType = EnumParser.parseEnum(EventType.class, eventTypeString, EventType.OffDuty);

                    history.setEventType(eventType);
                    break;
                case "location":
                    history.setLocation(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "latitude":
                    history.setLatitude(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "longitude":
                    history.setLongitude(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "malfunctionIndicator":
                    history.setMalfunctionIndicator(XmlParserUtils.readBoolean(parser, name, ns));
                    break;
                case "note":
                    history.setNote(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "recordOrigin":
                    // RecordOrigin and RecordStatus are parsed the same way, with Driver and
                    // Active given as their defaults.
                    RecordOrigin recordOrigin = EnumParser.parseEnum(RecordOrigin.class, XmlParserUtils.readString(parser, name, ns), RecordOrigin.Driver);
                    history.setRecordOrigin(recordOrigin);
                    break;
                case "recordStatus":
                    RecordStatus recordStatus = EnumParser.parseEnum(RecordStatus.class, XmlParserUtils.readString(parser, name, ns), RecordStatus.Active);
                    history.setRecordStatus(recordStatus);
                    break;
                case "odometerKm":
                    history.setOdometerKm(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "shippingDocsManifestNo":
                    history.setShippingDocsManifestNo(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "trailerNumbers":
                    history.setTrailerNumbers(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "relatedUuid":
                    // UUID.fromString throws IllegalArgumentException on a malformed value, and
                    // the same holds for uuid below.
                    history.setRelatedUuid(UUID.fromString(XmlParserUtils.readString(parser, name, ns)));
                    break;
                case "transitionFromId":
                    // As with assetId, the earlier record's server id is replaced by its local id,
                    // and nothing is set if that record is not stored locally.
                    long transitionFromId = XmlParserUtils.readLong(parser, name, ns);
                    IDriverHistory driverHistory = (IDriverHistory) driverHistoryDbHelper.findByServerId(transitionFromId);
                    if (driverHistory != null) {
                        history.setTransitionFromId(driverHistory.getId());
                    }
                    break;
                case "useCycleReset":
                    history.setUseCycleReset(XmlParserUtils.readBoolean(parser, name, ns));
                    break;
                case "userId":
                    history.setUserId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "username":
                    history.setUsername(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "vin":
                    history.setVin(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "lastChangedDate":
                    history.setLastChangedDate(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "uuid":
                    history.setUuid(UUID.fromString(XmlParserUtils.readString(parser, name, ns)));
                    break;
                case "validBeginTime":
                    history.setValidBeginTime(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "validEndTime":
                    history.setValidEndTime(XmlParserUtils.readDateTime(parser, name, ns));
                    break;

                default:
                    // Unrecognised child tags are skipped with their content, so the loop stays at
                    // this element's level.
                    XmlParserUtils.skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "driverHistory");
        return history;
    }

    /**
     * Builds the whole document in memory and returns it as a UTF-8 string. Any exception while
     * writing is logged and null is returned, so a caller gets either the finished string or null.
     */
    @Override
    public String serialize(List<IDriverHistory> histories) {
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        String xml = null;

        try {
            // The same encoding is used for the serializer output and for decoding the byte stream
            // at the end.
            serializer.setOutput(os, "UTF-8");
            serializer.startDocument("UTF-8", false);

            serializer.startTag(ns, "driverHistories");

            for (IDriverHistory driverHistory : histories) {
                serializeDriverStatus(serializer, driverHistory);
            }

            serializer.endTag(ns, "driverHistories");

            serializer.endDocument();
            // Flushing before decoding puts any buffered output into os, so the returned string
            // holds the whole document.
            serializer.flush();

            xml = os.toString("UTF-8");
        } catch (Exception e) {
            Log.e("DriverHistoryXmlParser", "Error serializing DriverHistory.", e);
        } finally {
            // The stream is closed on success and on failure alike.
            VtFileUtils.closeQuietly(os);
        }

        return xml;
    }

    /**
     * Writes one driverHistory element. The tag order does not matter to readDriverHistory, which
     * takes children in any order. Optional values are left out rather than written empty, so the
     * reader keeps its defaults for them.
     */
    private void serializeDriverStatus(XmlSerializer serializer, IDriverHistory driverHistory) throws IOException {
        serializer.startTag(ns, "driverHistory");

        // Only a positive server id is written; otherwise no id tag appears.
        if (driverHistory.getServerId() > 0) {
            XmlParserUtils.printTag(serializer, "id", driverHistory.getServerId(), ns);
        }

        // The local asset id is turned back into the asset's server id, and the tag is dropped
        // when the asset row is not found.
        if (driverHistory.getAssetId() != null) {
            Asset asset = (Asset) assetDbHelper.findById(driverHistory.getAssetId());
            if (asset != null) {
                XmlParserUtils.printTag(serializer, "assetId", Long.toString(asset.getServerId()), ns);
            }
        }
        XmlParserUtils.printTag(serializer, "certificationCount", driverHistory.getCertificationCount(), ns);

        if (driverHistory.getCertificationDate() != null) {
            XmlParserUtils.printTag(serializer, "certificationDate", driverHistory.getCertificationDate().toString(), ns);
        }

        // Empty lists are omitted, so the reader never splits an empty string; for example [12,
        // 34] is written as "12,34".
        if (driverHistory.getCoDriverUserIds() != null && driverHistory.getCoDriverUserIds().size() > 0) {
            XmlParserUtils.printTag(serializer, "coDriverUserIds", TextUtils.join(",", driverHistory.getCoDriverUserIds()), ns);
        }
        if (driverHistory.getCoDriverUsernames() != null && driverHistory.getCoDriverUsernames().size() > 0) {
            XmlParserUtils.printTag(serializer, "coDriverUsernames", TextUtils.join(",", driverHistory.getCoDriverUsernames()), ns);
        }

        XmlParserUtils.printTag(serializer, "dataCheck", driverHistory.getDataCheck(), ns);

        if (driverHistory.getDeletedAt() != null) {
            XmlParserUtils.printTag(serializer, "deletedAt", driverHistory.getDeletedAt(), ns);
        }
        XmlParserUtils.printTag(serializer, "diagnosticIndicator", driverHistory.isDiagnosticIndicator(), ns);
        XmlParserUtils.printTag(serializer, "distanceLastGpsKm", driverHistory.getDistanceLastGpsKm(), ns);

        XmlParserUtils.printTag(serializer, "driverEdit", driverHistory.isDriverEdited(), ns);
        if (!TextUtils.isEmpty(driverHistory.getEditReasonCode())) {
            XmlParserUtils.printTag(serializer, "editReasonCode", driverHistory.getEditReasonCode(), ns);
        }

        // engineHours, eventTime, eventType, recordOrigin and recordStatus are written without a
        // check. getEngineHours, getEventType, getRecordOrigin and getRecordStatus must return
        // non-null, because a method is called on each result.
        XmlParserUtils.printTag(serializer, "engineHours", driverHistory.getEngineHours().getMillis(), ns);
        XmlParserUtils.printTag(serializer, "eventTime", driverHistory.getEventTime(), ns);
        // The enum's name() is written so the reader can match it back by name.
        XmlParserUtils.printTag(serializer, "eventType", driverHistory.getEventType().name(), ns);

        if (!TextUtils.isEmpty(driverHistory.getLocation())) {
            XmlParserUtils.printTag(serializer, "location", driverHistory.getLocation(), ns);
        }
        // A NaN coordinate is left out, so the reader keeps its default for it.
        if (!Double.isNaN(driverHistory.getLatitude())) {
            XmlParserUtils.printTag(serializer, "latitude", driverHistory.getLatitude(), ns);
        }
        if (!Double.isNaN(driverHistory.getLongitude())) {
            XmlParserUtils.printTag(serializer, "longitude", driverHistory.getLongitude(), ns);
        }

        XmlParserUtils.printTag(serializer, "malfunctionIndicator", driverHistory.isMalfunctionIndicator(), ns);

        if (!TextUtils.isEmpty(driverHistory.getNote())) {
            XmlParserUtils.printTag(serializer, "note", driverHistory.getNote(), ns);
        }

        XmlParserUtils.printTag(serializer, "odometerKm", driverHistory.getOdometerKm(), ns);
        XmlParserUtils.printTag(serializer, "recordOrigin", driverHistory.getRecordOrigin().name(), ns);
        XmlParserUtils.printTag(serializer, "recordStatus", driverHistory.getRecordStatus().name(), ns);
        XmlParserUtils.printTag(serializer, "userId", driverHistory.getUserId(), ns);
        XmlParserUtils.printTag(serializer, "username", driverHistory.getUsername(), ns);

        if (driverHistory.getRelatedUuid() != null) {
            XmlParserUtils.printTag(serializer, "relatedUuid", driverHistory.getRelatedUuid(), ns);
        }

        if (driverHistory.getShippingDocsManifestNo() != null) {
            XmlParserUtils.printTag(serializer, "shippingDocsManifestNo", driverHistory.getShippingDocsManifestNo(), ns);
        }

        if (driverHistory.getTrailerNumbers() != null) {
            XmlParserUtils.printTag(serializer, "trailerNumbers", driverHistory.getTrailerNumbers(), ns);
        }

        // Written only when the linked record exists locally and has a positive server id, because
        // the XML refers to it by server id.
        if (driverHistory.getTransitionFromId() != null) {
            IDriverHistory transitionHistory = (IDriverHistory) driverHistoryDbHelper.findById(driverHistory.getTransitionFromId());
            if (transitionHistory != null && transitionHistory.getServerId() > 0) {
                XmlParserUtils.printTag(serializer, "transitionFromId", transitionHistory.getServerId(), ns);
            }
        }

        XmlParserUtils.printTag(serializer, "useCycleReset", driverHistory.isUseCycleReset(), ns);

        XmlParserUtils.printTag(serializer, "uuid", driverHistory.getUuid(), ns);
        XmlParserUtils.printTag(serializer, "validBeginTime", driverHistory.getValidBeginTime(), ns);
        if (driverHistory.getValidEndTime() != null) {
            XmlParserUtils.printTag(serializer, "validEndTime", driverHistory.getValidEndTime(), ns);
        }
        XmlParserUtils.printTag(serializer, "vin", driverHistory.getVin(), ns);

        serializer.endTag(ns, "driverHistory");
    }

}
