/*
 * Callback that receives one result object from an operation.
 */
package results;

public interface Reply {
    void send(Object result);
}
