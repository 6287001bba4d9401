package com.lanvebex.infra.exceptions;

/**
 * Interface for all errors thrown.
 * Describe your error codes as an enumeration that implements this interface.
 * Declare exceptions with an object implementing this interface 
 */
public interface ErrorCode {
	/**
	 * Numeric code identifying the error, distinct per constant of the implementing enumeration.
	 */
	public int getNumber();
}
