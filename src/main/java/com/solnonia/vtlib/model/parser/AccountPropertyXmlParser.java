/*
 * Converts between an accountProperties XML document and a list of AccountProperty objects.
 * readFeed walks the root element and hands each accountProperty child to readAccountProperties,
 * which fills id, name, value and lastChangedDate from its child elements. serialize builds the
 * same root and child structure back into a UTF-8 string. Unknown elements are skipped at both
 * levels, so extra data in the feed does not stop parsing.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.util.Log;
import android.util.Xml;

import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * An implementation of the AbstractXmlParser which parses AccountProperty objects to/from XML.
 */
@Deprecated
public class AccountPropertyXmlParser extends AbstractXmlParser<AccountProperty> {

    private static final String DEBUG_TAG = AccountPropertyXmlParser.class.getSimpleName();

    public AccountPropertyXmlParser() {
        super(AccountProperty.class);
    }

    @Override
    protected List<AccountProperty> readFeed(XmlPullParser parser, Account account) throws IOException, XmlPullParserException {
        List<AccountProperty> entries = new ArrayList<>();

        // Fails with XmlPullParserException unless the parser sits on the accountProperties start
        // tag, so callers must position it there first.
        parser.require(XmlPullParser.START_TAG, ns, "accountProperties");
        // Each child is consumed up to its own end tag, so the first END_TAG this loop sees is the
        // closing accountProperties tag; text and whitespace events fall through the continue
        // below.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Looks for the accountProperty tag
            if (name.equals("accountProperty")) {
                entries.add(readAccountProperties(parser));
                continue;
            }
            XmlParserUtils.skip(parser);
        }
        return entries;
    }

    // Parses the contents of an accountProperty.
    private AccountProperty readAccountProperties(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "accountProperty");
        AccountProperty accountProperty = new AccountProperty();

        // Same loop shape as readFeed: it stops at the accountProperty end tag, which the require
        // below then checks.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "id":
                    accountProperty.setServerId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "lastChangedDate":
                    accountProperty.setLastChangedDate(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "name":
                    accountProperty.setName(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "value":
                    accountProperty.setValue(XmlParserUtils.readString(parser, name, ns));
                    break;
                // Elements other than the four known ones are skipped, so an unexpected child
                // leaves the property as it was rather than failing the parse.
                default:
                    XmlParserUtils.skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "accountProperty");
        return accountProperty;
    }

    @Override
    public String serialize(List<AccountProperty> accountProperties) {
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            serializer.setOutput(outputStream, "UTF-8");
            serializer.startDocument("UTF-8", false);

            serializer.startTag(ns, "accountProperties");
            for (AccountProperty accountProperty : accountProperties) {
                serializeAccountProperties(serializer, accountProperty);
            }
            serializer.endTag(ns, "accountProperties");

            serializer.endDocument();
            serializer.flush();

            return outputStream.toString("UTF-8");
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Error serializing AccountProperty.", e);
        } finally {
            VtFileUtils.closeQuietly(outputStream);
        }
        return null;
    }

    private void serializeAccountProperties(XmlSerializer serializer, AccountProperty item) throws IOException {
        serializer.startTag(ns, "accountProperty");
        // An item whose server id is 0 or less is written without an id element; name and value
        // are always written, and lastChangedDate never.
        if (item.getServerId() > 0) {
            XmlParserUtils.printTag(serializer, "id", item.getServerId(), ns);
        }
        XmlParserUtils.printTag(serializer, "name", item.getName(), ns);
        XmlParserUtils.printTag(serializer, "value", item.getValue(), ns);
        serializer.endTag(ns, "accountProperty");
    }
}
