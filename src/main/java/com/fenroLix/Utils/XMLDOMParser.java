/*
 * Builds a DOM Document from a reply stream, turning parser setup and syntax failures into
 * IOException, and reads single values out of its elements.
 */
package com.fenroLix.Utils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DOM reading of the list replies. A reply that is not XML surfaces as the IOException callers
 * already catch.
 */
public class XMLDOMParser {

	public Document getDocument(InputStream inputStream) throws IOException {
		try {
			// Creates a new factory and builder, with default settings, on every call.
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return db.parse(inputStream);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Text of the first element called name under item, or "" when there is none.
	 */
	public String getValue(Element item, String name) {
		// getElementsByTagName searches every descendant in document order, so a nested element of
		// the same name counts if it comes first.
		NodeList nodes = item.getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return "";
		}
		// Whitespace around the text is trimmed, so an element holding " 5 " yields "5".
		return nodes.item(0).getTextContent().trim();
	}
}
