/*
 * Mobile-data variant of the dual-SIM page: it supplies the data title and reads and writes the
 * default data subscription for the base class.
 */
package com.melrolia.setupwizard.simsetting;

import android.telephony.SubscriptionManager;

import com.evenwell.SetupWizard.R;

/**
 * The SIM for mobile data.
 */
public class DualSIMDataSettings extends DualSIMSettingsBase {

    @Override
    protected int getTitleId() {
        return R.string.dual_sim_data_title;
    }

    @Override
    protected int getDefaultSubId() {
        return SubscriptionManager.getDefaultDataSubscriptionId();
    }

    @Override
    protected void setDefaultSubId(int subId) {
        mSubscriptionManager.setDefaultDataSubId(subId);
    }
}
