/*
 * Runs a SAX parse of an in-memory XML string and sends every event to a supplied ContentHandler.
 * The caller builds the parser with a handler and the XML, then calls parse. The handler's
 * callbacks all run synchronously inside parse, and parse errors reach the caller as exceptions.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlParser {
    private static final String TAG = XmlParser.class.getSimpleName();

    private ContentHandler handler;
    private String xml;

    /**
     * The StringBuilder is turned into a String here, so edits made to the builder after
     * construction do not reach the parse.
     */
    public XmlParser(ContentHandler handler, StringBuilder xml) {
        this.handler = handler;
        this.xml = xml.toString();
    }

    /**
     * Builds a fresh factory and reader on each call, so parse can be called again on the same
     * instance and each call reparses the whole string.
     */
    public void parse() throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handler matches elements by local name, which only a namespace-aware parser reports.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        // Keep external entities out of the parsed document
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // the parser does not support these features
        }
        // The handler must be attached before parse, or no events reach it.
        reader.setContentHandler(handler);

        // A character stream is used so the string is read as text, with no byte decoding step.
        InputSource source = new InputSource();
        source.setCharacterStream(new StringReader(xml));

        reader.parse(source);
    }
}
