/*
 * Mutable holder for one node object, null until assigned.
 */
package holders;

public class NodeHolder {
    public Object node;
}
