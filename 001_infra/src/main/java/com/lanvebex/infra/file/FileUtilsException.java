package com.lanvebex.infra.file;

/**
 * Exception linked to the file utilities manipulation.
 */
public class FileUtilsException extends Exception {
	/**
	 * Constructs a new {@link FileUtilsException}.
	 * @param message the message containing a meaningful message.
	 */
    public FileUtilsException(final String message) {
        // Only a message is kept; there is no constructor taking a cause.
        super(message);
    }
}
