/*
 * Call variant of the dual-SIM page: it supplies the call title and reads and writes the default
 * voice subscription for the base class.
 */
package com.melrolia.setupwizard.simsetting;

import android.telephony.SubscriptionManager;

import com.evenwell.SetupWizard.R;

/**
 * The SIM for calls.
 */
public class DualSIMCallSettings extends DualSIMSettingsBase {

    @Override
    protected int getTitleId() {
        return R.string.dual_sim_call_title;
    }

    @Override
    protected int getDefaultSubId() {
        return SubscriptionManager.getDefaultVoiceSubscriptionId();
    }

    @Override
    protected void setDefaultSubId(int subId) {
        mSubscriptionManager.setDefaultVoiceSubId(subId);
    }
}
