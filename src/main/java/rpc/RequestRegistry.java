/*
 * Keeps pending entries in an id map, keyed by request id.
 */
package rpc;

import collection.IdMap;

public class RequestRegistry {
    public final IdMap pending = new IdMap();
}
