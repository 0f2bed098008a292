/*
 * Holds the factory used to produce a component.
 */
package components;

public class ComponentSpec {
    public InstanceFactory factory;
}
