/*
 * Part of the host's stand-in (Robolectric stands in for Android here): Robolectric runs
 * android.util.Xml.parse(String, ContentHandler) on Android's native Expat parser, which it does
 * not ship. This shadow hands the same call to the JDK's namespace-aware SAX parser instead.
 * robolectric.properties registers it.
 */
package mobile.host;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			reader.parse(new InputSource(new StringReader(xml)));
		} catch (IOException | ParserConfigurationException e) {
			// Android wraps an IOException in AssertionError; this stub uses RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
