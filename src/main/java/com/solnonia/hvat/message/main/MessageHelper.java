/*
 * Static helpers that keep no state of their own; each call reads preferences or the contact table
 * fresh. sendMessage gathers the device number, the current time, the stored texts and the
 * formatted address and location, then passes the finished text to sendToContacts for delivery by
 * SMS. The formatters return placeholder text for null, so callers can pass values that are not
 * set yet. getValidationErrors lists what is still missing, and MessageActivity uses that list to
 * decide whether to open configuration first.
 */
package com.solnonia.hvat.message.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hvat.db.Database;
import com.solnonia.hvat.model.Contact;
import com.solnonia.vtlib.ResourceIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Builds and sends the alert text. Name and message are kept in the "com.solnonia.messageapp"
 * preferences.
 */
public class MessageHelper {
    private static void sendSms(String phoneNumber, String message) {

        // An empty or null number is skipped without error.
        if (!TextUtils.isEmpty(phoneNumber)) {
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits text longer than one SMS into parts, which are sent as one
            // multipart message with no sent or delivery callbacks.
            ArrayList<String> parts = smsManager.divideMessage(message);
            smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
        }
    }

    private static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Can return null when the device does not expose its number; sendMessage replaces null
        // with an empty string.
        return telephonyManager.getLine1Number();
    }

    public static String formatAddress(Address address) {
        String addressString;

        // A missing part is dropped together with its separator. Example: line "1 Main St",
        // locality "Town", admin area "State", no country and postal "12345" gives "1 Main St,
        // Town, \nState, 12345".
        if (address != null) {
            // FORMAT ADDRESS
            addressString = (address.getAddressLine(0) == null ? "" : address.getAddressLine(0))
                    + (address.getLocality() == null ? "" : ", " + address.getLocality() + ", ")
                    + "\n"
                    + (address.getAdminArea() == null ? "" : address.getAdminArea())
                    + (address.getCountryName() == null ? "" : ", " + address.getCountryName())
                    + (address.getPostalCode() == null ? "" : ", " + address.getPostalCode())
                    + "";

        } else {
            addressString = "<Unknown Address>";
        }

        return addressString;
    }

    /**
     * The geocoder's first address for the fix; null when it finds none or fails.
     */
    public static Address findAddress(Context context, Location location) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Asks for at most one result. The location must not be null, because only IOException
            // is caught here.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (IOException ex) {
            Log.e("MessageHelper", String.valueOf(ex.getLocalizedMessage()));
        }

        return null;
    }

    public static String formatLocation(Location location) {
        String locationString;

        if (location != null) {
            // FORMAT LONGITUDE AND LATITUDE
            locationString = " ("
                    + String.format("%6.3f", location.getLatitude())
                    + ","
                    + String.format("%6.3f", location.getLongitude())
                    + " )";
        } else {
            locationString = "<Unknown Latitude, Longitude>";
        }

        return locationString;
    }

    public static String getMessage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.solnonia.messageapp", Context.MODE_PRIVATE);
        // Falls back to a string resource when no message is stored.
        String myMessage = prefs.getString("myMessage", context.getResources().getString(ResourceIds.empty_string));

        return myMessage;
    }
    public static void setMessage(Context context, String myMessage) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("com.solnonia.messageapp", Context.MODE_PRIVATE).edit();
        prefs.putString("myMessage", myMessage);
        // commit writes to storage before it returns, unlike apply.
        prefs.commit();
    }

    public static String getName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.solnonia.messageapp", Context.MODE_PRIVATE);
        // The empty default counts as not configured in both getValidationErrors and sendMessage.
        String myName = prefs.getString("myName", "");

        return myName;
    }
    public static void setName(Context context, String myName) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("com.solnonia.messageapp", Context.MODE_PRIVATE).edit();
        prefs.putString("myName", myName);
        prefs.commit();
    }

    public static void sendToContacts(Context context, String message) {
        Database database = Database.getInstance(context);
        // The same text goes to every stored contact; a contact with an empty phone is skipped
        // inside sendSms.
        List<Contact> contacts = database.messageDao.findAll();

        String contactsString = "";
        for(Contact c : contacts) {
            sendSms(c.getPhone(), message);

            contactsString = c.getEmail() + ", " + contactsString;
        }
    }

    public static void sendMessage(Context context, Location location, Address address) {
        Database database = Database.getInstance(context);
        List<Contact> contacts = database.messageDao.findAll();

        String dateString = TimeUtil.formatSlashDateTime(DateTime.now());
        String phoneNumber = getPhoneNumber(context);

        // Replaced so the text shows an empty phone line rather than "null".
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        String message = getMessage(context);
        String name = getName(context);
        String addrString = formatAddress(address);
        String loc = formatLocation(location);

        String mapURLString;
        // With a fix, the link uses the raw, unrounded coordinates, not the three-decimal text
        // from formatLocation.
        if (location != null) {
            String lat = String.valueOf(location.getLatitude());
            String lon = String.valueOf(location.getLongitude());
            mapURLString = "(Click the link below to view map location : " + Uri.parse("http://maps.google.com/maps?q=" + lat + "," + lon).toString() + " )";
        } else {
            mapURLString = "(Map location not available)";
        }

        // Requires a name, a message and at least one contact at send time; otherwise nothing is
        // sent and a toast asks for setup.
        if ((!"".equals(message)) && (!"".equals(name)) && contacts.size() > 0) {
            String smsMessage = name
                    + " pushed the message button at: "
                    + dateString
                    + "\n"
                    + "\n"
                    + "Phone:  "
                    + phoneNumber
                    + "\n"
                    + "\n"
                    + "Message:  "
                    + message
                    + "\n"
                    + "\n"
                    + addrString
                    + "\n"
                    + "\n"
                    + "Location: "
                    + loc
                    + ""
                    + "\n"
                    + "\n"
                    + mapURLString;


            // Send SMS
            Toast.makeText(context, "Sending SMS: " + smsMessage, Toast.LENGTH_LONG).show();

            // The toast above shows the full text just before it goes to every contact.
            sendToContacts(context, smsMessage);
        } else {
            Toast.makeText(context, "You must configure the App first.", Toast.LENGTH_LONG).show();
        }
    }

    public static Collection<String> getValidationErrors(Context context) {
        Collection<String> errors = new ArrayList<>();

        // Each missing item adds one error, so a fresh install yields three messages and a fully
        // set-up app an empty collection.
        if (TextUtils.isEmpty(getName(context)))
            errors.add("Enter a name.");

        if (TextUtils.isEmpty(getMessage(context)))
            errors.add("Enter a message.");

        Database database = Database.getInstance(context);
        // One contact is enough to prove the table is not empty, so only the last one is fetched
        // rather than the whole list.
        Contact someContact = database.messageDao.findLast();
        if (someContact == null)
            errors.add("Enter at least one contact.");


        return errors;
    }
}
