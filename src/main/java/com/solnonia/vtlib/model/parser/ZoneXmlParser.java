/*
 * Builds Zone objects from XML by loading the whole text into a DOM document rather than streaming
 * it, and taking each "zone" element in document order. Each zone's fields come from its child
 * elements. A bad wkt, center or radius is logged and that field is left unset, and the zone is
 * still added. The streaming readFeed hook returns null, and serialize only accepts an empty list.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.text.TextUtils;
import android.util.Log;

import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.solnonia.vtlib.model.impl.Zone;
import com.solnonia.vtlib.model.impl.Zone.Units;
import com.solnonia.vtlib.util.XmlUtils;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class ZoneXmlParser extends AbstractXmlParser<Zone> {

	private static final String TAG = "ZoneXmlParser";


	public ZoneXmlParser() {
		super(Zone.class);
	}

	@Override
	public List<Zone> parse(String xml, Account account) {
		List<Zone> zones = new ArrayList<>();
        
        Document doc = XmlUtils.parseDocument(xml);
        // When the document cannot be parsed, the method returns the empty list.
        if (doc != null) {

            // getElementsByTagName searches every depth, so a zone element nested anywhere in the
            // document is included.
            NodeList list = doc.getElementsByTagName("zone");

            for (int i = 0; i < list.getLength(); i++) {
                Zone z = new Zone();
                Element node = (Element) list.item(i);
                // The id text goes straight to Long.parseLong, so a non-numeric id throws
                // NumberFormatException and no zone list is returned.
                z.setServerId(Long.parseLong(XmlUtils.getElementValue(node, "id")));
                z.setTitle(XmlUtils.getElementValue(node, "title"));
                // The description is filled from the externalId element.
                z.setDescription(XmlUtils.getElementValue(node, "externalId"));

                String dateString = XmlUtils.getElementValue(node, "lastChangedDate");
                // An empty or missing date leaves lastChangedDate null instead of parsing "".
                DateTime lastChanged = TextUtils.isEmpty(dateString) ? null : DateTime.parse(dateString);
                z.setLastChangedDate(lastChanged);

                String wkt = XmlUtils.getElementValue(node, "wkt");
                try {
                    z.setWkt(wkt);
                } catch (Exception e) {
                    Log.e(TAG, "Parse error on wkt");
                }

                String units = XmlUtils.getElementValue(node, "units");
                if (!TextUtils.isEmpty(units)) {
                    // Units.meters is passed to EnumParser as the default value.
                    z.setUnits(EnumParser.parseEnum(Units.class, units, Units.meters));
                }

                String strCenter = XmlUtils.getElementValue(node, "center");
                if (!TextUtils.isEmpty(strCenter)) {
                    WKTReader p = new WKTReader();
                    try {
                        // Center is parsed as WKT text; a ParseException leaves the center unset.
                        z.setCenter(p.read(strCenter));
                    } catch (ParseException e) {
                        Log.e(TAG, "Error parsing center wkt", e);
                    }
                }

                String strRadius = XmlUtils.getElementValue(node, "radius");
                if (!TextUtils.isEmpty(strRadius)) {
                    try {
                        double d = Double.parseDouble(strRadius);
                        z.setRadius(d);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Error parsing radius.",e);
                    }
                }

                zones.add(z);
            }
        }
        
		return zones;
	}

	@Override
	protected List<Zone> readFeed(XmlPullParser parser, Account account) {
		return null;
	}

	@Override
	public String serialize(List<Zone> items) {
		String xml = null;

		// An empty list returns null; any other list throws UnsupportedOperationException.
		if (items.size() == 0) {
			// Nothing to serialize
		} else {
			throw new UnsupportedOperationException("ZoneXmlParser.serialize - Not implemented.");
		}
		return xml;
	}	
}
