/*
 * Writes each valid monitoring event as one CommonBaseEvent XML element to the file named by
 * Config, using an IWriter layered on a buffered file stream. save validates the event and opens
 * the writer lazily in append mode. It then truncates the file once it has grown past the
 * configured size, maps severity and source fields to CBE values, and writes and flushes. writer
 * and bos are shared state: configureWriter creates them together and closeStream releases the
 * stream. stopNow also clears writer, so the next save reopens the file.
 */
package com.lanvebex.infra.monitoring.persistency.cbe;

import com.lanvebex.infra.monitoring.agent.Config;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.Severity;
import com.lanvebex.infra.monitoring.model.Source;
import com.lanvebex.infra.monitoring.persistency.SerializerBase;
import com.lanvebex.infra.monitoring.probe.Failure;
import com.matrixone.jsystem.xml.Factory;
import com.matrixone.jsystem.xml.IOutputSource;
import com.matrixone.jsystem.xml.IWriter;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of Common Base Event standard.
 * In particular, this class is responsible to persist events according to the CBE XML Schema rules.
 *
 */
public final class CBESerializer extends SerializerBase {
	
	private static final Logger _log = LoggerFactory.getLogger(CBESerializer.class);
	
	/**
	 * Both fields are replaced together by configureWriter. writer writes into bos, so closing bos
	 * ends output to the current file.
	 */
	private IWriter writer;
	private BufferedOutputStream bos;
	
	/**
	 * With append true, the existing file content is kept; with false, the file starts empty,
	 * which save uses when renewing. A missing output file raises INVALID_CONFIGURATION, and any
	 * other error is rethrown as a SERIALIZATION_ERROR Failure.
	 */
	private void configureWriter(boolean append){
		Config config = Config.getInstance();
		
		if (config.getOutputFile() == null) {
			throw new Failure("Failed to configure Common Base Event log, output file is null", Failure.INVALID_CONFIGURATION);
		}
		
		try {
			Factory factory = Factory.createInstance("com.matrixone.jsystem.xml.impl.FactoryImpl");
			
			FileOutputStream out = new FileOutputStream(config.getOutputFile(), append);
			bos = new BufferedOutputStream(out);
			
			IOutputSource source = factory.createOutputSource(bos);
			Map<String, Object> p = new HashMap<String, Object>();
			
			p.put("CATEncoding", "UTF-8");
			p.put("CATIndentationCharacter", ' ');
			p.put("CATIndentation", 2);
			
			writer = factory.createWriter(source, p);
		} catch (Throwable e) {
			throw new Failure("Failed to configure CBE log", Failure.SERIALIZATION_ERROR, e);
		}

	}
	
	/**
	 * Closes only the buffered stream and leaves writer set. That is why save calls
	 * configureWriter immediately afterwards when renewing.
	 */
	public void closeStream(){
		try {
			bos.close();
			
		} catch (Exception e) {
			throw new Failure("Failed to close CBE log stream", Failure.SERIALIZATION_ERROR, e);
		}
	}
	
	/**
	 * Formats the date with the pattern yyyy-MM-dd'T'HH:mm:ss in the default time zone, with no
	 * fractional seconds or offset. A null date gives null, which is later written as an empty
	 * attribute.
	 */
	private static String convertToCanonicalXML(Date date) {
		String result = null;
		
		if (date != null) {
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			result = formater.format(date);
		}
		
		return result;
	}
	
	/**
	 * A string longer than maxlen keeps its first maxlen-4 characters plus "...", giving maxlen-1
	 * characters in all. For example, with maxlen 54, a 60-character name becomes 50 characters
	 * plus the dots, 53 in total.
	 */
	private static String ensureStringLength(String str, int maxlen) {
		if (str == null) {
			return null;
		}
		if(str.length() > maxlen){
			str = str.substring(0, maxlen - 4) + "...";
		}
		
		return str;
	}

