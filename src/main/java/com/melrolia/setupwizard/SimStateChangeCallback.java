/*
 * Passes a SIM state change from a receiver to the screen that handles it.
 */
package com.melrolia.setupwizard;

public interface SimStateChangeCallback {

    void onSimStateChanged(int phoneId, int subId, String state);
}
