/*
 * Reads users from XML with a pull parser. readFeed walks the users root and passes each user
 * element to readUser. readUser fills a new User from the id, name, email, roles and
 * lastChangedDate tags and skips any others. readRoles gathers roleName texts from nested role
 * elements into a list that is added to the user. Writing is not supported.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;

import com.solnonia.vtlib.model.impl.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Deprecated
public class UserXmlParser extends AbstractXmlParser<User> {

    public UserXmlParser() {
        super(User.class);
    }

    @Override
    protected List<User> readFeed(XmlPullParser parser, Account account)
            throws IOException, XmlPullParserException {
        List<User> userList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "users");

        // Stops at the root's END_TAG because each user element, and any other child, is consumed
        // whole by readUser or skip.
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // Starts by looking for the entry tag
                if (parser.getName().equals("user")) {
                    userList.add(readUser(parser));
                } else {
                    XmlParserUtils.skip(parser);
                }
            }
        }

        // Returns an empty list when the root holds no user elements.
        return userList;
    }

    /**
     * Reads a single user element.
     */
    private User readUser(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "user");

        User user = new User();

        // Fields absent from the element keep whatever values a fresh User starts with.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();

                switch (name) {
                    case "id":
                        user.setServerId(XmlParserUtils.readLong(parser, name, ns));
                        break;
                    case "firstName":
                        user.setFirstName(XmlParserUtils.readString(parser, name, ns));
                        break;
                    case "lastName":
                        user.setLastName(XmlParserUtils.readString(parser, name, ns));
                        break;
                    case "email":
                        user.setEmail(XmlParserUtils.readString(parser, name, ns));
                        break;
                    case "roles":
                        user.addAllRole(readRoles(parser));
                        break;
                    case "lastChangedDate":
                        user.setLastChangedDate(XmlParserUtils.readDateTime(parser, name, ns));
                        break;
                    default:
                        XmlParserUtils.skip(parser);
                        break;
                }
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "user");
        return user;
    }

    private List<String> readRoles(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "roles");

        List<String> list = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            // Each role element is scanned up to its END_TAG, collecting every roleName text
            // inside; e.g. <role><roleName>A</roleName></role><role><roleName>B</roleName></role>
            // yields [A, B].
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("role")) {

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("roleName")) {
                        list.add(XmlParserUtils.readString(parser, "roleName", ns));
                    } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                        XmlParserUtils.skip(parser);
                    }
                }
            }
        }

        // Confirms the parser sits on the roles end tag, which the loop in readUser then moves
        // past.
        parser.require(XmlPullParser.END_TAG, ns, "roles");
        return list;
    }

    /**
     * Always returns null, so callers never get XML for users.
     */
    @Override
    public String serialize(List<User> list) {
        // NO-OP
        return null;
    }

}
