/*
 * Pulls Wod entries out of an XML stream with a pull parser. parse fills the list field, and
 * getList returns that same list, so parse must run first. Each later call appends to what is
 * already there.
 */
package com.weldanor.turnosdroid.MyFit;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the exercises of raw/myfit: one wod element each, with id, name and type attributes.
 */
public class MyFitParser {

    private final List<Wod> list = new ArrayList<>();

    public void parse(InputStream is) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            // Walks events up to END_DOCUMENT and acts only on start tags named wod. Each one adds
            // a Wod with empty detalle, score and unit. An attribute that is missing comes back as
            // null.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "wod".equals(parser.getName())) {
                    list.add(new Wod(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "name"),
                            "", "", parser.getAttributeValue(null, "type"), ""));
                }
            }
            is.close();
        } catch (XmlPullParserException | IOException e) {
            // On a malformed document or a read error, the trace is printed and parse returns. Any
            // wods added before the failure stay in the list.
            e.printStackTrace();
        }
    }

    /**
     * Hands out the live list rather than a copy, so a caller that changes it changes the parser's
     * list.
     */
    public List<Wod> getList() {
        return list;
    }
}
