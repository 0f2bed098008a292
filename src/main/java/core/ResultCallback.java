/*
 * Callback interface that receives one successful result value as an Object.
 */
package core;

public interface ResultCallback {
    void onSuccess(Object value);
}
