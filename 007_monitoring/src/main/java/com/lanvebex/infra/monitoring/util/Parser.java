package com.lanvebex.infra.monitoring.util;

import com.lanvebex.infra.monitoring.probe.Failure;
import com.lanvebex.infra.trace.Trace;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** 
 * Factorize code on XML loading
 */
public abstract class Parser {

	/**
	 * Get the value of the xml node localName 
	 * 
	 * @param _ip_doc : xml document
	 * @param _ip_namespaceURI: document namespaceURI (null for no namespace)
	 * @param _ip_LocalName : tag name
	 * @return String value 
	 */
	public static String getNodeValue(Document _ip_doc, String _ip_namespaceURI, String _ip_LocalName) {
		String _lo_Data = null;
		if (_ip_doc != null) {
			// Only the first matching element is used; later ones are ignored.
			Node _lo_NodeElement = _ip_doc.getElementsByTagNameNS(_ip_namespaceURI, _ip_LocalName).item(0);
			if (_lo_NodeElement != null && _lo_NodeElement.getFirstChild() != null) {
	            // Takes only the first child node, so text split by a comment or CDATA section is
	            // returned cut short.
	            _lo_Data = _lo_NodeElement.getFirstChild().getNodeValue();
	        }
		}
		
		// Missing document, element or text all give null, which is also logged.
		Trace.traceVerbose("Parsed <" + _ip_LocalName + "> element: " + _lo_Data);
        return _lo_Data;
	}

	/**
	 * Get the value of the attribute _ip_attributeName of the xml node _ip_LocalName 
	 * 
	 * @param _ip_doc : xml document
	 * @param _ip_namespaceURI: document namespaceURI (null for no namespace)
	 * @param _ip_LocalName : tag name
	 * @param _ip_attributeName : attribute name
	 * @return String value 
	 */
	public static String getAttrValue(Document _ip_doc, String _ip_namespaceURI, String _ip_LocalName, String _ip_attributeName) {
		String _lo_Data = null;
		if (_ip_doc != null) {
			Node _lo_NodeElement = _ip_doc.getElementsByTagNameNS(_ip_namespaceURI, _ip_LocalName).item(0);
			if (_lo_NodeElement != null && _lo_NodeElement.getAttributes() != null) {
				Node _lo_attr = _lo_NodeElement.getAttributes().getNamedItem(_ip_attributeName);
				if (_lo_attr != null) {
					_lo_Data = _lo_attr.getNodeValue();
				}
			}
		}
		
		Trace.traceVerbose("Parsed '" + _ip_attributeName + "' attribute of <" + _ip_LocalName + "> element: " + _lo_Data);
        return _lo_Data;
	}
	
	/**
	 * Get the value of the _ip_attrName attribute of the xml node _ip_nodeElement 
	 * 
	 * @param _ip_doc : xml document
	 * @param _ip_namespaceURI: document namespaceURI (null for no namespace)
	 * @param _ip_nodeElement : tag node
	 * @param _ip_attributeName : attribute name
	 * @return String value 
	 */
	public static String getAttrValue(Document _ip_doc, String _ip_namespaceURI, Node _ip_nodeElement, String _ip_attributeName) {
		String _lo_Data = null;
		// _ip_namespaceURI is not used here; the document is only checked for null.
		if (_ip_doc != null && _ip_nodeElement != null && _ip_nodeElement.getAttributes() != null) {
			Node _lo_attr = _ip_nodeElement.getAttributes().getNamedItem(_ip_attributeName);
			if (_lo_attr != null) {
                _lo_Data = _lo_attr.getNodeValue();
            }
		}
		
		// getLocalName() can be null for nodes not created with namespaces.
		Trace.traceVerbose("Parsed '" + _ip_attributeName + "' attribute of <" + (_ip_nodeElement != null ? _ip_nodeElement.getLocalName() : null) + "> element: " + _lo_Data);
        return _lo_Data;
	}

	/**
	 * Parse a String to an Integer
	 * @param _ip_NumberString : value to parse
	 * @return integer : parsed value
	 */
	public static int parseInt(String _ip_NumberString) {
		int _lo_Number = 0;
	    try {
	        // Integer.valueOf throws on null as well as on bad text; both become a Failure with
	        // code 3.
	        _lo_Number=Integer.valueOf(_ip_NumberString);
	    } catch(Throwable e) {
			throw new Failure("Invalid number value: "+_ip_NumberString, Failure.INVALID_CONFIGURATION);
		}
		return _lo_Number;
	}

	/**
	 * Parse a String to a Boolean
	 * @param _ip_BooleanString : value to parse
	 * @return boolean : parsed value
	 */
	public static boolean parseBoolean(String _ip_BooleanString) {
		boolean _lo_Boolean = false;
		try {
			// Case-sensitive: only "true" and "false" are accepted, so "True" fails.
			if (_ip_BooleanString.equals("true")) {
                _lo_Boolean = true;
            }
			else if (_ip_BooleanString.equals("false")) {
                _lo_Boolean = false;
            }
			else {
                throw new Failure("Invalid boolean value: "+_ip_BooleanString, Failure.INVALID_CONFIGURATION);
            }
		} catch(Throwable e) {
			// Also catches the inner Failure and the NullPointerException on null input,
			// rethrowing the same message.
			throw new Failure("Invalid boolean value: "+_ip_BooleanString, Failure.INVALID_CONFIGURATION);
		}
		return _lo_Boolean;
	}

	/**
	 * Parse a String to an File
	 * @param _ip_pathName : value to parse
	 * @return file : parsed value
	 */
	public static File parseFile(String _ip_pathName) {
	    File _lo_file;
		try {
			// Only a null path makes the File constructor throw; no check is made that the file
			// exists.
			_lo_file = new File(_ip_pathName);
		} catch (Throwable e) {
			throw new Failure("Invalid path value: "+_ip_pathName, Failure.INVALID_CONFIGURATION);
		}
		return _lo_file;
	}

}
