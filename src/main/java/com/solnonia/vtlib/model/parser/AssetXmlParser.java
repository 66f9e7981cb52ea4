/*
 * Converts between an assets XML document and Asset objects in both directions. readFeed walks the
 * root and hands each asset element to readAsset, which dispatches child elements to helpers for
 * the last fact, the asset group, form references and custom fields. Each read method below
 * readFeed checks that the parser sits on its element's start tag and leaves it on the matching
 * end tag, which lets every calling loop stop at the first END_TAG it sees. Form references arrive
 * as server ids and are kept on the asset as local form ids, so the FormProvider built in the
 * constructor translates them when reading and back again in serialize.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.AssetGroup;
import com.solnonia.vtlib.model.impl.AssetType;
import com.solnonia.vtlib.model.impl.Fact;
import com.solnonia.vtlib.provider.forms.FormProvider;
import com.solnonia.vtlib.util.EnumParser;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * An implementation of the AbstractXmlParser which parses Asset objects to/from XML.
 */
@Deprecated
public class AssetXmlParser extends AbstractXmlParser<Asset> {
    /**
     * Looks up forms by server id when reading and by local id when serializing.
     */
    private FormProvider formDbHelper;

    public AssetXmlParser(Context context) {
        super(Asset.class);
        formDbHelper = new FormProvider(context);
    }

