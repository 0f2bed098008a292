/*
 * Holds an Activity in a mutable field, null until set.
 */
package location;

import android.app.Activity;

public class LocationServiceHandler {
    public Activity activity;
}
