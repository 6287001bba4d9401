package com.lanvebex.infra.monitoring.probe;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Convenience error-derived class dedicated to hold Probe errors
 * 
 * It adds a reference to a chained exception, and a small explicit error code.
 * 
 */
public class Failure extends Error
{

	/**
	 * Extends Error, so it escapes catch blocks written for Exception.
	 */
	private static final long serialVersionUID = -3532003281452715154L;
	// Constants
	/**
	 * An unexpected error occurred, doesn't fit the list of normal error values
	 */
	public static final int UNEXPECTED_ERROR = 1;
	/**
	 * One of the parameters to a class or a method was not initialized or didn't match it's
	 * specification (out of range, wrong)
	 */
	public static final int INVALID_ARGUMENTS = 2;
	/**
	 * The configuration file containing values to initialize the class is missing or incorrectly
	 * formatted or is incoherent
	 */
	public static final int INVALID_CONFIGURATION = 3;
	/**
	 * The plugin can't talk to the monitoring server
	 */
	public static final int SERVER_CONNECTION_ERROR = 4;
	/**
	 * The plugin can't read or write to disk, or can't be initialized.
	 */
	public static final int IO_ERROR = 5;
	/**
	 * The event object couldn't be either serialized or deserialized to/from disk
	 */
	public static final int SERIALIZATION_ERROR = 6;
	// Field
	private int errorCode;
	/**
	 * Kept in its own field rather than passed to Error, so getCause() does not return it; only
	 * toString shows it.
	 */
	private Throwable cause;

	// Constructors
	/**
	 * Creates a new instance of this class, with as parameters an error message and an error code
	 * which can be one of the constants defined in this class
	 * 
	 * @param errorMessage
	 * @param errorCode
	 */
	public Failure(String errorMessage, int errorCode)
	{
		super(errorMessage);
		this.errorCode = errorCode;
	}

	/**
	 * Creates a new instance of this class, with as parameters an error message and an error code
	 * which can be one of the constants defined in this class. Also adds a throwable that caused
	 * this exception (like IOException etc.)
	 * 
	 * @param errorMessage
	 * @param errorCode
	 */
	public Failure(String errorMessage, int errorCode, Throwable cause)
	{
		this(errorMessage, errorCode);
		this.cause = cause;
	}

	// Getter
	/**
	 * Returns this exception's error code
	 * 
	 * @return
	 */
	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Return this exception's error message and the throwable that caused the exception, if any
	 * 
	 * @return
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getMessage());
		if (cause != null)
		{
			StringWriter as = new StringWriter();
			PrintWriter pw = new PrintWriter(as);
			cause.printStackTrace(pw);
			// Embeds the full stack trace of the cause in the text.
			sb.append("\nERROR: Caused by: " + as.toString());
		}
		return sb.toString();
	}
}
