/*
 * Empty marker interface; it declares no methods for implementers to supply.
 */
package provider;

public interface ProviderInstance {
}
