package com.lanvebex.infra.monitoring.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Keeps the errors of a parse instead of stopping it, so that they can be reported afterwards.
 */
public class ListingErrorHandler implements ErrorHandler {

    private final List<SAXParseException> parseExceptions = new ArrayList<>();

    /**
     * Warnings are dropped and never reported.
     */
    @Override
    public void warning(SAXParseException exception) {
    }

    @Override
    public void error(SAXParseException exception) {
        parseExceptions.add(exception);
    }

    @Override
    public void fatalError(SAXParseException exception) {
        // After a fatal error the parser may still stop; the error is recorded either way.
        parseExceptions.add(exception);
    }

    public boolean hasExceptions() {
        return !parseExceptions.isEmpty();
    }

    /**
     * This is the live list, so it grows if the handler is used again.
     */
    public List<SAXParseException> getParseExceptions() {
        return parseExceptions;
    }
}
