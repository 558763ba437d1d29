/*
 * Collects the text of XML elements into a caller-supplied map, keyed by the name attribute of
 * elements whose local name is text. A SAX parser drives it: startElement picks the key and clears
 * the buffer, characters appends to it, and endElement stores the pair.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.xml;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class StringMapHandler extends DefaultHandler {
    /**
     * True only between an element's start and its end, so whitespace outside elements is never
     * buffered.
     */
    private boolean inText;

    private String key;
    private String text;

    private Map values;

    public StringMapHandler(Map values) {
        this.values = values;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (inText) {
            // SAX may split one text run across several calls, so the chunks are joined.
            text += new String(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Runs on every closing tag, not just text elements, and stores the current text under the
        // most recent name seen.
        values.put(key, text);
        inText = false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        inText = true;
        text = "";

        if (localName.equals("text")) {
            key = attributes.getValue("name");
        }
    }

}
