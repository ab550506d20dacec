/*
 * Gates a setup step on SIM presence. At creation, if any active subscription's slot reports a
 * state other than absent or unknown, it launches the wizard's next intent and finishes. Otherwise
 * it shows the check-SIM layout with its next button hidden. While resumed, a nested receiver
 * forwards each SIM state broadcast through the callback interface to the same check, and the
 * wizard moves on once a SIM is found. The receiver is registered in onResume and unregistered in
 * onPause, so changes arrive only while the screen is in front.
 */
package com.melrolia.setupwizard;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.evenwell.SetupWizard.R;

import java.util.List;

public class SimCheckActivity extends BaseActivity implements SimStateChangeCallback {

    private static final String TAG = "com.melrolia.setupwizard.SimCheckActivity";

    private static final String ACTION_SIM_STATE_CHANGED =
            "android.intent.action.SIM_STATE_CHANGED";

    private static final IntentFilter FILTER_SIM_STATE_CHANGED =
            new IntentFilter(ACTION_SIM_STATE_CHANGED);

    private static final IntentFilter FILTER_CARRIER_CONFIG_CHANGED =
            new IntentFilter("android.telephony.action.CARRIER_CONFIG_CHANGED");

    /**
     * Both managers are fetched in onCreate and read by simMissing, so simMissing must not run
     * before onCreate has set them.
     */
    private TelephonyManager mTelephonyManager;
    private BroadcastReceiver mCarrierConfigChangedListener;

    private SimStateChangeReceiver mSimStateChangeReceiver;
    private SubscriptionManager mSubscriptionManager;
    private final Handler mHandler = new Handler();

    private Button mNext;

    /**
     * Until the device is provisioned, status bar features are limited through the base class
     * mask. The window is then laid out under a transparent status bar and given the theme's
     * navigation bar color.
     */
    @Override
    protected void initSystemUiProperty() {
        mDecorView = getWindow().getDecorView();
        if (mStatusBarManager == null)
            mStatusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);

        if (!SetupWizardUtils.isDeviceProvisioned(this)) {
            // Restrict status bar features until the device is provisioned
            mStatusBarManager.disable(mMask_disable_all_but_back);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_DISABLE_BACK);

        final Window window = getWindow();
        // Translucent bar flags are cleared because, while they are set, the window's own status
        // and navigation bar colors are not applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Without this flag the two bar colors set next have no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.setNavigationBarColor(getResources().getColor(R.color.navigationBarColor));
        mTypeface = CommFunc.FontCache.get(this, "fonts/Roboto-Regular.ttf");
        if (mTypeface == null) {
            Log.e("SetupWizard", "mTypeface is null, create again");
            mTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden button frees its layout space; does nothing
     * before onCreate has found the button.
     */
    private void enableNext(boolean enable) {
        if (mNext != null) {
            if (enable)
                mNext.setVisibility(View.VISIBLE);
            else
                mNext.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on each SIM broadcast; a SIM that has been found moves the wizard forward through
     * onNext, which finishes this screen.
     */
    private void refreshUi() {
        if (simMissing()) {
            showSimAbsentUi();
        } else {
            this.onNext();
        }
    }

    private void showSimAbsentUi() {
    }

    /**
     * Reports missing when the active list is null or when every listed slot is absent or unknown;
     * an empty list also returns true because the loop never runs. Example: slot 0 ABSENT and slot
     * 1 READY returns false on reaching slot 1.
     */
    private boolean simMissing() {
        final List<SubscriptionInfo> subInfos = mSubscriptionManager.getActiveSubscriptionInfoList();
        if (subInfos == null) {
            return true;
        } else {
            for (final SubscriptionInfo subInfo : subInfos) {
                final int slot = subInfo.getSimSlotIndex();
                final int simState = mTelephonyManager.getSimState(slot);
                Log.d(TAG, "simMissing simState: " + simState);
                if (simState != TelephonyManager.SIM_STATE_ABSENT &&
                        simState != TelephonyManager.SIM_STATE_UNKNOWN) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.navigationBarColor));
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mSubscriptionManager = (SubscriptionManager) getSystemService
                (TELEPHONY_SUBSCRIPTION_SERVICE);
        mSimStateChangeReceiver = new SimStateChangeReceiver();
        mSimStateChangeReceiver.setCallback(this);

        // If a SIM is already present, the step is skipped by launching the wizard's next intent
        // with RESULT_OK; any exception thrown here is printed and the screen is shown instead.
        try {
            if (!simMissing()) {
                final Intent nextIntent =
                        WizardManagerHelper.getNextIntent(getIntent(), Activity.RESULT_OK);
                startActivity(nextIntent);
                finish();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Runs in both branches, so the layout is inflated even right after finish() was called.
        setContentView(R.layout.activity_check_sim);
        mNext = (Button) findViewById(R.id.next_btn);
        mNext.setVisibility(View.INVISIBLE);
    }

    public void onNext() {
        onNext(null);
    }

    /**
     * Reports RESULT_OK to the wizard through the base class's done, plays the transition, then
     * finishes; the view argument is never read.
     */
    public void onNext(View view) {
        done(getIntent(), Activity.RESULT_OK);
        NextAnimation();
        finish();
    }

    /**
     * Pairs with the registration in onResume, so the receiver is never registered twice.
     */
    protected void onPause() {
        unregisterReceiver(mSimStateChangeReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mSimStateChangeReceiver, FILTER_SIM_STATE_CHANGED);
    }

    /**
     * The ids and state text are ignored; every broadcast re-reads all active subscriptions
     * through refreshUi.
     */
    @Override
    public void onSimStateChanged(int phoneId, int subId, String state) {
        refreshUi();
    }

    /**
     * Static, so it holds no implicit reference to the activity. setCallback must run before
     * registration, or onReceive has no callback to call; onCreate does this.
     */
    static class SimStateChangeReceiver extends BroadcastReceiver {
        private SimStateChangeCallback mCallback;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing int extras default to -1 and a missing state string to null, and these are
            // passed on unchanged.
            final int phoneId = intent.getIntExtra("phone", -1);
            final int subId = intent.getIntExtra("subscription", -1);
            final String simState = intent.getStringExtra("simState");
            mCallback.onSimStateChanged(phoneId, subId, simState);
        }

        public void setCallback(SimStateChangeCallback callback) {
            mCallback = callback;
        }
    }
}
