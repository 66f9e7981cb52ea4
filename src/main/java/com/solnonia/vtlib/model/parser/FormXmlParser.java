/*
 * Converts a "forms" XML feed into Form objects and writes Forms back into the same element
 * layout. readFeed walks the root element and hands each form element to readForm. readForm fills
 * the scalar properties and media, and passes the items element to readItems, which picks a field
 * type from each element name and lets readFormItem fill the field. Unknown elements are skipped
 * at every level. Media reading uses the context, media database adapter and picture directory set
 * up in the constructor. getFormItemTypeName gives the element names for both reading and writing,
 * so serialized items use the tags the reader expects.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.form.model.FormField;
import com.solnonia.vtlib.form.model.ItemType;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

@Deprecated
public class FormXmlParser extends AbstractXmlParser<Form> {

    /**
     * Stores the application context rather than ctx itself; the media adapter is created from
     * ctx.
     */
    public FormXmlParser(Context ctx) {
        super(Form.class);
        mContext = ctx.getApplicationContext();
        mMediaDbHelper = MediaDbAdapter.createForForms(ctx);
        // Media read from the feed is saved under a "SolnoNia" folder in the shared pictures
        // directory, which is created here if absent.
        mMediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SolnoNia");
        if(!mMediaDir.exists()) {
            mMediaDir.mkdirs();
        }
    }

    /**
     * Application context handed to XmlParserUtils.readMedia for each media element.
     */
    private Context mContext;
    /**
     * Database adapter handed to readMedia with each media element.
     */
    private MediaDbAdapter mMediaDbHelper;
    /**
     * Directory handed to readMedia as the place for media files.
     */
    private File mMediaDir;

    /**
     * Requires the parser to be on the forms start tag, and returns an empty list when there are
     * no form children. The loop ends at the first END_TAG returned by next(). That is the closing
     * forms tag, because readForm and skip each consume a child through its own end tag.
     */
    @Override
    protected List<Form> readFeed(XmlPullParser parser, Account account) throws IOException, XmlPullParserException {
        List<Form> formList = new ArrayList<Form>();

        parser.require(XmlPullParser.START_TAG, ns, "forms");
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and other non-start events between children are ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();


            if (name.equals("form")) {
                formList.add(readForm(parser, account));
            } else {
                XmlParserUtils.skip(parser);
            }

        }

        // Confirms the loop stopped at the closing forms tag; otherwise require throws
        // XmlPullParserException.
        parser.require(XmlPullParser.END_TAG, ns, "forms");

        return formList;
    }

    /**
     * Reads one form element. A repeated child overwrites the earlier value, except items, whose
     * fields are appended.
     */
    private Form readForm(XmlPullParser parser, Account account) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "form");

        Form retForm = new Form();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {
                case "name":
                    retForm.setName(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "id":
                    retForm.setServerId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "description":
                    retForm.setDescription(XmlParserUtils.readString(parser, name, ns));
                    break;
                // Both element names fill the same image property, so whichever comes last wins.
                case "imageName":
                case "image":
                    retForm.setImage(XmlParserUtils.readString(parser, name, ns));
                    break;
                // Each media element replaces the form's media with a new one-element list, so
                // after two media children only the second remains.
                case "media":
                    List<Media> mediaList = new ArrayList<>();
                    mediaList.add(XmlParserUtils.readMedia(parser, ns, account, mContext, mMediaDbHelper, mMediaDir));
                    retForm.setMedia(mediaList);
                    break;
                case "changeDate":
                    retForm.setLastChangedDate(XmlParserUtils.readDateTime(parser, name, ns));
                    break;

                // Fields from several items elements accumulate on the same form.
                case "items":
                    retForm.addAllFormFields(readItems(parser));
                    break;
                default:
                    XmlParserUtils.skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "form");

        return retForm;
    }

    /**
     * The element name selects the field type; for example, textFormItem creates a TEXT field,
     * which readFormItem then fills. Any other element, including an unknown item kind, is skipped
     * and adds nothing to the list.
     */
    private List<FormField> readItems(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "items");

        List<FormField> retList = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {
                case "booleanFormItem":
                    retList.add(readFormItem(parser, new FormField(ItemType.BOOLEAN)));
                    break;
                case "triStateFormItem":
                    retList.add(readFormItem(parser, new FormField(ItemType.TRISTATE)));
                    break;
                case "decimalFormItem":
                    retList.add(readFormItem(parser, new FormField(ItemType.DECIMAL)));
                    break;
                case "textFormItem":
                    retList.add(readFormItem(parser, new FormField(ItemType.TEXT)));
                    break;
                default:
                    XmlParserUtils.skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "items");

        return retList;
    }

    /**
     * The start and end checks rebuild the tag name from the field's type, so the field passed in
     * must match the element the parser is on, or require throws.
     */
    private FormField readFormItem(XmlPullParser parser, FormField field) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, getFormItemTypeName(field.getType()));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {
                // The XML names differ from the model here: area fills the group and description
                // fills the comment.
                case "area":
                    field.setGroup(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "name":
                    field.setName(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "description":
                    field.setComment(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "image":
                case "imageName":
                    field.setImageName(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "id":
                    field.setServerId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                default:
                    XmlParserUtils.skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, getFormItemTypeName(field.getType()));

        return field;
    }

    /**
     * Builds the whole document in memory and returns it as a UTF-8 string. On any exception it
     * logs and returns null. The stream is closed in finally on both paths.
     */
    @Override
    public String serialize(List<Form> list) {
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream retStream = new ByteArrayOutputStream();

        try {
            serializer.setOutput(retStream, "UTF-8");
            serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");
            serializer.startDocument("UTF-8", false);
            serializer.startTag(ns, "forms");

            for (Form form : list) {
                serializer.startTag(ns, "form");

                // A server id of zero or less counts as unset and is left out.
                if (form.getServerId() > 0) {
                    XmlParserUtils.printTag(serializer, "id", Long.toString(form.getServerId()), ns);
                }

                // Name and description are URL-encoded, so a name "A B" is written as "A+B"; image
                // and item names are written as they are.
                if (form.getName() != null) {
                    XmlParserUtils.printTag(serializer, "name", URLEncoder.encode(form.getName(), "UTF-8"), ns);
                }

                if (form.getDescription() != null) {
                    XmlParserUtils.printTag(serializer, "description", URLEncoder.encode(form.getDescription(), "UTF-8"), ns);
                }

                if (form.getImage() != null) {
                    XmlParserUtils.printTag(serializer, "image", form.getImage(), ns);
                }

                // An items element is written for every form, and it is empty when the form has no
                // fields.
                serializer.startTag(ns, "items");

                for (FormField item : form.getFormFields()) {
                    serializeFormItem(serializer, item);
                }

                serializer.endTag(ns, "items");

                serializer.endTag(ns, "form");
            }

            serializer.endTag(ns, "forms");
            serializer.endDocument();
            // Flushes buffered serializer output so the byte stream holds the full document before
            // it is converted.
            serializer.flush();

            return retStream.toString("UTF-8");
        } catch (Exception e) {
            Log.e("FormXmlParser", "Error serializing form:", e);
        } finally {
            VtFileUtils.closeQuietly(retStream);
        }

        return null;
    }

    /**
     * Writes id only when positive and imageName only when non-null. Area and name go to printTag
     * whatever their value.
     */
    private void serializeFormItem(XmlSerializer serializer, FormField field) throws IOException {
        serializer.startTag(ns, getFormItemTypeName(field.getType()));

        if(field.getServerId() > 0) {
            XmlParserUtils.printTag(serializer,"id", String.valueOf(field.getServerId()), ns);
        }

        XmlParserUtils.printTag(serializer, "area", field.getGroup(), ns);
        XmlParserUtils.printTag(serializer, "name", field.getName(), ns);

        if (field.getImageName() != null) {
            XmlParserUtils.printTag(serializer, "imageName", field.getImageName(), ns);
        }

        serializer.endTag(ns, getFormItemTypeName(field.getType()));
    }

    /**
     * Returns the element name shared by readItems, readFormItem and serializeFormItem. A type
     * outside these four cases yields the empty string.
     */
    private String getFormItemTypeName(ItemType type) {
        String retString = "";

        switch (type) {
            case TRISTATE:
                retString = "triStateFormItem";
                break;
            case TEXT:
                retString = "textFormItem";
                break;
            case DECIMAL:
                retString = "decimalFormItem";
                break;
            case BOOLEAN:
                retString = "booleanFormItem";
                break;
        }

        return retString;
    }
}
