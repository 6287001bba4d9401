/*
 * Stand-in for the platform's XML toolkit (com.matrixone.jsystem.xml.impl): the factory that the
 * project names by class. The writer writes through to its stream at every call; the reader is StAX.
 */
package com.matrixone.jsystem.xml.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.xml.sax.InputSource;

import com.matrixone.jsystem.xml.ConfigurationException;
import com.matrixone.jsystem.xml.Factory;
import com.matrixone.jsystem.xml.IOutputSource;
import com.matrixone.jsystem.xml.IReader;
import com.matrixone.jsystem.xml.IWriter;
import com.matrixone.jsystem.xml.NotWellFormedException;
import com.matrixone.jsystem.xml.ReaderException;

public class FactoryImpl extends Factory {

	@Override
	public IOutputSource createOutputSource(OutputStream out) {
		return () -> out;
	}

	@Override
	public IWriter createWriter(IOutputSource output, Map<String, ?> properties) throws ConfigurationException {
		Object encoding = properties.get("CATEncoding");
		Object indentation = properties.get("CATIndentation");
		Object indentationCharacter = properties.get("CATIndentationCharacter");
		try {
			return new XmlWriter(new OutputStreamWriter(output.getOutputStream(), encoding == null ? "UTF-8" : encoding.toString()),
					encoding == null ? "UTF-8" : encoding.toString(),
					indentation == null ? 0 : ((Number) indentation).intValue(),
					indentationCharacter == null ? ' ' : (Character) indentationCharacter);
		} catch (IOException | ClassCastException e) {
			throw new ConfigurationException("bad writer properties " + properties, e);
		}
	}

	@Override
	public IReader createReader(InputSource input, Map<String, ?> properties) throws ConfigurationException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_COALESCING, true);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try {
			XMLStreamReader reader = input.getCharacterStream() != null
					? factory.createXMLStreamReader(input.getCharacterStream())
					: factory.createXMLStreamReader(input.getByteStream());
			return new XmlReader(reader);
		} catch (XMLStreamException e) {
			throw new ConfigurationException("cannot read XML", e);
		}
	}

	static class XmlWriter implements IWriter {
		private final Writer out;
		private final String encoding;
		private final String indent;
		private final Deque<String> open = new ArrayDeque<>();
		private boolean startTagOpen;
		private boolean lastWasText;
		private boolean empty = true;

		XmlWriter(Writer out, String encoding, int indentation, char indentationCharacter) {
			this.out = out;
			this.encoding = encoding;
			this.indent = String.valueOf(indentationCharacter).repeat(indentation);
		}

		private void newLine(int depth) throws IOException {
			if (!indent.isEmpty() && !empty) {
				out.write('\n');
				out.write(indent.repeat(depth));
			}
		}

		private void closeStartTag() throws IOException {
			if (startTagOpen) {
				out.write('>');
				startTagOpen = false;
			}
		}

		public void writeStartDocument(boolean standalone) throws NotWellFormedException, IOException {
			if (!empty)
				throw new NotWellFormedException("document already started");
			out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"" + (standalone ? " standalone=\"yes\"" : "") + "?>");
			empty = false;
			out.flush();
		}

		public void writeStartElement(String name) throws NotWellFormedException, IOException {
			closeStartTag();
			newLine(open.size());
			out.write('<');
			out.write(name);
			open.push(name);
			startTagOpen = true;
			lastWasText = false;
			empty = false;
			out.flush();
		}

		public void writeAttribute(String name, String value) throws NotWellFormedException, IOException {
			if (!startTagOpen)
				throw new NotWellFormedException("attribute " + name + " outside a start tag");
			out.write(' ' + name + "=\"" + escape(value, true) + '"');
			out.flush();
		}

		public void writeCharacters(String text) throws NotWellFormedException, IOException {
			if (open.isEmpty())
				throw new NotWellFormedException("text outside an element");
			closeStartTag();
			out.write(escape(text, false));
			lastWasText = true;
			out.flush();
		}

		public void writeEndElement() throws NotWellFormedException, IOException {
			if (open.isEmpty())
				throw new NotWellFormedException("no element to end");
			String name = open.pop();
			if (startTagOpen) {
				out.write("/>");
				startTagOpen = false;
			} else {
				if (!lastWasText)
					newLine(open.size());
				out.write("</" + name + '>');
			}
			lastWasText = false;
			out.flush();
		}

		public void writeEndDocument() throws NotWellFormedException, IOException {
			while (!open.isEmpty())
				writeEndElement();
			out.write('\n');
			out.flush();
		}

		static String escape(String s, boolean attribute) {
			StringBuilder b = new StringBuilder(s.length());
			for (char c : s.toCharArray()) {
				switch (c) {
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '&': b.append("&amp;"); break;
				case '"': b.append(attribute ? "&quot;" : "\""); break;
				default: b.append(c);
				}
			}
			return b.toString();
		}
	}

	static class XmlReader implements IReader {
		private final XMLStreamReader reader;

		XmlReader(XMLStreamReader reader) {
			this.reader = reader;
		}

		public int next() throws ReaderException {
			try {
				while (reader.hasNext()) {
					switch (reader.next()) {
					case XMLStreamConstants.START_ELEMENT: return START_TAG;
					case XMLStreamConstants.END_ELEMENT: return END_TAG;
					case XMLStreamConstants.CHARACTERS:
					case XMLStreamConstants.CDATA:
					case XMLStreamConstants.SPACE: return TEXT;
					case XMLStreamConstants.END_DOCUMENT: return END_DOCUMENT;
					default:
					}
				}
				return END_DOCUMENT;
			} catch (XMLStreamException e) {
				throw new ReaderException(e.getMessage(), e);
			}
		}

		public String getName() {
			String prefix = reader.getPrefix();
			return prefix == null || prefix.isEmpty() ? reader.getLocalName() : prefix + ':' + reader.getLocalName();
		}

		public String getLocalName() {
			return reader.getLocalName();
		}

		public String getText() {
			return reader.getText();
		}

		public int getLine() {
			return reader.getLocation().getLineNumber();
		}

		public int getAttributeCount() {
			return reader.getAttributeCount();
		}

		public String getAttributeValue(int index) {
			return reader.getAttributeValue(index);
		}
	}
}
