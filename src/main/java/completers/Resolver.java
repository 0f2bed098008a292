/*
 * Starts an operation, given the completer it reports its outcome through.
 */
package completers;

public interface Resolver {
    Object startOperation(Completer completer) throws Exception;
}
