/*
 * Holds an event store and a metrics store, which may be the same object.
 */
package uploader;

import persistence.EventStore;

public class Uploader {
    public EventStore eventStore;
    public EventStore metricsStore;
}
