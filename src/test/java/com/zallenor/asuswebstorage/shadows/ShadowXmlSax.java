package com.zallenor.asuswebstorage.shadows;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Robolectric host: android.util.Xml.parse runs on the native Expat parser, which the JVM lacks; the same SAX
 * events come from the JDK's parser here.
 */
@Implements(android.util.Xml.class)
public class ShadowXmlSax {

	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
		parse(new InputSource(new StringReader(xml)), contentHandler);
	}

	@Implementation
	protected static void parse(Reader in, ContentHandler contentHandler) throws IOException, SAXException {
		parse(new InputSource(in), contentHandler);
	}

	@Implementation
	protected static void parse(InputStream in, android.util.Xml.Encoding encoding, ContentHandler contentHandler) throws IOException, SAXException {
		InputSource source = new InputSource(in);
		source.setEncoding(encoding.name().replace('_', '-'));
		parse(source, contentHandler);
	}

	private static void parse(InputSource source, ContentHandler contentHandler) throws SAXException {
		try {
			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setNamespaceAware(true);
			XMLReader reader = f.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			reader.parse(source);
		} catch (ParserConfigurationException | IOException e) {
			throw new SAXException(e);
		}
	}
}
