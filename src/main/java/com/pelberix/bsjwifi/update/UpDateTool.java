/*
 * Walks the XML and, for every start tag that has a locale attribute, stores its trimmed text
 * under that locale. A later element with the same locale replaces the earlier one. A parse or
 * read error is printed and the entries read so far are returned. The stream is closed here only
 * when parsing finishes without error.
 */
package com.pelberix.bsjwifi.update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads a version description file: each <desc locale="en_US">text</desc> element gives one message,
 * keyed by its locale ("<language>_<COUNTRY>").
 */
public class UpDateTool {
    public static HashMap<String, String> parse(InputStream in) throws FileNotFoundException {
        HashMap<String, String> map = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                String locale = ev == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "locale") : null;
                if (locale != null) {
                    // nextText expects text only inside the element; a nested tag throws and ends
                    // the parse with the map as it stands.
                    map.put(locale, parser.nextText().trim());
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
