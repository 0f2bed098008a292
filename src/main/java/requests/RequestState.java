/*
 * Flag telling whether a request is still active; it starts true.
 */
package requests;

public class RequestState {
    public boolean active = true;
}
