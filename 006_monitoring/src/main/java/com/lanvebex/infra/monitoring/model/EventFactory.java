package com.lanvebex.infra.monitoring.model;

/**
 * A factory for instanciating events.
 */
public final class EventFactory
{

    // Internal

    /**
     * Creates an empty event without a source.
     *
     * @return the empty event
     */
    public static Event createEvent()
    {
        return new Event();
    }

    /**
     * Creates an empty event with a default value for the source name.
     *
     * @param sourceName
     *      - the source name used to populate the source {@see SourceFactory}
     * @return the empty event and its source name initialized
     */
    public static Event createEvent(String sourceName)
    {
        // setSource through SourceFactory throws IllegalArgumentException for a null or empty
        // name.
        final Event event = new Event();
        // Set the source
        event.setSource(SourceFactory.getLocalMachineSource(sourceName));
        return event;
    }
}
