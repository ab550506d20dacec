/*
 * Shared page behind the call and data SIM choices; subclasses give only a title and a get/set
 * pair for one default subscription. onCreate registers a subscription listener that rebuilds the
 * radio list from the active subscriptions, and onDestroy removes it. Each radio button carries
 * its subscription id as its view id, so a checked change passes that id straight to
 * setDefaultSubId.
 */
package com.melrolia.setupwizard.simsetting;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;
import com.melrolia.setupwizard.simsetting.listener.SIMStateListener;

import java.util.List;

/**
 * Lists the active SIMs, checks the current default and makes the picked SIM the default. Next
 * ends the page with RESULT_OK; Back, the button or the key, with RESULT_CANCELED.
 */
public abstract class DualSIMSettingsBase extends Activity implements SIMStateListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    protected SubscriptionManager mSubscriptionManager;
    private RadioGroup mSimList;

    // Called once on registration and again whenever the SIMs change.
    private final SubscriptionManager.OnSubscriptionsChangedListener mSubscriptionsListener =
            new SubscriptionManager.OnSubscriptionsChangedListener() {
                @Override
                public void onSubscriptionsChanged() {
                    onSimStateChanged(mSubscriptionManager.getActiveSubscriptionInfoList());
                }
            };

    protected abstract int getTitleId();

    protected abstract int getDefaultSubId();

    protected abstract void setDefaultSubId(int subId);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dual_sim_settings);
        ((TextView) findViewById(R.id.sim_title)).setText(getTitleId());
        mSimList = (RadioGroup) findViewById(R.id.sim_list);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
        mSubscriptionManager = SubscriptionManager.from(this);
        mSubscriptionManager.addOnSubscriptionsChangedListener(mSubscriptionsListener);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops later subscription changes from rebuilding
        // the views of a finished page.
        mSubscriptionManager.removeOnSubscriptionsChangedListener(mSubscriptionsListener);
        super.onDestroy();
    }

    @Override
    public void onSimStateChanged(List<SubscriptionInfo> infos) {
        // The listener is off while the list is rebuilt and the default checked, so those
        // programmatic changes do not write the default back; it is reattached at the end.
        mSimList.setOnCheckedChangeListener(null);
        mSimList.removeAllViews();
        if (infos != null) {
            for (SubscriptionInfo info : infos) {
                RadioButton button = new RadioButton(this);
                button.setId(info.getSubscriptionId());
                String number = info.getNumber();
                // The number goes on a second line only when the SIM reports a non-empty one.
                button.setText(TextUtils.isEmpty(number) ? info.getDisplayName()
                        : info.getDisplayName() + "\n" + number);
                mSimList.addView(button);
            }
        }
        // With no SIMs, or a default id that matches no button, no button shows as checked.
        mSimList.check(getDefaultSubId());
        mSimList.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.d("SetupWizard", getClass().getSimpleName() + " default subId -> " + checkedId);
        setDefaultSubId(checkedId);
    }

    @Override
    public void onClick(View v) {
        // Any view but Next, which here is the back button, ends the page cancelled.
        setResult(v.getId() == R.id.next_btn ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
