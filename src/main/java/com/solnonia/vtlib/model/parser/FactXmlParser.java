/*
 * Reads asset facts from an assetFacts XML document into one flat list of Fact objects. Each
 * assetAndFacts group supplies an asset id and name, which are stamped onto each assetFact read
 * after them in that group. Each assetFact fills its own properties, including a counted list of
 * key/value fields. Text reads and skipping use the private readText and skip helpers, with
 * XmlParserUtils used only for id and lastChangedDate. Serializing is not supported.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;

import com.solnonia.vtlib.model.impl.Fact;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FactXmlParser extends AbstractXmlParser<Fact> {

    public FactXmlParser() {
        super(Fact.class);
    }

    @Override
    protected List<Fact> readFeed(XmlPullParser parser, Account account) throws IOException, XmlPullParserException {
        List<Fact> users = new ArrayList<Fact>();

        parser.require(XmlPullParser.START_TAG, ns, "assetFacts");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals("assetAndFacts")) {
                // Facts from every group are appended to the same list.
                readAssetAndFacts(parser, users);
            } else {
                skip(parser);
            }
        }

        return users;
    }

    private void readAssetAndFacts(XmlPullParser parser, List<Fact> facts) throws IOException, XmlPullParserException {
        String assetName = null;
        // These are running values: an assetFact gets whatever assetId and assetName have been
        // read so far in this group, so one listed before assetId is stamped with 0 and null.
        int assetId = 0;

        parser.require(XmlPullParser.START_TAG, ns, "assetAndFacts");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {
                case "assetId":
                    // Integer.parseInt throws NumberFormatException on a non-numeric id, including
                    // the empty string readText returns for an empty element.
                    assetId = Integer.parseInt(readText(parser));
                    break;
                case "assetName":
                    assetName = readText(parser);
                    break;
                case "assetFact":
                    // The asset name is stored through setAccountName.
                    Fact assetFact = readAssetFact(parser).setAssetId(assetId).setAccountName(assetName);

                    facts.add(assetFact);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "assetAndFacts");
    }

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
                    fact.setServerId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "position":
                    fact.setWkt(readText(parser));
                    break;
                case "eventTime":
                    DateTime eventTime = new DateTime(readText(parser));
                    fact.setEventTime(eventTime);
                    break;
                case "externalDeviceId":
                    fact.setExternalDeviceId(readText(parser));
                    break;
                case "fields":
                    // The size attribute gives the number of child entries, and a missing
                    // attribute makes Integer.parseInt throw NumberFormatException.
                    int size = Integer.parseInt(parser.getAttributeValue(null, "size"));

                    for (int i = 0; i < size; i++) {
                        // This moves straight to the next child start tag, so entries must follow
                        // each other with no text between them, whitespace included; the child tag
                        // name is not checked. For size="2" with keys a and b, putField is called
                        // twice.
                        parser.next();

                        String key = parser.getAttributeValue(null, "key");
                        String value = readText(parser);

                        fact.putField(key, value);
                    }

                    // After the last entry, nextTag moves to the fields end tag, so the outer loop
                    // continues from there.
                    parser.nextTag();

                    break;
                case "lastChangedDate":
                    fact.setLastChangedDate(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                default:
                    skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "assetFact");
        return fact;
    }

    /**
     * Consumes the current element and all its children by counting depth. For <a><b/></a>,
     * starting on a: b opens to 2, b closes to 1, and a closes to 0, ending on a's end tag.
     */
    private void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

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
     * Returns the element's text and leaves the parser on its end tag. For an element with no text
     * it returns an empty string, and the first next() has then already landed on the end tag.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";

        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }

        return result;
    }

    @Override
    public String serialize(List<Fact> records) {
        // An empty list yields null, and any non-empty list throws UnsupportedOperationException.
        if (records.size() == 0) {
            return null;
        }

        throw new UnsupportedOperationException("FactXmlParser.serialize - Not implemented.");
    }
}
