/*
 * Converts inspections between an XML feed and Inspection objects, in both directions. readFeed
 * walks the root "inspections" element and hands each assetInspection or jobSiteInspection child
 * to readInspection. readInspection fills one Inspection field by field and passes "items" to
 * readInspectionItems and "assets" to readAssets. Parsing also reads local storage: asset server
 * ids become local ids through the AssetProvider, signature filenames come from
 * InspectionProvider, and item media goes through the shared MediaDbAdapter and media directory.
 * serialize runs the other way, turning local asset ids back into server ids and writing items
 * through serializeItems.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.solnonia.vtlib.form.model.BooleanItem;
import com.solnonia.vtlib.form.model.DecimalItem;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.form.model.TextItem;
import com.solnonia.vtlib.form.model.TriStateItem;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.AssetType;
import com.solnonia.vtlib.provider.forms.InspectionProvider;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.util.VtFileUtils;
import com.solnonia.vtlib.util.VtUtils;
import com.solnonia.vtlib.util.EnumParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class InspectionXmlParser extends AbstractXmlParser<Inspection> {

    /**
     * Media table helper for inspections, created once and passed to every readMedias call so all
     * items share it.
     */
    private MediaDbAdapter mediaDbHelper;
    /**
     * Resolves assets in both directions: by server id when reading and by local id when writing.
     */
    private AssetProvider assetDbHelper;
    /**
     * Destination folder handed to readMedias for item media; fixed for the parser's lifetime.
     */
    private File mediaDir;
    /**
     * Application context used for signature lookups and media reading, so the parser does not
     * keep the caller's context.
     */
    private Context appContext;

    /**
     * Builds the helpers and ensures the media folder exists before any parse, so later media
     * reads can rely on it.
     */
    public InspectionXmlParser(Context context) {
        super(Inspection.class);
        this.appContext = context.getApplicationContext();
        assetDbHelper = new AssetProvider(context);
        mediaDbHelper = MediaDbAdapter.createForInspections(context);

        // Downloaded item media is written under a "SolnoNia" folder in the public pictures
        // directory and is shared across parses.
        mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SolnoNia");
        if (!mediaDir.exists()) {
            mediaDir.mkdirs();
        }
    }

    /**
     * Each child is either consumed whole by readInspection or skipped, so the loop sees END_TAG
     * only when "inspections" closes; an empty root gives an empty list.
     */
    @Override
    protected List<Inspection> readFeed(XmlPullParser parser, Account account) throws IOException, XmlPullParserException {
        List<Inspection> inspections = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "inspections");
        while (parser.next() != XmlPullParser.END_TAG) {

            // Text and whitespace between elements also produce events; they carry nothing here
            // and are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {
                case "assetInspection":
                    inspections.add(readInspection(parser, account, Inspection.InspectionType.Asset));
                    break;
                case "jobSiteInspection":
                    inspections.add(readInspection(parser, account, Inspection.InspectionType.JobSite));
                    break;
                // Unknown child elements are skipped with all their content, so new server
                // elements don't break the parse.
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }

        // Confirms the loop stopped on the root's own closing tag and not on some other end tag.
        parser.require(XmlPullParser.END_TAG, ns, "inspections");

        return inspections;
    }

    /**
     * The type picks the tag name that must open and close the element and is stamped on the
     * result, so assetInspection and jobSiteInspection share one reader. Children may come in any
     * order; absent ones leave the Inspection's defaults.
     */
    private Inspection readInspection(XmlPullParser parser, Account account, Inspection.InspectionType type) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, type.getTypeName());

        Inspection inspection = new Inspection();

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            switch (name) {
                case "id":
                    inspection.setServerId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "lastChangedDate":
                    inspection.setLastChangedDate(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "tag":
                    inspection.setTag(XmlParserUtils.readText(parser, name));
                    break;
                case "userId":
                    inspection.setUserId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "assets":
                    inspection.addAllAssetIds(readAssets(parser));
                    break;
                case "inspectionResourceId":
                    // inspectionResourceId is stored as the single asset id, apart from the list
                    // filled from "assets".
                    inspection.setAssetId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "beginTime":
                    // Joda parses the text as an ISO date-time; text it cannot read throws and
                    // aborts the whole feed.
                    inspection.setBeginTime(new DateTime(XmlParserUtils.readText(parser, name)));
                    break;
                case "endTime":
                    inspection.setEndTime(new DateTime(XmlParserUtils.readText(parser, name)));
                    break;
                case "status":
                    // Null is passed as the third argument of parseEnum here, while severity below
                    // passes NONE.
                    inspection.setStatus(EnumParser.parseEnum(Inspection.InspectionStatus.class, XmlParserUtils.readText(parser, name), null));
                    break;
                case "inspectorType":
                    inspection.setInspectorType(EnumParser.parseEnum(Inspection.InspectorType.class, XmlParserUtils.readText(parser, name), null));
                    break;
                case "tripType":
                    inspection.setTripType(EnumParser.parseEnum(Inspection.TripType.class, XmlParserUtils.readText(parser, name), null));
                    break;
                case "trailerId":
                    inspection.setTrailerId(XmlParserUtils.readText(parser, name));
                    break;
                case "truckId":
                    inspection.setTruckId(XmlParserUtils.readText(parser, name));
                    break;
                case "certifyMessage":
                    inspection.setCertifyMessage(XmlParserUtils.readText(parser, name));
                    break;
                case "odometerKm":
                    inspection.setOdometerKm(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "items":
                    inspection.setInspectionItems(readInspectionItems(parser, account));
                    break;
                case "address":
                    inspection.setAddress(XmlParserUtils.readText(parser, name));
                    break;
                case "signature":
                    // The filename lookup uses whatever server id has been read so far, so "id"
                    // must come before "signature" in the element for the stored filename to be
                    // found; serialize writes them in that order.
                    inspection.setSignatureFilename(new InspectionProvider(appContext).getSignatureFilenameByServerId(inspection.getServerId()));
                    // The signature arrives as Base64 text and is turned into a bitmap, the
                    // inverse of bitmapToBase64 in serialize.
                    inspection.setSignature(VtUtils.base64ToBitmap(XmlParserUtils.readText(parser, name)));
                    break;
                case "latitude":
                    inspection.setLatitude(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "longitude":
                    inspection.setLongitude(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }

        // Set after the loop so that no child element can override the type taken from the tag
        // name.
        inspection.setInspectionType(type);

        parser.require(XmlPullParser.END_TAG, ns, type.getTypeName());

        return inspection;
    }

    /**
     * Public entry for a stream whose first element is "items", used apart from a full feed. The
     * loop advances past the document start to that first start tag. Any error is logged and
     * swallowed; because addAll runs only after readInspectionItems returns, a failure yields an
     * empty list, never a partial one.
     */
    public List<InspectionItem> parseFormItemStream(XmlPullParser parser, Account account) {
        List<InspectionItem> inspectionItems = new ArrayList<>();
        try {
            while (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
            }
            inspectionItems.addAll(readInspectionItems(parser, account));
        } catch (Exception err) {
            Log.e("InspectXmlParser", "Error parsing items", err);
        }
        return inspectionItems;
    }

    /**
     * The child tag name picks the concrete item class, and all four share readInspectionItem for
     * their content. Other tags are skipped, so an "items" element with only unknown children
     * gives an empty list.
     */
    private List<InspectionItem> readInspectionItems(XmlPullParser parser, Account account) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "items");

        List<InspectionItem> inspectionItems = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {
                case "textItem":
                    inspectionItems.add(readInspectionItem(parser, account, new TextItem()));
                    break;
                case "triStateItem":
                    inspectionItems.add(readInspectionItem(parser, account, new TriStateItem()));
                    break;
                case "booleanItem":
                    inspectionItems.add(readInspectionItem(parser, account, new BooleanItem()));
                    break;
                case "decimalItem":
                    inspectionItems.add(readInspectionItem(parser, account, new DecimalItem()));
                    break;
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "items");

        return inspectionItems;
    }

    /**
     * Fills the item passed in and returns it. Unlike the other readers it checks no tag name, so
     * it relies on the caller being on the item's start tag, and it stops on that item's end tag.
     */
    private InspectionItem readInspectionItem(XmlPullParser parser, Account account, InspectionItem inspectionItem) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            switch (name) {
                case "equipmentId":
                    inspectionItem.setEquipmentId(XmlParserUtils.readInt(parser, name, ns));
                    break;
                case "formName":
                    inspectionItem.setFormName(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "item":
                    inspectionItem.setItem(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "value":
                    inspectionItem.setValue(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "timestamp":
                    inspectionItem.setTimeStamp(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "comment":
                    inspectionItem.setComments(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "repairComment":
                    inspectionItem.setRepairComment((XmlParserUtils.readString(parser, name, ns)));
                    break;
                case "severity":
                    // Severity text is upper-cased before matching, so "minor" and "MINOR" match
                    // the same constant. An empty element becomes "NONE", which matches
                    // serializeItems writing NONE as an empty string. Any other unmatched text
                    // falls back to NONE.
                    String severity = XmlParserUtils.readString(parser, name, ns).toUpperCase();
                    if (severity.isEmpty()) {
                        severity = InspectionItem.DefectSeverity.NONE.name();
                    }
                    inspectionItem.setDefectSeverity(EnumParser.parseEnum(InspectionItem.DefectSeverity.class, severity, InspectionItem.DefectSeverity.NONE));
                    break;
                case "imageName":
                    inspectionItem.setImageName(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "medias":
                    // Hands over the account, context, shared media helper and media folder, so
                    // media for every item of every inspection goes through the same helper and
                    // folder.
                    inspectionItem.setMedia(XmlParserUtils.readMedias(parser, ns, account, appContext, mediaDbHelper, mediaDir));
                    break;
                case "vinOrPlate":
                    inspectionItem.setVinOrPlate(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "equipmentType":
                    // Defaults to VEHICLE both when the element is empty and when the upper-cased
                    // text matches no AssetType. serializeItems writes getLabel(), which is read
                    // back here after upper-casing.
                    AssetType equipmentType = AssetType.VEHICLE;
                    String type = XmlParserUtils.readString(parser, name, ns);
                    if (!TextUtils.isEmpty(type)) {
                        equipmentType = EnumParser.parseEnum(AssetType.class, type.toUpperCase(), AssetType.VEHICLE);
                    }
                    inspectionItem.setEquipmentType(equipmentType);
                    break;
                case "repaired":
                    // Only two states come out of the boolean: true gives REPAIRS_MADE and false
                    // gives REPAIRS_NOT_NEEDED. serializeItems writes true only for REPAIRS_MADE,
                    // so any other non-null status comes back as REPAIRS_NOT_NEEDED.
                    boolean repaired = XmlParserUtils.readBoolean(parser, name, ns);
                    inspectionItem.setRepaired(repaired ? InspectionItem.RepairedStatus.REPAIRS_MADE : InspectionItem.RepairedStatus.REPAIRS_NOT_NEEDED);
                    break;
                case "repairOrderNum":
                    inspectionItem.setRepairOrderNum(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "area":
                    inspectionItem.setArea(XmlParserUtils.readString(parser, name, ns));
                    break;
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }

        return inspectionItem;
    }

    /**
     * Maps each asset's server id to the local row id. Assets not found locally are dropped
     * without error, so the list can be shorter than the number of asset elements.
     */
    private List<Long> readAssets(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "assets");

        List<Long> assets = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {
                case "asset":
                    long assetServerId = readAssetId(parser);
                    // Cast to Asset because the provider's lookup is used here as a general entity
                    // lookup.
                    Asset asset = (Asset) assetDbHelper.findByServerId(assetServerId);

                    if (asset != null) {
                        assets.add(asset.getId());
                    }
                    break;
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "assets");

        return assets;
    }

    /**
     * Returns 0 when the asset element has no "id" child; if several appear, the last one wins.
     */
    private long readAssetId(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "asset");

        long assetServerId = 0L;

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {
                case "id":
                    assetServerId = XmlParserUtils.readLong(parser, name, ns);
                    break;
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "asset");

        return assetServerId;
    }

    /**
     * Builds the whole document in memory as UTF-8 and returns it as a string, or null if any step
     * throws. Optional values are written only when set: tag when non-empty, numbers when not NaN,
     * address when non-null, ids when positive. Only that NaN and positive check is applied to the
     * numbers.
     */
    @Override
    public String serialize(List<Inspection> inspections) {
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream platesOut = new ByteArrayOutputStream();

        try {
            serializer.setOutput(platesOut, "UTF-8");
            serializer.startDocument("UTF-8", false);

            serializer.startTag(ns, "inspections");

            for (Inspection inspection : inspections) {
                serializer.startTag(ns, inspection.getInspectionType().getTypeName());

                // Only asset inspections carry an assets list; each local id is looked up again to
                // write the server id, the inverse of readAssets.
                if (inspection.getInspectionType() == Inspection.InspectionType.Asset) {
                    serializer.startTag(ns, "assets");

                    for (Long assetId : inspection.getAssetIds()) {
                        Asset asset = (Asset) assetDbHelper.findById(assetId);
                        serializer.startTag(ns, "asset");
                        XmlParserUtils.printTag(serializer, "id", asset.getServerId(), ns);
                        serializer.endTag(ns, "asset");
                    }

                    serializer.endTag(ns, "assets");
                }

                XmlParserUtils.printTag(serializer, "beginTime", inspection.getBeginTime().toString(), ns);
                XmlParserUtils.printTag(serializer, "endTime", inspection.getEndTime().toString(), ns);
                XmlParserUtils.printTag(serializer, "status", inspection.getStatus().name(), ns);
                XmlParserUtils.printTag(serializer, "inspectorType", inspection.getInspectorType().name(), ns);
                XmlParserUtils.printTag(serializer, "tripType", inspection.getTripType().name(), ns);
                if (!TextUtils.isEmpty(inspection.getTag())) {
                    XmlParserUtils.printTag(serializer, "tag", inspection.getTag(), ns);
                }
                XmlParserUtils.printTag(serializer, "truckId", inspection.getTruckId(), ns);
                XmlParserUtils.printTag(serializer, "trailerId", inspection.getTrailerId(), ns);
                XmlParserUtils.printTag(serializer, "certifyMessage", inspection.getCertifyMessage(), ns);

                // NaN marks an odometer reading that was never set, so the element is left out
                // rather than written as "NaN".
                if (!Double.isNaN(inspection.getOdometerKm())) {
                    XmlParserUtils.printTag(serializer, "odometerKm", inspection.getOdometerKm(), ns);
                }
                if (inspection.getAddress() != null) {
                    XmlParserUtils.printTag(serializer, "address", inspection.getAddress(), ns);
                }
                // Written before signature, which readInspection needs to find the stored
                // signature filename.
                if (inspection.getServerId() > 0) {
                    XmlParserUtils.printTag(serializer, "id", Long.toString(inspection.getServerId()), ns);
                }
                if (inspection.getUserId() > 0) {
                    XmlParserUtils.printTag(serializer, "userId", Long.toString(inspection.getUserId()), ns);
                }
                if (inspection.getSignature() != null) {
                    XmlParserUtils.printTag(serializer, "signature", VtUtils.bitmapToBase64(inspection.getSignature()), ns);
                }

                if (!Double.isNaN(inspection.getLatitude())) {
                    XmlParserUtils.printTag(serializer, "latitude", inspection.getLatitude(), ns);
                }

                if (!Double.isNaN(inspection.getLongitude())) {
                    XmlParserUtils.printTag(serializer, "longitude", inspection.getLongitude(), ns);
                }

                // Items always produce an "items" element, even when the list is empty.
                serializeItems(serializer, inspection.getInspectionItems());

                serializer.endTag(ns, inspection.getInspectionType().getTypeName());
            }

            serializer.endTag(ns, "inspections");

            serializer.endDocument();
            serializer.flush();

            // The serializer was flushed just above, so the buffer holds the complete document
            // when it is decoded.
            return platesOut.toString("UTF-8");

        } catch (Exception e) {
            Log.e("InspectParser", "Error serializing inspection.", e);
        } finally {
            VtFileUtils.closeQuietly(platesOut);
        }

        return null;
    }

    /**
     * Each item's element name comes from its type, which readInspectionItems maps back to a
     * concrete class by name. Fields are written in a fixed order, though the reader accepts any
     * order.
     */
    private void serializeItems(XmlSerializer serializer, List<InspectionItem> inspectionItems) throws IOException {
        serializer.startTag(ns, "items");

        for (InspectionItem inspectionItem : inspectionItems) {
            serializer.startTag(ns, inspectionItem.getType().getType());

            // Zero or negative equipment ids are treated as unset and left out.
            if (inspectionItem.getEquipmentId() > 0) {
                XmlParserUtils.printTag(serializer, "equipmentId", inspectionItem.getEquipmentId(), ns);
            }

            XmlParserUtils.printTag(serializer, "equipmentType", inspectionItem.getEquipmentType().getLabel(), ns);
            XmlParserUtils.printTag(serializer, "formName", inspectionItem.getFormName(), ns);

            // A null area is written as an empty element, so "area" is always present in the
            // output.
            String formArea = inspectionItem.getArea() == null ? "" : inspectionItem.getArea();

            XmlParserUtils.printTag(serializer, "area", formArea, ns);

            XmlParserUtils.printTag(serializer, "item", inspectionItem.getItem(), ns);
            XmlParserUtils.printTag(serializer, "value", inspectionItem.getValue(), ns);
            XmlParserUtils.printTag(serializer, "timestamp", inspectionItem.getTimeStamp().toString(), ns);
            XmlParserUtils.printTag(serializer, "comment", inspectionItem.getComments(), ns);
            // NONE is written as an empty string, which readInspectionItem turns back into NONE.
            XmlParserUtils.printTag(serializer, "severity", inspectionItem.getDefectSeverity() == InspectionItem.DefectSeverity.NONE ? "" : inspectionItem.getDefectSeverity().name(), ns);
            // A null repaired status leaves the element out, so reading it back leaves the item's
            // repaired status at its default.
            if (inspectionItem.getRepaired() != null) {
                XmlParserUtils.printTag(serializer, "repaired", inspectionItem.getRepaired() == InspectionItem.RepairedStatus.REPAIRS_MADE, ns);
            }
            XmlParserUtils.printTag(serializer, "repairOrderNum", inspectionItem.getRepairOrderNum(), ns);
            XmlParserUtils.printTag(serializer, "repairComment", inspectionItem.getRepairComment(), ns);
            XmlParserUtils.printTag(serializer, "vinOrPlate", inspectionItem.getVinOrPlate(), ns);

            // Media is written by the shared helper, the counterpart of readMedias.
            XmlParserUtils.serializeMedia(serializer, ns, inspectionItem.getMedia());

            serializer.endTag(ns, inspectionItem.getType().getType());
        }

        serializer.endTag(ns, "items");
    }
}
