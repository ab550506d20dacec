/*
 * Creates a WifiTracker from outside its package, passing the listener and both source flags
 * through unchanged.
 */
package com.melrolia.setupwizard.wifisetting.settingslib.wifi;

import android.content.Context;

public class WifiTrackerFactory {
    public static WifiTracker create(Context context, WifiTracker.WifiListener listener,
            boolean includeSaved, boolean includeScans) {
        return new WifiTracker(context, listener, includeSaved, includeScans);
    }
}
