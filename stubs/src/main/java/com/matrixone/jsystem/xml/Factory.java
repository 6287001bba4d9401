/*
 * Stand-in for the platform's XML toolkit (com.matrixone.jsystem.xml), which no registry serves.
 * Only the members this project calls; the work is done by the JDK's StAX, SAX and validation.
 */
package com.matrixone.jsystem.xml;

import java.io.OutputStream;
import java.util.Map;

import org.xml.sax.InputSource;

public abstract class Factory {

	/** Loads the factory implementation named by className. */
	public static Factory createInstance(String className) throws ConfigurationException {
		try {
			return (Factory) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new ConfigurationException("cannot create XML factory " + className, e);
		}
	}

	public abstract IOutputSource createOutputSource(OutputStream out);

	/** Properties: CATEncoding (default UTF-8), CATIndentation (default 0), CATIndentationCharacter (default ' '). */
	public abstract IWriter createWriter(IOutputSource output, Map<String, ?> properties) throws ConfigurationException;

	public abstract IReader createReader(InputSource input, Map<String, ?> properties) throws ConfigurationException;
}