    @Override
    protected List<Asset> readFeed(XmlPullParser parser, Account account) throws IOException, XmlPullParserException {
        List<Asset> entries = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "assets");
        // Nested elements are consumed through their own end tags by readAsset or the skip call,
        // so this loop ends on the closing assets tag; text events fall through the continue.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Looks for the asset tag
            if (name.equals("asset")) {
                entries.add(readAsset(parser));
                continue;
            }
            XmlParserUtils.skip(parser);
        }
        return entries;
    }

    // Parses the contents of an asset.
    private Asset readAsset(XmlPullParser parser) throws IOException, XmlPullParserException {
        Asset asset = new Asset();
        parser.require(XmlPullParser.START_TAG, ns, "asset");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "id":
                    // Long.parseLong throws NumberFormatException on empty or non-numeric text,
                    // and nothing in this class catches it while reading.
                    asset.setServerId(Long.parseLong(XmlParserUtils.readText(parser, ns)));
                    break;
                case "name":
                    asset.setName(XmlParserUtils.readText(parser, ns));
                    break;
                case "assetType":
                    // The text is upper-cased before EnumParser.parseEnum maps it to an AssetType,
                    // so "vehicle" and "VEHICLE" are passed on alike.
                    asset.setAssetType(EnumParser.parseEnum(AssetType.class, XmlParserUtils
                            .readText(parser, ns).toUpperCase(), AssetType.VEHICLE));
                    break;
                case "externalId":
                    asset.setExternalId(XmlParserUtils.readText(parser, ns));
                    break;
                case "assetFact":
                    asset.setLastFact(readAssetFact(parser));
                    break;
                case "assetGroup":
                    asset.setAssetGroup(readAssetGroup(parser));
                    break;
                case "forms":
                    // Adds rather than replaces, so several forms elements in one asset accumulate
                    // their form ids.
                    asset.addAllFormIds(readFormIds(parser));
                    break;
                case "assetImageId":
                    // The image id is parsed as an int and throws NumberFormatException on
                    // non-numeric text.
                    asset.setAssetImageId(Integer.parseInt(XmlParserUtils.readText(parser, ns)));
                    break;
                case "assetFields":
                    asset.putAllFields(readAssetFields(parser, ns));
                    break;
                case "licensePlate":
                    asset.setLicensePlate(XmlParserUtils.readText(parser, ns));
                    break;
                case "vin":
                    asset.setVin(XmlParserUtils.readText(parser, ns));
                    break;
                case "lastChangedDate":
                    asset.setLastChangedDate(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "asset");
        // Runs after the loop, so the last report time comes from the fact wherever assetFact
        // appears among the children; without an assetFact the last report is left untouched.
        if (asset.getLastFact() != null) {
            asset.setLastReport(asset.getLastFact().getEventTime());
        }
        return asset;
    }

    // Parses the assetFields contents of an asset.
    public static Map<String, String> readAssetFields(XmlPullParser parser, String namespace) throws IOException, XmlPullParserException {
        // Takes two child layouts: an entry element with the key as its key attribute and the
        // value as its text, and an assetField element holding name and value children; both land
        // in one map, where a repeated key keeps the last value.
        parser.require(XmlPullParser.START_TAG, namespace, "assetFields");
        Map<String, String> results = new HashMap<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("entry")) {
                // An entry without a key attribute yields a null key, which HashMap accepts.
                String key = parser.getAttributeValue(namespace, "key");
                String value = XmlParserUtils.readString(parser, "entry", namespace);
                results.put(key, value);
            } else if (name.equals("assetField")) {
                results.putAll(readAssetFieldNameValue(parser, namespace));
            } else {
                XmlParserUtils.skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace, "assetFields");
        return results;
    }

    // Parses the name and value contents of an assetField.
    private static Map<String, String> readAssetFieldNameValue(XmlPullParser parser, String namespace) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "assetField");
        Map<String, String> result = new HashMap<>(1);
        // Empty-string defaults mean an assetField missing its name or value child still adds an
        // entry, e.g. only <name>color</name> gives color="".
        String key = "";
        String value = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            // This loop has no START_TAG filter, so getName can be null on text events; comparing
            // from the literal side keeps that from throwing.
            String name = parser.getName();
            if ("name".equals(name)) {
                key = XmlParserUtils.readString(parser, "name", namespace);
            } else if ("value".equals(name)) {
                value = XmlParserUtils.readString(parser, "value", namespace);
            }
        }
        result.put(key, value);
        parser.require(XmlPullParser.END_TAG, namespace, "assetField");
        return result;
    }

    // Parses the contents of an assetFact.
    private Fact readAssetFact(XmlPullParser parser) throws IOException, XmlPullParserException {
        Fact fact = new Fact();
        parser.require(XmlPullParser.START_TAG, ns, "assetFact");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "id":
                    // The fact id is parsed as an int, so values beyond the int range throw
                    // NumberFormatException.
                    fact.setServerId(Integer.parseInt(XmlParserUtils.readText(parser, ns)));
                    break;
                case "eventTime":
                    // Joda's DateTime.parse expects ISO-8601 text and throws
                    // IllegalArgumentException on anything else.
                    DateTime eventTime = DateTime.parse(XmlParserUtils.readText(parser, ns));
                    fact.setEventTime(eventTime);
                    break;
                case "externalDeviceId":
                    fact.setExternalDeviceId(XmlParserUtils.readText(parser, ns));
                    break;
                case "position":
                    // The position text is stored unchanged through setWkt.
                    fact.setWkt(XmlParserUtils.readText(parser, ns));
                    break;
                case "fields":
                    // The size attribute says how many keyed children follow; a missing attribute
                    // makes Integer.parseInt(null) throw NumberFormatException.
                    int size = Integer.parseInt(parser.getAttributeValue(null, "size"));
                    for (int i = 0; i < size; i++) {
                        // Each next() must land directly on a child start tag carrying a key
                        // attribute, so the children must follow one another with no text between
                        // them; e.g. size="2" with children keyed speed and heading stores both
                        // values.
                        parser.next();
                        fact.putField(parser.getAttributeValue(null, "key"), XmlParserUtils.readText(parser, ns));
                    }
                    // Moves past the last child onto the closing fields tag, so the outer loop's
                    // next() continues after it.
                    parser.nextTag();
                    break;
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "assetFact");
        return fact;
    }

    private AssetGroup readAssetGroup(XmlPullParser parser) throws IOException, XmlPullParserException {
        AssetGroup assetGroup = new AssetGroup();
        parser.require(XmlPullParser.START_TAG, ns, "assetGroup");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "id":
                    // The group id read here goes into setId, not into a server id field as for
                    // assets and facts.
                    assetGroup.setId(Integer.parseInt(XmlParserUtils.readText(parser, ns)));
                    break;
                case "name":
                    assetGroup.setName(XmlParserUtils.readText(parser, ns));
                    break;
                case "hasImage":
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text, including "1", gives false.
                    assetGroup.setUseImage(Boolean.parseBoolean(XmlParserUtils.readText(parser, ns)));
                    break;
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "assetGroup");
        return assetGroup;
    }

    private List<Long> readFormIds(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "forms");
        List<Long> result = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("form")) {
                // Each form element wraps an id child holding the server id; forms not stored
                // locally are dropped, so the result can be shorter than the number of form
                // elements.
                long serverId = readId(parser, "form");
                Form form = (Form) formDbHelper.findByServerId(serverId);
                if (form != null) {
                    result.add(form.getId());
                }
                continue;
            }
            XmlParserUtils.skip(parser);
        }
        parser.require(XmlPullParser.END_TAG, ns, "forms");
        return result;
    }

    private long readId(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        // Stays 0 when the element has no id child, and that 0 is then looked up as a server id.
        long result = 0;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("id")) {
                result = XmlParserUtils.readLong(parser, name, ns);
                continue;
            }
            XmlParserUtils.skip(parser);
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return result;
    }

    @Override
    public String serialize(List<Asset> objects) {
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            serializer.setOutput(outputStream, "UTF-8");
            // Binds the xsi and xsd prefixes to the XML Schema instance and schema namespaces for
            // the document.
            serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");
            serializer.startDocument("UTF-8", false);

            serializer.startTag(ns, "assets");
            for (Asset asset : objects) {
                serializer.startTag(ns, "asset");
                // Only a positive server id is written; name, externalId, vin and licensePlate are
                // written only when neither null nor empty, as TextUtils.isEmpty checks both.
                if (asset.getServerId() > 0) {
                    XmlParserUtils.printTag(serializer, "id", asset.getServerId(), ns);
                }
                if (!TextUtils.isEmpty(asset.getName())) {
                    XmlParserUtils.printTag(serializer, "name", asset.getName(), ns);
                }
                if (!TextUtils.isEmpty(asset.getExternalId())) {
                    XmlParserUtils.printTag(serializer, "externalId", asset.getExternalId(), ns);
                }
                if (asset.getAssetType() != null) {
                    XmlParserUtils.printTag(serializer, "assetType", asset.getAssetType().getLabel(), ns);
                }
                // These container elements are always written empty, so every asset carries the
                // same element sequence.
                serializer.startTag(ns, "supportedDeviceCommands");
                serializer.endTag(ns, "supportedDeviceCommands");
                serializer.startTag(ns, "assetTags");
                serializer.endTag(ns, "assetTags");
                serializer.startTag(ns, "assetFields");
                // Each custom field becomes an assetField with name and value children, e.g.
                // color=red gives <assetField><name>color</name><value>red</value></assetField>,
                // the layout readAssetFields reads back.
                for (Map.Entry entry : asset.getFields().entrySet()) {
                    serializer.startTag(ns, "assetField");
                    XmlParserUtils.printTag(serializer, "name", (String) entry.getKey(), ns);
                    XmlParserUtils.printTag(serializer, "value", (String) entry.getValue(), ns);
                    serializer.endTag(ns, "assetField");
                }
                serializer.endTag(ns, "assetFields");
                serializer.startTag(ns, "zonesContainingAsset");
                serializer.endTag(ns, "zonesContainingAsset");
                serializer.startTag(ns, "zonesContainingAssetString");
                serializer.endTag(ns, "zonesContainingAssetString");
                serializer.startTag(ns, "visibilitySets");
                serializer.endTag(ns, "visibilitySets");
                serializer.startTag(ns, "forms");
                for (Long formsId : asset.getFormIds()) {
                    // Local ids are mapped back to server ids; a form id with no stored form makes
                    // getServerId throw, which the catch below turns into a null result for the
                    // whole call.
                    Form form = (Form) formDbHelper.findById(formsId.longValue());
                    serializer.startTag(ns, "form");
                    XmlParserUtils.printTag(serializer, "id", form.getServerId(), ns);
                    serializer.endTag(ns, "form");
                }
                serializer.endTag(ns, "forms");
                if (!TextUtils.isEmpty(asset.getVin())) {
                    XmlParserUtils.printTag(serializer, "vin", asset.getVin(), ns);
                }
                if (!TextUtils.isEmpty(asset.getLicensePlate())) {
                    XmlParserUtils.printTag(serializer, "licensePlate", asset.getLicensePlate(), ns);
                }
                serializer.endTag(ns, "asset");
            }
            serializer.endTag(ns, "assets");

            serializer.endDocument();
            serializer.flush();

            return outputStream.toString("UTF-8");
        } catch (Exception e) {
            // Any failure is logged and the method falls through to return null.
            Log.e("AssetXmlParser", "Error serializing Asset:", e);
        } finally {
            VtFileUtils.closeQuietly(outputStream);
        }
        return null;
    }
}
