/*
 * Turns a server error response, given as JSON or as XML, into a ServiceException whose code is
 * mapped through ErrorCode.fromCode. parseJson reads the code and message from a JSON object.
 * parseXml builds a DOM and hands it to readErrorMessage, which reads only the first Error
 * element. Any failure while parsing or reading the XML is logged and ends in a null result rather
 * than an exception.
 */
package com.solnonia.vtlib.model.parser;

import android.util.Log;

import com.solnonia.vtlib.error.ErrorCode;
import com.solnonia.vtlib.error.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SolnoNiaExceptionParser {

    private static final String TAG = SolnoNiaExceptionParser.class.getSimpleName();

    /**
     * A missing code becomes 0 and a missing message an empty string, since optInt and optString
     * fall back to those. Details are always null for JSON. A bad charset or malformed JSON is
     * thrown to the caller.
     */
    public ServiceException parseJson(byte[] bytes, String charset) throws UnsupportedEncodingException, JSONException {
        String s = new String(bytes, charset);
        JSONObject jo = new JSONObject(s);
        int code = jo.optInt("code");
        String message = jo.optString("message");
        String description = jo.optString("description");
        return ServiceException.create(ErrorCode.fromCode(code), message, null);
    }

    public ServiceException parseXml(byte[] bytes) throws IOException {
        InputStream in = null;

        try {
            in = new ByteArrayInputStream(bytes);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            DocumentBuilder builder = dbf.newDocumentBuilder();

            Document dom = builder.parse(in);

            return readErrorMessage(dom);
        } catch (Exception e) {
            Log.e(TAG, "Error Parsing SolnoniaException", e);
            return null;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    private ServiceException readErrorMessage(Document dom) {

        ServiceException se = null;

        NodeList erros = dom.getElementsByTagName("Error");

        // With no Error element, se stays null and null is returned; with several, only the first
        // is read.
        if (erros.getLength() > 0) {

            Element errorElement = (Element) erros.item(0);

            NodeList errorCodeNodeList = errorElement
                .getElementsByTagName("ErrorCode");
            int errorCode = Integer
                .parseInt(errorCodeNodeList.item(0).getTextContent());

            NodeList messageNodeList = errorElement
                .getElementsByTagName("Message");
            String message = messageNodeList.item(0).getTextContent();

            NodeList detailsNodeList = errorElement
                .getElementsByTagName("Details");
            // Details is optional: when it is absent, item(0) is null and the exception is created
            // with null details.
            Element details = (Element) detailsNodeList.item(0);

            se = ServiceException.create(ErrorCode.fromCode(errorCode), message, details);
        }

        return se;
    }
}
