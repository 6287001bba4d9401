/* Stand-in for the platform's XML toolkit (com.matrixone.jsystem.xml): a document that cannot be read. */
package com.matrixone.jsystem.xml;

public class ReaderException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
