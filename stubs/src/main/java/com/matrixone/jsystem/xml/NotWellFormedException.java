/* Stand-in for the platform's XML toolkit (com.matrixone.jsystem.xml): a write that would break the document's nesting. */
package com.matrixone.jsystem.xml;

public class NotWellFormedException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotWellFormedException(String message) {
		super(message);
	}
}