	/**
	 * De-contextualized representation of events according to Common Base Event standard.
	 * 
	 * CBE are appended to the configured output file; the file content is renewed
	 * once it exceeds the configured max size (in megabytes).
	 */
	@Override
	public synchronized void save(Event event) {
		// Events rejected by the inherited validate (null, no severity, or an inactive severity)
		// are dropped before any file access.
		if(!validate(event)){
			return;
		}
		
		// On the first save, or the first after stopNow, the file is opened in append mode so
		// earlier events remain.
		if(writer == null){
			configureWriter(true);
		}
		
		
		_log.debug("Create new entry in Common Base Event log for event: {}", event.toString());
		
		Config config = Config.getInstance();
		// A max size of -1 turns the check off; otherwise the size is in megabytes, so 5 means
		// 5242880 bytes. The size is measured before this event is written. Renewal closes the
		// stream and reopens the file truncated.
		if(config.getOutputFileMaxSize() != -1 && config.getOutputFile().length() > (config.getOutputFileMaxSize() * 1024 * 1024L)){
			_log.warn("Output file size reached max size limit (current size: "+ config.getOutputFile().length() +" bytes, max size: "+(config.getOutputFileMaxSize() * 1024 * 1024L)+" bytes)");
			_log.debug("Renewing output file content");
			closeStream();
			configureWriter(false);
		}
		
		String creationTime = convertToCanonicalXML(event.getCreationTime());
		
		String severity = null;
		if (event.getSeverity() != null) {
			severity = event.getSeverity().getName();
		}
		// A null name becomes "0", and each known name becomes its CBE number. A name that matches
		// none of them is written as it stands.
		if (severity == null) {
			severity = CBEConstants.SEV_UNKNOWN.getSeverityValue();
		} else if (Severity.INFORMATION.getName().equals(severity)) {
			severity = CBEConstants.SEV_INFORMATION.getSeverityValue();
		} else if (Severity.HARMLESS.getName().equals(severity)) {
			severity = CBEConstants.SEV_HARMLESS.getSeverityValue();
		} else if (Severity.WARNING.getName().equals(severity)) {
			severity = CBEConstants.SEV_WARNING.getSeverityValue();
		} else if (Severity.MINOR.getName().equals(severity)) {
			severity = CBEConstants.SEV_MINOR.getSeverityValue();
		} else if (Severity.CRITICAL.getName().equals(severity)) {
			severity = CBEConstants.SEV_CRITICAL.getSeverityValue();
		} else if (Severity.FATAL.getName().equals(severity)) {
			severity = CBEConstants.SEV_FATAL.getSeverityValue();
		}
		
		// Message is limited to 1024 characters
		String msg = null;
		if (event.getMessage() != null) {
			msg = ensureStringLength(event.getMessage(), 1024);
		}
		
		Source source = event.getSource();
		
		String location = null;
		String locationType = CBEConstants.LT_UNKNOWN.getLocationTypeValue();

		String processId = null;
		String instanceId = "";
		String component = null;
		String componentType = CBEConstants.CIT_UNKNOWN.getComponentIdTypeValue();
		String subComponent = "";
		
		if (source != null) {
			// An address takes precedence over a hostname and is labelled IPV4 whatever its form.
			// Both are shortened by ensureStringLength with a limit of 256.
			if (source.getAddress() != null) {
				location = ensureStringLength(source.getAddress(), 256);
				locationType = CBEConstants.LT_IPV4.getLocationTypeValue();
			} else if (source.getHostname() != null) {
				location = ensureStringLength(source.getHostname(), 256);
				locationType = CBEConstants.LT_HOSTNAME.getLocationTypeValue();
			}
			// A process id of -1 means unknown; it leaves processId null, so the attribute is
			// written empty.
			if (source.getProcessId() != -1L) {
				processId = Long.toString(source.getProcessId());
			} 
			if (source.getName() != null) {
				component = ensureStringLength(source.getNameWithoutDimensions(), 256);
				
				// A trailing "$<instance>" part of the name is the instance id
				int pos = component.lastIndexOf('$');
				// Requiring pos > 0 ignores a '$' in the first position. For "Server$2", pos is 6,
				// which gives component "Server" and instanceId "2". The split runs after
				// truncation, so a '$' beyond the cut is not seen.
				if (pos > 0) {
					instanceId = component.substring(pos + 1);
					component = component.substring(0, pos);
				}
				
				componentType = CBEConstants.CIT_PRODUCT_NAME.getComponentIdTypeValue();
			}
		}
		
		Hashtable extendedDataElements = event.getExtendedDataElements();
		
		try {
			writer.writeStartElement("CommonBaseEvent");
			writer.writeAttribute("version", CBEConstants.CBE_VERSION);
			writer.writeAttribute("creationTime", creationTime != null ? creationTime : "");
			writer.writeAttribute("severity", severity != null ? severity : "");
			writer.writeAttribute("priority", "0");
			writer.writeAttribute("msg", msg != null ? msg : "");
			writer.writeAttribute("repeatCount", "0");
			writer.writeAttribute("elapsedTime", "0");
			
			// Keys and values are cast to String, so the table must hold only strings. Each entry
			// becomes a string-typed extendedDataElements child.
			if (extendedDataElements.size() > 0) {
				
				String name;
				String value;
				
				Enumeration e = extendedDataElements.keys();
				while (e.hasMoreElements()) {
					name = (String)e.nextElement();
					value = (String)extendedDataElements.get(name);
					name = ensureStringLength(name, 54);
					value = ensureStringLength(value, 1024);

					writer.writeStartElement("extendedDataElements");
					writer.writeAttribute("name", name);
					writer.writeAttribute("type", "string");
					
					writer.writeStartElement("values");
					writer.writeCharacters(value);
					writer.writeEndElement(); // values
					
					writer.writeEndElement(); // extendedDataElements
				}
			}
			// Dimensions are written as further extendedDataElements. The tag string is split on
			// spaces, and each token is split at '='. For example, region=north gives name region
			// and value north.
			if (source != null && source.hasDimensions()) {
				String[] dimensions = source.getDimensionsAsTags().split(" ");

				for (String dims : dimensions) {
					String[] splits = dims.split("=");

					String name = splits[0];
					String value = splits[1];

					writer.writeStartElement("extendedDataElements");
					writer.writeAttribute("name", name);
					writer.writeAttribute("type", "string");

					writer.writeStartElement("values");
					writer.writeCharacters(value);
					writer.writeEndElement(); // values

					writer.writeEndElement(); // extendedDataElements
				}
			}
			
			writer.writeStartElement("sourceComponentId");
			writer.writeAttribute("location", location != null ? location : "");
			writer.writeAttribute("locationType", locationType != null ? locationType : "");
			writer.writeAttribute("component", component != null ? component : "");
			writer.writeAttribute("componentType", componentType != null ? componentType : "");
			writer.writeAttribute("subComponent", subComponent);
			// componentIdType is always ProductName, while componentType falls back to Unknown
			// when the source has no name.
			writer.writeAttribute("componentIdType", CBEConstants.CIT_PRODUCT_NAME.getComponentIdTypeValue());
			writer.writeAttribute("instanceId", instanceId);
			writer.writeAttribute("processId", processId != null ? processId : "");
			writer.writeEndElement(); // sourceComponentId
			
			writer.writeStartElement("situation");
			writer.writeAttribute("categoryName", "ReportSituation");
			 writer.writeStartElement("situationType");
			  writer.writeAttribute("reasoningScope", "INTERNAL");
			  writer.writeAttribute("reportCategory", "LOG");
			  writer.writeAttribute("xsi:type", "ReportSituation");
			 writer.writeEndElement(); // situationType
			writer.writeEndElement(); // situation

			writer.writeEndElement(); // CommonBaseEvent
			
			// Pushes the bytes buffered in bos out to the file, so the File.length read by the
			// next size check includes them.
			bos.flush();
		} catch (Throwable e) {
			throw new Failure("Failed to serialize event", Failure.SERIALIZATION_ERROR, e);
		}
	}

	@Override
	public void stopNow() {
		_log.info("Stopping events serialization into CBE file");
		closeStream();
		// Clearing writer makes the next save call configureWriter(true), which appends to the
		// file again.
		writer = null;
	}
}
