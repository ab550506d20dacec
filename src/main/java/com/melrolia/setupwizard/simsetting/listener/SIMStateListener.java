package com.melrolia.setupwizard.simsetting.listener;

import android.telephony.SubscriptionInfo;

import java.util.List;

/**
 * Callback for SIM changes; the list passed in holds the subscription info as of the change.
 */
public interface SIMStateListener {
    public void onSimStateChanged(List<SubscriptionInfo> infos);
}
