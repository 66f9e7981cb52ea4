/*
 * Converts job sites between an XML feed and JobSite objects. readFeed walks the root "jobSites"
 * element and hands each jobSite child to readJobSite, which fills the object from its child
 * elements. The location comes as WKT text and the custom fields come as a key/value map.
 * serialize writes the same shape back, leaving out null text fields, always writing location and
 * fields, and returning null if anything fails.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.util.Log;
import android.util.Xml;

import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class JobSiteXmlParser extends AbstractXmlParser<JobSite> {

    public JobSiteXmlParser() {
        super(JobSite.class);
    }

    /**
     * Each jobSite element is consumed whole by readJobSite and anything else is skipped, so the
     * loop ends on the root's closing tag; an empty root gives an empty list.
     */
    @Override
    protected List<JobSite> readFeed(XmlPullParser parser, Account account) throws IOException, XmlPullParserException {
        List<JobSite> jobSites = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "jobSites");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals("jobSite")) {
                jobSites.add(readJobSite(parser));
            } else {
                XmlParserUtils.skip(parser);
            }
        }

        return jobSites;
    }

    /**
     * Children may appear in any order; absent ones leave the JobSite's defaults and unknown ones
     * are skipped with their content.
     */
    private JobSite readJobSite(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "jobSite");

        JobSite jobSite = new JobSite();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            switch (name) {
                case "id":
                    jobSite.setServerId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "lastChangedDate":
                    jobSite.setLastChangedDate(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "location":
                    // The location arrives as WKT text and is turned into latitude and longitude
                    // by the JobSite itself; serialize writes it back with toWkt().
                    jobSite.setLatLonFromWkt(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "fullAddress":
                    jobSite.setFullAddress(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "name":
                    jobSite.setName(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "street":
                    jobSite.setStreet(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "city":
                    jobSite.setCity(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "state":
                    jobSite.setState(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "postalCode":
                    jobSite.setPostalCode(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "country":
                    jobSite.setCountry(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "note":
                    jobSite.setNote(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "image":
                    jobSite.setImage(XmlParserUtils.readString(parser, name, ns));
                    break;
                // The parsed map is merged into the job site's fields with putAllFields rather
                // than set in their place.
                case "fields":
                    Map<String, String> fields = XmlParserUtils.readFields(parser, ns);
                    jobSite.putAllFields(fields);
                    break;
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "jobSite");

        return jobSite;
    }

    /**
     * Builds the document in memory as UTF-8 and returns it, or null on any exception. Text fields
     * are written only when non-null, and id only when positive, so a job site with no server id
     * is sent without one.
     */
    @Override
    public String serialize(List<JobSite> entityList) {
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream platesOut = new ByteArrayOutputStream();

        try {
            serializer.setOutput(platesOut, "UTF-8");
            serializer.startDocument("UTF-8", false);

            serializer.startTag(ns, "jobSites");

            for (JobSite jobSite : entityList) {
                serializer.startTag(ns, "jobSite");
                if (jobSite.getServerId() > 0) {
                    XmlParserUtils.printTag(serializer, "id", Long.toString(jobSite.getServerId()), ns);
                }
                if (jobSite.getFullAddress() != null) {
                    XmlParserUtils.printTag(serializer, "fullAddress", jobSite.getFullAddress(), ns);
                }
                if (jobSite.getName() != null) {
                    XmlParserUtils.printTag(serializer, "name", jobSite.getName(), ns);
                }
                if (jobSite.getStreet() != null) {
                    XmlParserUtils.printTag(serializer, "street", jobSite.getStreet(), ns);
                }
                if (jobSite.getCity() != null) {
                    XmlParserUtils.printTag(serializer, "city", jobSite.getCity(), ns);
                }
                if (jobSite.getState() != null) {
                    XmlParserUtils.printTag(serializer, "state", jobSite.getState(), ns);
                }
                if (jobSite.getPostalCode() != null) {
                    XmlParserUtils.printTag(serializer, "postalCode", jobSite.getPostalCode(), ns);
                }
                if (jobSite.getCountry() != null) {
                    XmlParserUtils.printTag(serializer, "country", jobSite.getCountry(), ns);
                }
                if (jobSite.getNote() != null) {
                    XmlParserUtils.printTag(serializer, "note", jobSite.getNote(), ns);
                }
                if (jobSite.getImage() != null) {
                    XmlParserUtils.printTag(serializer, "image", jobSite.getImage(), ns);
                }
                // Written for every job site, unlike the optional text fields above.
                XmlParserUtils.printTag(serializer, "location", jobSite.toWkt(), ns);

                // Extra stuff for fields.
                serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
                serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");
                serializer.startTag(ns, "fields");
                {
                    for (Map.Entry<String, String> entry : jobSite.getFields().entrySet()) {
                        // Each map entry becomes an "entry" element whose text is the value, with
                        // the key and a fixed "string" type as attributes; an empty map writes an
                        // empty "fields" element.
                        XmlParserUtils.printTagWithAttribute(serializer, ns, "entry", entry.getValue(), "key", entry.getKey(), "type", "string");
                    }
                }
                serializer.endTag(ns, "fields");

                // </jobSite>
                serializer.endTag(ns, "jobSite");
            }

            // Closes the root after the last job site; an empty list still gives a document with
            // an empty "jobSites" element.
            serializer.endTag(ns, "jobSites");
            serializer.endDocument();
            serializer.flush();

            // The serializer was flushed just above, so the buffer holds the whole document when
            // it is decoded as UTF-8.
            return platesOut.toString("UTF-8");
        } catch (Exception e) {
            Log.e("JobSiteXmlParser", "Error serializing jobSite order.", e);
        } finally {
            VtFileUtils.closeQuietly(platesOut);
        }

        // Reached only after an exception was logged, so callers get null rather than a partial
        // document.
        return null;
    }
}
