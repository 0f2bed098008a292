/*
 * Holds one mutable int kind, zero until assigned.
 */
package info;

public class InfoKind {
    public int kind;
}
