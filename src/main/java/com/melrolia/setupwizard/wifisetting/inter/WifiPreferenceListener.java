package com.melrolia.setupwizard.wifisetting.inter;

/**
 * Told by the Wi-Fi list fragments when the step can go on: the user tapped the network that is
 * already connected, or the network the user picked has become connected.
 */
public interface WifiPreferenceListener {
    /**
     * The user tapped the network that is already connected.
     */
    void onConnectedAPClicked();

    /**
     * The network the user picked has finished connecting.
     */
    void onNewAPConnected();
}
