/*
 * Reads option values from an XML document through an IReader event stream. Elements at depth 0
 * name an option, elements at depth 1 carry its value in attributes, and deeper elements are
 * ignored. The descriptor and destination fields carry the current option between these events.
 * Every parse ends through endParsing, which drops the reader, so a reader is read at most once.
 */
package com.lanvebex.infra.optionparsing;

import com.matrixone.jsystem.xml.ConfigurationException;
import com.matrixone.jsystem.xml.Factory;
import com.matrixone.jsystem.xml.IReader;
import com.matrixone.jsystem.xml.ReaderException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.InputSource;

public class XMLOptionParser extends OptionParser {

	IReader reader;
	OptionDescriptor descriptor;
	int depth;
	Object destination[];
	
	public XMLOptionParser(OptionParser op) {
		super(op);
		reader = null;
	}

	public void setInput(Object value) {
		reader = (IReader) value;
	}

	public void setInput(String xmlfile) {
		Factory factory;
		try {
			// A configuration error or a missing file is printed and leaves the reader null, so
			// the next parse returns false.
			factory = Factory.createInstance( "com.matrixone.jsystem.xml.impl.FactoryImpl" );
			if ( factory != null )
			{
			    Map map = new HashMap();
			    reader = factory.createReader( new InputSource( new FileReader(xmlfile) ), map );
			    return;
			}
		} catch (ConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		reader = null;
	}
	
	public void setOutput(Object value) {
	}

	protected void printOptions(boolean isFullHelp) {
	}

	protected void printExamples() {
	}

	protected void printUsage(boolean isFullHelp) {
	}

	protected void printArguments() {
	}

	public void printVersion() {
	}

	public boolean parseStartElement() throws ReaderException {
		if (depth == 0) {
			descriptor = getOptionDescriptor(reader.getLocalName());
			if (descriptor == null)
				return false;
			if (descriptor.action == Action.STORE) {
				if (descriptor.parametersNumber.intValue() > 1) 
					destination = (Object[]) options.get(descriptor.destination);
				else
					destination = null;
			}
			else {
				// A flag option is stored at once: true for STORE_TRUE, and false for any other
				// non-STORE action.
				options.put(descriptor.destination, descriptor.action == Action.STORE_TRUE);
			}
		}
		else if (depth == 1) {
			if (descriptor.action != Action.STORE) 
				return false;
			// A single value comes from the first attribute, while a multi-value option copies
			// attribute i into slot i of its stored array.
			if (destination == null) {
				options.put(descriptor.destination, reader.getAttributeValue(0));
			}
			else {
				for (int i = 0; i < reader.getAttributeCount(); i++) 
					destination[i] = reader.getAttributeValue(i);
			}
		}
		return true;
	}
	
	public boolean parseArguments() {
		depth = 0;
		descriptor = null;
		if (reader == null)
			return false;

		int next;							
		try {
			// Event types returned by IReader.next()
			while ((next = reader.next()) != IReader.END_DOCUMENT) {
				switch (next) {
				case IReader.START_TAG:
					if (!parseStartElement())
						return endParsing(false);
					depth++;
					break;
				case IReader.END_TAG:
					// An end tag that closes more elements than were opened ends the parse with
					// success.
					if (--depth < 0) 
						return endParsing(true);
				}
			}
		} catch (ReaderException | CastException e) {
			e.printStackTrace();
			return endParsing(false);
		}	
		return endParsing(true);
	}
	
	protected boolean endParsing(boolean result) {
		reader = null;
		return result;
	}
}
