/*
 * Unchecked exception for a failed string conversion; it keeps the cause and a message naming the
 * input and the target type.
 */
package com.lanvebex.infra.optionparsing;

public class CastException extends RuntimeException {
	private static final long serialVersionUID = -5831668406711340875L;
	String message;
	public CastException(Exception e, String inputToCast, Class<?> typeToCastTo) {
		super(e);
		message = "Failed casting \u00c2\u00ab"+inputToCast+"\u00c2\u00bb to " + typeToCastTo;
	}
	
	@Override
	public String getMessage() {
		return message;
	}

}
