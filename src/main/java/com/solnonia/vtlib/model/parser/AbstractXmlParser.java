/*
 * Turns an XML feed string into a list of models in one of two ways: a full walk that subclasses
 * write in readFeed over a pull parser, or a DOM and XPath pass that fills only each object's
 * server id and last-changed date. Both encode the string as UTF-8 first and turn any failure into
 * a ServiceException with ErrorCode.ParsingException. A static helper fetches a dependent model by
 * ids through ModelSync.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.util.Log;
import android.util.Xml;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.vtlib.error.ErrorCode;
import com.solnonia.vtlib.error.ServiceException;
import com.solnonia.vtlib.sync.ModelSync;
import com.solnonia.vtlib.util.DateTimeParser;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractXmlParser<T extends IModel> implements IParser<T> {

	static final String ns = null;
	static final String UTF_8 = "UTF-8";

	/**
	 * Selects each child element of the root, so a root wrapping three object elements gives three
	 * models.
	 */
	private String xpathObjectsExpression = "/*/*";
	private Class<? extends T> clazz;

	public AbstractXmlParser(Class<? extends T> clazz) {
		super();
		this.clazz = clazz;
	}

	@Override
	public List<T> parse(String xml, Account account) {
		ByteArrayInputStream in = null;
		try {
			in = new ByteArrayInputStream(xml.getBytes(UTF_8));
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces off, prefixed tags keep their full literal names.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// Moves to the root start tag so readFeed begins there rather than at START_DOCUMENT.
			parser.nextTag();
			List<T> readFeed = readFeed(parser, account);
			return readFeed;
		} catch (Exception e) {
			// Catches runtime exceptions too, so callers only see ServiceException.
			throw new ServiceException(ErrorCode.ParsingException, e);
		} finally {
			if (in != null) {
				VtFileUtils.closeQuietly(in);
			}
		}
	}

	protected abstract List<T> readFeed(XmlPullParser parser, Account account)
			throws IOException, JSONException, XmlPullParserException;

	@Override
	public List<T> parseIdLastChangedDateOnly(String xml, Account account) {
		List<T> models = new ArrayList<>();
		ByteArrayInputStream in = null;
		try {
			in = new ByteArrayInputStream(xml.getBytes(UTF_8));

			Document xmlDom = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(in);
			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList objNodes = (NodeList) xpath.evaluate(xpathObjectsExpression, xmlDom
					, XPathConstants.NODESET);

			for (int i = 0; i < objNodes.getLength(); i++) {
				Node objNode = objNodes.item(i);
				// clazz needs an accessible no-argument constructor or newInstance throws.
				T model = clazz.newInstance();
				// Relative XPath read from the current object; a missing <id> gives a null node
				// and the resulting NullPointerException becomes a ServiceException.
				String idStr = ((Node) xpath.evaluate("id", objNode, XPathConstants.NODE))
						.getTextContent();
				// Parsed as int, so ids beyond int range fail the whole pass.
				model.setServerId(Integer.parseInt(idStr));
				String datePattern = "lastChangedDate";
				String lastChangedStr = ((Node) xpath.evaluate(datePattern, objNode,
						XPathConstants.NODE)).getTextContent();
				model.setLastChangedDate(DateTimeParser.parse(lastChangedStr));
				models.add(model);
			}
		} catch (Exception e) {
			Log.e("AbstractXmlParser", "Error parsing object ids.", e);
			VtFileUtils.closeQuietly(in);
			throw new ServiceException(ErrorCode.ParsingException, e);
		}

		return models;
	}

	public static <K extends IModel> K getMissingDependentObjectFromServer(Account account,
																		   ModelSync<K> sync,
																		   List<Long> ids,
																		   ModelChanges.Builder<K> warnings) {
		// Only the first fetched model is returned; an empty result gives null.
		List<K> list = sync.fetchByIds(account, ids, warnings);
		return list.isEmpty() ? null : list.get(0);
	}

}
