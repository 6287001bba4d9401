/*
 * Reads a pull-source XML description through SAX and fills in a MonitoringPullSource and the
 * Option that describes it. startElement maps each element name to a public no-argument parse
 * method found by reflection, which reads that element's attributes; text is gathered by
 * characters and applied in endElement according to the element last started. A flag set by an
 * implementation element matching the current platform routes the following class or dll text into
 * the source. doFinal or injectDefault finally stores the source and its option in the map shared
 * with the caller.
 */
package com.lanvebex.infra.monitoring.agent;

import com.lanvebex.infra.monitoring.util.EmptyContentHandler;

import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class MonitoringPullSourceContentHandler extends EmptyContentHandler {
	private static final Logger _logger = LoggerFactory.getLogger(MonitoringPullSourceContentHandler.class);
	final MonitoringPullSource source;
	/**
	 * Map held by the caller; doFinal and injectDefault add this source's entry.
	 */
	final Map<MonitoringPullSource, Option> options;
	private Option option;
	/**
	 * Name of the XML configuration, used by injectDefault to derive a default probe name.
	 */
	String xmlConfName;
	protected class ParsingAttributes {
		final Attributes parent;
		public ParsingAttributes(Attributes p) {
			parent = p;
		}
		/**
		 * A missing attribute reads as 0; malformed text throws.
		 */
		public int getIntValue(String name) throws NumberFormatException {
			String val = parent.getValue(name);
			return val == null ? 0 : Integer.parseInt(val);
		}
		/**
		 * A missing attribute reads as true, so absent optional, multiple, needs_key_store or
		 * add_to_config attributes count as set.
		 */
		public boolean getBooleanValue(String name) {
			String val = parent.getValue(name);
			return val == null ? true : Boolean.parseBoolean(val);
		}
		public String getValue(String name) {
			return parent.getValue(name);
		}
	}
	public MonitoringPullSourceContentHandler(MonitoringPullSource source,
			String prb, Map<MonitoringPullSource, Option> options) {
		this.source = source;
		this.options = options;
		xmlConfName = prb;
		// Filled in piece by piece by the parse methods and endElement.
		option = new Option(null, null, null);
	}
	public void parseDescription() {

	}
	public void parseShortDescription() {

	}
	public void parseDefaultValue() {
	}
	public void parseClass() {
	}
	/**
	 * True from a matching implementation element until the class text (type java) or dll text
	 * (type dotnet) has been read.
	 */
	private boolean toParseImpl = false;
	public void parseImplementation() throws SAXException {
		// An element without os applies to every platform; otherwise os must equal getPlatformName
		// ignoring case, and other implementations are ignored.
		String os = attributes.getValue("os");
		if (os == null) {
			os = "all";
		}
		String type = attributes.getValue("type");
		if ("all".equalsIgnoreCase(os)) {
			_logger.debug("Parsing OS:{} Type: {}", os, type);
			source.setImplementationType(type);
			toParseImpl = true;
		} else if (this.getPlatformName().equalsIgnoreCase(os)) {
			_logger.debug("Parsing OS:{} Type: {}", os, type);
			source.setImplementationType(type);
			toParseImpl = true;
		}
	}
	public void parsePeriod() {
		try {
			// Absent parts count as 0; if any part is malformed the period is left unchanged.
			source.setPeriod(attributes.getIntValue("minutes"),
					attributes.getIntValue("seconds"),
					attributes.getIntValue("milliseconds"));
		} catch (NumberFormatException e) {
			MonitoringPullSourceContentHandler._logger.error(
					"failed to parse probe's period !!", e);
		}
	}
	public void parseProbe() {
		// Without unplug the source is unplugged, the same result getBooleanValue gives for a
		// missing attribute.
		if (attributes.getValue("unplug") == null) {
			source.setUnplug(true);
		} else {
			source.setUnplug(attributes.getBooleanValue("unplug"));
		}
		source.needsKeyStore(attributes.getBooleanValue("needs_key_store"));
		source.setAddToConfig(attributes.getBooleanValue("add_to_config"));
		source.setName(attributes.getValue("name"));
	}
	public void parseOption() {
		source.setPullSourceName(attributes.getValue("name"));
		option.setName(attributes.getValue("name"));
		option.setShortName(attributes.getValue("shortname"));
	}
	public void parseParameter() {
		// The new parameter stays current until its end tag, so description and default_value text
		// inside it goes to the parameter.
		parameter = new Parameter(attributes.getValue("name"), null);
		if (attributes.getBooleanValue("multiple"))
			parameter.setMultiple();
		if (attributes.getBooleanValue("optional"))
			parameter.setOptional();
		option.addParameter(parameter);
	}
	public void parseParamDescription() {
	}
	public void parseprobeDescription() {
	}
	public void parseParameters() {
	}
	public void parseName() {
	}
	public void parseDll() {
	}
	/**
	 * Per-element state: reset in startElement; localName and attributes are cleared in
	 * endElement.
	 */
	StringBuffer content = null;
	String localName = null;
	ParsingAttributes attributes = null;
	Parameter parameter = null;

	public void startElement(String uri, String localName, String nsName,
			Attributes rattributes) throws SAXException {
		this.localName = localName;
		content = new StringBuffer();
		attributes = new ParsingAttributes(rattributes);
		final String methodName = "parse"
				+ removeUnderscoresAndCapitalize(localName);
		// Elements without a matching public method are only logged at debug level; exceptions
		// from the method are logged and parsing continues.
		try {
			Method startMethod = getClass().getMethod(methodName);
			startMethod.invoke(this);

		} catch (NoSuchMethodException e) {
			_logger.debug("MonitoringPullSourceFactory: no method called "
					+ methodName + " found");
		} catch (Exception e) {
			_logger.error("invocation of {} failed", methodName, e);
		}
	}
	public void endElement(String uri, String localName, String nsName) {
		// this.localName is the element last started and is nulled below, so a parent's end tag
		// after a child's takes none of these branches; content holds only the text since that
		// start.
		String ret = content.toString().trim();
		// While an implementation is pending, description and name text is not applied.
		if (toParseImpl) {
			if ("class".equals(this.localName)) {
				source.setImplementationClass(ret);
				if (source.getImplementationType().equals("java")) {
					toParseImpl = false;
				}
			}
			if ("dll".equals(this.localName)) {
				source.setImplementationExe(ret);
				if (source.getImplementationType().equals("dotnet")) {
					toParseImpl = false;
				}
			}

		} else if ("description".equals(this.localName)) {
			if (parameter != null)
				parameter.help = ret;
			else
				option.help = ret;
		} else if ("name".equals(this.localName)) {
			source.setName(ret);
			source.setPullSourceName(ret);
			option.setName(ret);
		} else if ("probe-description".equals(this.localName)) {
			option.help = ret;
		} else if ("param-description".equals(this.localName)) {
			if (parameter != null)
				parameter.help = ret;
		} else if ("default_value".equals(this.localName)) {
			if (parameter != null)
				parameter.setDefaultValue(ret);
		}
		this.localName = null;
		attributes = null;
		// Uses the argument, not the cleared field, so the current parameter ends with its own
		// element.
		if (localName.equals("parameter"))
			parameter = null;
	}
	public void characters(char[] buf, int offset, int len) {
		String ret = new String(buf, offset, len);
		content.append(ret);
	}
	public void doFinal() {
		options.put(source, option);
	}
	public void injectDefault() {
		// Drops the last four characters, for example "cpu.xml" becomes "cpu".
		String pname = xmlConfName.trim().substring(0,
				(xmlConfName.length() - 4));
		source.setName(pname);
		source.setPullSourceName(pname);
		option.setName(pname);
		options.put(source, option);
		_logger.debug("Default Probe Name injected: {}", pname);
	}
	public String getPlatformName() {
		String osName = System.getProperty("os.name");
		// Any platform whose os.name does not start with "Windows" is reported as linux.
		if (osName.startsWith("Windows"))
			return "windows";
		return "linux";
	}
}
