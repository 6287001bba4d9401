package com.lanvebex.infra.trace;

import java.util.Formatter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Trace
{
	protected static final Logger logger = LoggerFactory.getLogger(Trace.class);
	
    /**
     * Only traceFormat checks this flag; the other trace methods log regardless of it.
     */
    protected static boolean VERBOSE = false;
    /**
     * Stored and range checked here but never consulted by any trace method in this class.
     */
    protected static int verbosity = 99;
    private static int indentation = 0;

    /**
     * Active les traces
     *
     * @param arg
     *            true si les traces sont activees
     */
    public static void setVerbose(boolean arg) {
        VERBOSE = arg;
    }

    /**
     * @return true si les traces sont activees
     */
    public static boolean isVerbose() {
        return VERBOSE;
    }

    /**
     * Indique le niveau des traces a activer.
     *
     * @param level
     *            Le niveau est compris entre 0 et 99
     */
    public static void setVerboseLevel(int level) {
        // Accepted range is 0 to 99 inclusive; 100 or a negative value throws and leaves the level
        // unchanged.
        if((level < 0) || (level >= 100)) {
            throw new IllegalArgumentException("verbose level must be between 0 and 99");
        }
        verbosity = level;
    }

	/**
     * @return le niveau de verbose entre 0 et 99
     */
    public static int getVerboseLevel() {
        return verbosity;
    }

    /**
     * Incremente le niveau d'indentation
     */
    public static synchronized void indent() {
        indentation++;
    }    
    
    /**
     * Decremente le niveau d'indentation
     */
    public static synchronized void unindent() {
        // Nothing stops this from going below zero if unindent is called more often than indent.
        indentation--;
    }    

    /**
     * @return le niveau d'indentation
     */
    public static int getIndentationLevel() {
        // Not synchronized, so a reader on another thread may see a stale count.
        return indentation;
    }    

    public static void traceVerbose(String message) {
    	logger.trace(message);
    }

    /**
     * Formate le message (Locale.US) et le trace en info si les traces sont activees
     *
     * @param pattern le format du message
     * @param parameters les arguments du format
     */
    public static void traceFormat(String pattern, Object ... parameters) {
        if(VERBOSE){
            StringBuilder buf = new StringBuilder();
            // Locale.US fixes the decimal separator, so %.2f of 1.5 gives "1.50" whatever the
            // default locale is.
            try (Formatter formatter = new Formatter(buf, Locale.US);) {
                formatter.format(pattern, parameters);
                logger.info(buf.toString());
            }
        }
    }    

    /**
     * Trace un message de niveau info
     */
    public static void traceInfo(String message) {
        logger.info(message);
    }
    
    public static void traceWarning(String message) {
        logger.warn(message);
    }    

    public static void traceError(String message) {
        logger.error(message);
    }    

    public static void traceException(Throwable t) {
    	// With a Throwable as the last argument, SLF4J logs its stack trace.
    	logger.error("{}", t);
    }    
    
    public static void traceException(String message, Throwable t) {
        // Logged as two separate error events, message first, then the exception.
        logger.error(message);
        logger.error("{}", t);
    }    
}
