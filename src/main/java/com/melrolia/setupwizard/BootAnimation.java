/*
 * Shows the power-on logo, swapping in the tg_poweron image when isCDAValid holds and the CDA
 * Brand value is "TG". It also seeds the user_click_next system setting with 0 when that setting
 * is absent. A self-reposting Runnable on a Handler created with the activity does the polling.
 * onCreate starts it and the Runnable stops it, and the two share mWaiting and mWaitStartTime.
 * onDestroy removes pending posts so none fire after the activity is gone.
 */
package com.melrolia.setupwizard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.ImageView;

import com.evenwell.SetupWizard.R;

/**
 * Power-on logo page. It polls once per second and returns LOGOPAGEFINISH when the system property reads
 * "true" or after about 3 seconds.
 */
public class BootAnimation extends BaseActivity {

    /**
     * This is 3000 ms in nanoseconds (3000 × 1,000,000 = 3,000,000,000), compared against
     * System.nanoTime. The L suffix keeps the product in long range, since it exceeds
     * Integer.MAX_VALUE.
     */
    private final long WAITING_MODE_TIMEOUT_NANOS = 3000 * 1000000L;
    private Handler mHandler = new Handler();
    private long mWaitStartTime;
    private boolean mWaiting;
    private final String USER_CLICK_NEXT = "user_click_next";

    private final Runnable mWaitingModePoll = new Runnable() {
        @Override
        public void run() {

            if (mWaiting) {
                // Example: if the property never reads "true", the polls at about 1 s and 2 s keep
                // waiting, and the first poll past 3 s ends the wait by timeout.
                if (!waitIsRequired()
                        || System.nanoTime() > mWaitStartTime + WAITING_MODE_TIMEOUT_NANOS) {
                    mWaiting = false;
                    mHandler.removeCallbacks(mWaitingModePoll);
                    setResult(LOGOPAGEFINISH);
                    BootAnimation.this.finish();
                    Log.d("SetupWizard", "1. waitIsRequired : " + waitIsRequired());
                    Log.d("SetupWizard", "2. mWaiting : " + mWaiting);
                }
            }
            // mWaiting is cleared above when finishing, so the Runnable reposts itself, one second
            // later, only while still waiting.
            if (mWaiting) {
                Log.d("SetupWizard", "waitIsRequired : " + waitIsRequired());
                mHandler.postDelayed(this, 1000L);
            }
        }
    };

    private boolean isTG(final Context context) {
        final String brand = CommFunc.getValueFromCDA(context, "Brand");
        if (brand.equals("TG")) {
            return true;
        }
        return false;
    }

    /**
     * Any value other than exactly "true" keeps the page waiting. The property is read at each
     * poll, so a change of it ends the wait early.
     */
    private boolean waitIsRequired() {
        String isFinish = SystemProperties.get("ril.set_sys_language_quicker");
        if(isFinish == null && "" == isFinish) {
            return true;
        } else if(!isFinish.equals("true")){
            return true;
        } else {
            return false;
        }
    }

    @Override

    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poweronpage);
        if (isCDAValid && isTG(this)) {
            ((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.tg_poweron);
        }

        // -1 is returned only when the setting does not exist, so an existing value is never
        // overwritten here.
        if (android.provider.Settings.System.getInt(getContentResolver(), USER_CLICK_NEXT, -1) == -1) {
            android.provider.Settings.System.putInt(getContentResolver(), USER_CLICK_NEXT, 0);
        }

        mWaitStartTime = System.nanoTime();
        mWaiting = true;
        mHandler.postDelayed(mWaitingModePoll, 1000L);
    }

    @Override
    public void onDestroy()
    {
        Log.d("SetupWizard","BootAnimation onDestroy!!");
        mHandler.removeCallbacks(mWaitingModePoll);
        super.onDestroy();
    }
    
    @Override
    public void onPause()
    {
        Log.d("SetupWizard","BootAnimation onPause!!");
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        Log.d("SetupWizard","BootAnimation onResume!!");
        super.onResume();
    }
}
