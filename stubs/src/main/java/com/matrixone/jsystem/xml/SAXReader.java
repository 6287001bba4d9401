/*
 * Stand-in for the platform's XML toolkit (com.matrixone.jsystem.xml): a namespace-aware SAX parser
 * that validates against the preloaded XML schemas, on the JDK's SAX and javax.xml.validation.
 */
package com.matrixone.jsystem.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SAXReader {
	private QName[] schemas = new QName[0];
	private ValidationType validationType = ValidationType.NONE;
	private ErrorHandler errorHandler;
	private ContentHandler contentHandler;

	/** Each name's local part is the location (path or URL) of a schema. */
	public void preloadSchemas(QName[] names) {
		schemas = names;
	}

	public void setValidationType(ValidationType type) {
		validationType = type;
	}

	public void setErrorHandler(ErrorHandler handler) {
		errorHandler = handler;
	}

	public void setContentHandler(ContentHandler handler) {
		contentHandler = handler;
	}

	public void parse(InputStream in) throws SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		if (validationType == ValidationType.XSD && schemas.length > 0) {
			Source[] sources = new Source[schemas.length];
			for (int i = 0; i < schemas.length; i++)
				sources[i] = new StreamSource(schemas[i].getLocalPart());
			factory.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(sources));
		}
		XMLReader reader;
		try {
			reader = factory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		if (errorHandler != null)
			reader.setErrorHandler(errorHandler);
		if (contentHandler != null)
			reader.setContentHandler(contentHandler);
		reader.parse(new InputSource(in));
	}
}
