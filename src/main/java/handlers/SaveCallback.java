/*
 * Told the absolute path of a saved file, or the CaptureException when saving failed.
 */
package handlers;

import camera.CaptureException;

public interface SaveCallback {
    void onSaved(String absolutePath);

    void onFailure(CaptureException exception);
}
