/*
 * Produces a value using a lookup for other components.
 */
package components;

public interface InstanceFactory {
    Object resolveMetadata(ComponentLookup query);
}
