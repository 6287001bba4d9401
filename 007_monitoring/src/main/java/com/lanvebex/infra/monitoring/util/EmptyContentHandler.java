/*
 * Implements every SAX ContentHandler callback as a no-op, so a subclass overrides only the events
 * it needs. It also offers helpers that turn dash- or underscore-separated names into capitalized
 * concatenations.
 */
package com.lanvebex.infra.monitoring.util;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * ContentHandler doing nothing, to be subclassed for XML loading
 */
public class EmptyContentHandler implements ContentHandler {

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
	}

	public void characters(char[] ch, int start, int length) {
    }

	public void endDocument() {
    }

	public void endElement(String uri, String localName, String qName) {
    }

	public void endPrefixMapping(String prefix) {
    }

	public void ignorableWhitespace(char[] ch, int start, int length) {
    }

	public void processingInstruction(String target, String data) {
    }

	public void setDocumentLocator(Locator locator) {
    }

	public void skippedEntity(String name) {
    }

	public void startDocument() {
    }

	public void startPrefixMapping(String prefix, String uri) {
    }

	/**
	 * Capitalize the str string
	 * 
	 * @param str : string to capitalize
	 * @return capitalized string
	 */
	protected String capitalize(final String str) {
		// A null or empty string is returned unchanged, because substring(0, 1) would throw on an
		// empty string.
		if ((str == null) || (str.equals("")))
			return str;
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	/**
	 * Split on _ and -
	 * 
	 * @param _ip_input
	 * @return Capitalize(input1)Capitalize(input2)...
	 */
	protected String removeUnderscoresAndCapitalize(String _ip_input) {
		String _lo_return = "";
		// For example, "max_heap-size" gives "MaxHeapSize". Empty parts from "a__b" capitalize to
		// "", giving "AB". The input must not be null.
		for (String __lo_subpart : _ip_input.split("[_-]"))
			_lo_return += capitalize(__lo_subpart);
		return _lo_return;
	}
}
