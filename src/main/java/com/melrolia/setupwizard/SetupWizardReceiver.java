/*
 * Activity that reacts to the action it was started with: an EXIT action calls the inherited
 * Finish_done, while on API level 21 a COMPLETED action is only logged. On destroy it calls
 * disable on the inherited status bar manager with mMask_enable, but only when mDeviceProvisioned
 * equals 1.
 */
package com.melrolia.setupwizard;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class SetupWizardReceiver extends BaseActivity {
    private static final String SETUP_COMPLETE = "com.android.setupwizard.COMPLETED";
    private static final String SETUP_EXIT = "com.android.setupwizard.EXIT";
    private int mDeviceProvisioned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "SetupWizardReceiver onCreate!!");
        Log.d("SetupWizard", "SetupWizardReceiver getAction() = " + getIntent().getAction());
        if ("com.android.setupwizard.EXIT".equals(getIntent().getAction())) {
            Log.w("SetupWizard", "SetupWizardReceiver do Finish_done");
            Finish_done();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            String action = getIntent().getAction();
            if (action != null && (action.equals("com.android.setupwizard.COMPLETED") || action.equals("com.android.setupwizard.EXIT"))) {
                Log.e("SetupWizard", "Receive intent and do nothings~~~~");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("SetupWizard", "SetupWizardReceiver onDestroy!!");
        if (this.mDeviceProvisioned == 1) {
            mStatusBarManager.disable(mMask_enable);
        }
    }
}
