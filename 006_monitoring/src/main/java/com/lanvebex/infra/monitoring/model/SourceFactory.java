package com.lanvebex.infra.monitoring.model;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A factory for initializing sources.
 */
public final class SourceFactory
{
    /*
     * The local host name.
     */
    private static String localHostName;
    /*
     * The local address.
     */
    private static String localAddress;

    // Initialization
	// --------------------------------------------------------------------------------------------
    static {
        // Resolved once at class load; if it fails, both fields stay null until they are set
        // explicitly.
        final InetAddress localMachine;
        try {

            // Get informations about the local machine
            localMachine = InetAddress.getLocalHost();
            localHostName = localMachine.getHostName();
            localAddress = localMachine.getHostAddress();

        }

        catch (final UnknownHostException e) {

            // the local machine cannot be resolved, the stack trace is printed
        	e.printStackTrace();

        }
    }

    /**
     * Private constructor.
     */
    private SourceFactory() {
        // private constructor
    }

    // Functions
	// --------------------------------------------------------------------------------------------

    /**
     * set the hostname to use
     * @param localHostName
     *
     */
    public static void  setLocalHostame(final String localHostName) {
        // Only sources created afterwards pick up the new value; existing sources keep their
        // hostname.
        SourceFactory.localHostName = localHostName;
    }

    /**
     * get the hostname that will be used in sources created by getLocalMachineSource()
     * @return the hostanme
     */
    public static String getLocalHostame() {
        return localHostName;
    }

    /**
     * set the address to use
     * @param localAddress
     *
     */
    public static void  setLocalAddress(final String localAddress) {
        SourceFactory.localAddress = localAddress;
    }

    /**
     * Creates the source of your event in the local machine.
     *
     * @param sourceName
     *      the source's name
     * @return the source
     */
    public static Source getLocalMachineSource(final String sourceName)
    {
        if (sourceName == null) {
            throw new IllegalArgumentException("Source name can't be null");
        }

        if (sourceName.length() == 0) {
            throw new IllegalArgumentException("Source name can't be empty");
        }

        // Create the source
        final Source source = new Source();

        // set the informations about the machine
        source.setAddress(localAddress);
        // The address is set before setName, which requires a non-empty name, so a bad name throws
        // after these fields are set on a source that is then discarded.
        source.setHostname(localHostName);

        // Set the source's name
        source.setName(sourceName);

        return source;
    }
}
