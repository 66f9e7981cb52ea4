package com.solnonia.vtlib.util;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM helpers for XML replies that are read as a whole document.
 */
public class XmlUtils {

	private static final String TAG = XmlUtils.class.getSimpleName();

	/**
	 * Returns null when the text is null or not well-formed XML.
	 */
	public static Document parseDocument(String xml) {
		Document doc = null;

		if (xml != null) {
			try {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(xml)));
			} catch (Exception e) {
				Log.e(TAG, "Error parsing xml", e);
			}
		}

		return doc;
	}

	/**
	 * Returns the text of the first element named tag below the given element, or an empty string
	 * when there is none.
	 */
	public static String getElementValue(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);

		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}
}
