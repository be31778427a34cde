/*
 * Keeps the saved places in an XML file. saveAddresFile rewrites the whole file from a
 * SerializableAddressList. readFileFromDataFolder scans for location elements and turns each one's
 * attributes back into a SerializableAddress. Numbers and booleans travel as their String.valueOf
 * text and are parsed back, with 0 or false when an attribute is missing. Null strings are not
 * written and read back as null. Errors are printed and swallowed.
 */
package com.fenladex.yian.weatheritsupportlibarary;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the saved places to an XML file and reads them back.
 * One <location> element per place, every field as an attribute (null fields are left out).
 */
public class FileInitializer {

    private static final String ENCODING = "UTF-8";
    private static final String ROOT_TAG = "locations";
    private static final String LOCATION_TAG = "location";

    //Write the whole list to the file, replacing what was there
    public static void saveAddresFile(SerializableAddressList addressList, File file) {
        // FileOutputStream truncates the file, so a save always replaces the whole list.
        // try-with-resources closes the stream even when writing fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            XmlSerializer serializer = Xml.newSerializer();
            // The same encoding is given to setOutput and startDocument, so the declared encoding
            // matches the bytes written.
            serializer.setOutput(out, ENCODING);
            serializer.startDocument(ENCODING, true);
            serializer.startTag(null, ROOT_TAG);
            for (SerializableAddress address : addressList.entries) {
                serializer.startTag(null, LOCATION_TAG);
                attribute(serializer, "adminArea", address.getmAdminArea());
                attribute(serializer, "countryCode", address.getmCountryCode());
                attribute(serializer, "featureName", address.getmFeatureName());
                // String.valueOf gives true or false, which Boolean.parseBoolean reads back.
                attribute(serializer, "hasLatitude", String.valueOf(address.getmHasLatitude()));
                attribute(serializer, "hasLongitude", String.valueOf(address.getmHasLongitude()));
                // A double's String.valueOf text parses back to the same value, so coordinates
                // such as -23.5505199 round-trip exactly.
                attribute(serializer, "latitude", String.valueOf(address.getmLatitude()));
                attribute(serializer, "locale", address.getmLocale());
                attribute(serializer, "locality", address.getmLocality());
                attribute(serializer, "longitude", String.valueOf(address.getmLongitude()));
                attribute(serializer, "maxAddressLineIndex",
                        String.valueOf(address.getmMaxAddressLineIndex()));
                serializer.endTag(null, LOCATION_TAG);
            }
            serializer.endTag(null, ROOT_TAG);
            serializer.endDocument();
            // flush pushes the serializer's buffered output into the stream before
            // try-with-resources closes it.
            serializer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Read the list from the file; an empty list when the file does not exist yet
    public static SerializableAddressList readFileFromDataFolder(String path) {
        SerializableAddressList addressList = new SerializableAddressList();
        File file = new File(path);
        // A missing file gives an empty list without touching the parser.
        if (!file.exists()) {
            return addressList;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, ENCODING);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only location start tags create entries; the root and any other element are
                // skipped.
                if (eventType == XmlPullParser.START_TAG && LOCATION_TAG.equals(parser.getName())) {
                    // readAddress only reads attributes and does not move the parser, so next()
                    // continues from this element.
                    addressList.entries.add(readAddress(parser));
                }
                eventType = parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            // A malformed file stops the loop. Entries read before the error are still returned.
            e.printStackTrace();
        }
        return addressList;
    }

    //Build one address from the attributes of the current <location> element
    private static SerializableAddress readAddress(XmlPullParser parser) {
        SerializableAddress address = new SerializableAddress();
        address.setmAdminArea(parser.getAttributeValue(null, "adminArea"));
        address.setmCountryCode(parser.getAttributeValue(null, "countryCode"));
        address.setmFeatureName(parser.getAttributeValue(null, "featureName"));
        // Boolean.parseBoolean gives false for a missing attribute.
        address.setmHasLatitude(Boolean.parseBoolean(parser.getAttributeValue(null, "hasLatitude")));
        address.setmHasLongitude(Boolean.parseBoolean(parser.getAttributeValue(null, "hasLongitude")));
        address.setmLatitude(parseDouble(parser.getAttributeValue(null, "latitude")));
        address.setmLocale(parser.getAttributeValue(null, "locale"));
        address.setmLocality(parser.getAttributeValue(null, "locality"));
        address.setmLongitude(parseDouble(parser.getAttributeValue(null, "longitude")));
        String maxIndex = parser.getAttributeValue(null, "maxAddressLineIndex");
        // A missing index becomes 0, just as parseDouble turns missing coordinates into 0.
        address.setmMaxAddressLineIndex(maxIndex == null ? 0 : Integer.parseInt(maxIndex));
        return address;
    }

    private static double parseDouble(String value) {
        return value == null ? 0 : Double.parseDouble(value);
    }

    //The serializer takes no null values, so null fields are not written
    private static void attribute(XmlSerializer serializer, String name, String value)
            throws IOException {
        if (value != null) {
            // The serializer escapes characters such as & and quotes in attribute values, so a
            // value like SP & "state" reads back unchanged.
            serializer.attribute(null, name, value);
        }
    }
}
