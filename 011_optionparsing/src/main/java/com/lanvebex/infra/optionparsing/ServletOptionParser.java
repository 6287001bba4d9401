/*
 * Reads options and positional arguments from an HTTP request's parameters, and writes help, usage
 * and version text as HTML to the response. Parameters whose names start with an underscore are
 * options; the rest become arguments, either by name or, when an argument parameter is named, by
 * splitting that one parameter's first value. The request and response must be set through
 * setInput and setOutput before parsing or printing.
 */
package com.lanvebex.infra.optionparsing;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletOptionParser extends OptionParser {

	HttpServletRequest input;
	HttpServletResponse output;
	String argumentParameterName = null;
	String argumentParameterSeparator = " ";
	boolean argumentParameterGiven = false;
	
	public void setInput(Object value) {
		input = (HttpServletRequest) value;
	}

	public void setOutput(Object value) {
		output = (HttpServletResponse) value;
	}
	
	public void setArgumentParameterName(String name) {
		argumentParameterName = name;
	}
	
	public void setArgumentParameterSeparator(String separator) {
		argumentParameterSeparator = separator;
	}
	
	public boolean wasArgumentParameterGiven() {
		return argumentParameterGiven;
	}
	
	protected void printOptions(boolean isFullHelp) {
		try {
			PrintWriter out = output.getWriter();
			out.println("<h2>Options</h2>");
			Iterator<OptionDescriptor> iterator = optionDescriptors.iterator();
			out.println("<ul>");
			while(iterator.hasNext()) {
				OptionDescriptor od = iterator.next();
				// Outside full help, only descriptors whose hidden field is Boolean.FALSE are
				// listed, so a null hidden counts as hidden.
				if (!isFullHelp && od.hidden != Boolean.FALSE) 
					continue;

				out.println("<li>");
				out.println ("<b>");
				for (int i = 0; i < od.names.length; i++) {
					if (i != 0)
						out.print(", ");
					// Names carry the underscore prefix that request parameters use, e.g. "_port,
					// _p".
					out.print("_" + od.names[i]);
				}
				out.println ("</b>");

				if (od.action == Action.STORE) {
					out.println ("<i>");
					if (od.metavar == null)
						out.print("value");
					else 
						out.print(od.metavar);
					out.println("</i>");
				}
			
				out.print(": ");
				if (od.help != null) 
					out.println(od.help);
				out.println("</li>");
			}
			out.println("</ul>");
		} catch (IOException e) {
			return;
		}
	}
	
	protected void printUsage(boolean isFullHelp) {
		PrintWriter out;
		try {
			out = output.getWriter();
			out.println("<h2>Usage</h2>");
			Iterator<OptionDescriptor> iterator = optionDescriptors.iterator();
			while(iterator.hasNext()) {
				OptionDescriptor od = iterator.next();
				if (!isFullHelp && od.hidden != Boolean.FALSE) 
					continue;
				// A STORE option opens an extra bracket that closes after its value, giving e.g.
				// "[[-port|-p] value]", while a flag prints as "[-v]".
				if (od.action == Action.STORE) 
					out.print("[");
				out.print("[");
				for (int i = 0; i < od.names.length; i++) {
					if (i != 0)
						out.print("|");
					out.print("-");
					out.print(od.names[i]);
				}
				out.print("]");
				
				if (od.action == Action.STORE) {
					out.print(" ");
					if (od.metavar == null)
						out.print("value");
					else 
						out.print(od.metavar);
					out.print("]");
				}		
			}
		} catch (IOException e) {
		}
	}

	protected void printArguments() {
		PrintWriter out;
		try {
			out = output.getWriter();
			out.println("<h2>Arguments</h2>");
			Iterator<ArgumentDescriptor> iterator = argumentDescriptors.iterator();
			while (iterator.hasNext()) {
				ArgumentDescriptor ad = iterator.next();
				out.println("<b>" + ad.line + "</b>: " + ad.help + "</br>");
			}
		} catch (IOException e) {
		}
	}

	public void printVersion() {
		PrintWriter out;
		try {
			out = output.getWriter();
			out.println("Version: " + version);
		} catch (IOException e) {
		}
	}

	protected void printExamples() {
		PrintWriter out;
		try {		
			if (examples == null)
				return;
			out = output.getWriter();
			out.println("<h2>Examples</h2>");
			for (String s : examples) {
				out.println("<b>" + s + "</br>");
			}
		} catch (IOException e) {
		}
	}

	public boolean parseArguments() {
		Set<Map.Entry<String, String[]>> set = input.getParameterMap().entrySet();
		for (Map.Entry<String, String[]> entry : set) {
			String key = entry.getKey();
			String[] value = entry.getValue();
			if (key.charAt(0) == '_') {
				// The underscore is stripped before lookup, so "_port" finds "port". An unknown
				// name prints help and stops parsing, and options already stored from earlier
				// parameters stay in place.
				OptionDescriptor option = getOptionDescriptor(key.substring(1));
				if (option == null) {
					printHelp();
					return false;
				}
				else if (option.action == Action.STORE) {
					// A multi-value option fills the array already stored at its destination, and
					// the parameter must repeat exactly that many times, e.g. two values for
					// "_size=3&_size=4".
					if (option.parametersNumber.intValue() > 1) {
						Object[] val = (Object[]) options.get(option.destination);
						if (value.length != option.parametersNumber.intValue()) {
							printHelp();
							return false;
						}
						else {
							for (int i = 0; i < option.parametersNumber.intValue(); i++) {
								val[i] = value[i];
							}
						}
					}
					else {
						// A single-value option keeps the first value and ignores any repeats.
						if (value.length > 0) {
							options.put(option.destination, value[0]);}
						else {
							printHelp();
							return false;
						}
					}
					
				}
				else if (option.action == Action.STORE_TRUE) {
					options.put(option.destination, Boolean.TRUE);
				}
				else if (option.action == Action.STORE_FALSE) {
					options.put(option.destination, Boolean.FALSE);
				}
			}
			else {
				// Without an argument parameter name, each non-option parameter's name becomes an
				// argument and its values are ignored. With a name set, only that parameter
				// counts: its first value is split by the separator, which String.split treats as
				// a regular expression.
				if (argumentParameterName == null)
					arguments.add(key);
				else {
					if (argumentParameterName.equals(key)) {
						argumentParameterGiven = true;
						String sub[] = value[0].split(argumentParameterSeparator);
						for (String s: sub)
							arguments.add(s);
					}
				}
			}
		}
		// Help and version requests are checked only after every parameter is stored, and either
		// one makes the parse report false.
		if (printHelpOrVersionIfNeeded())
			return false;
		
		return true;
	}
}
