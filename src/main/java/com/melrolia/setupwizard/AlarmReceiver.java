/*
 * Reacts to a shutdown broadcast by turning the screen on and holding it on. If the Google setup
 * wizard is installed, it clears that app's data. It then shows an idle-timeout toast and powers
 * the device off 5000 ms later. The wake lock taken in onReceive is released by the delayed task
 * just before it calls CommFunc.shutdown.
 */
package com.melrolia.setupwizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.widget.Toast;

import com.evenwell.SetupWizard.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "SetupWizard";
	private Context mContext;
	private WakeLock wl;

	@Override
    public void onReceive(Context context, Intent intent) {
    	mContext = context;
        // Any other action, or a null intent or action, is ignored.
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("com.melrolia.InfocusSetupWizard.SHUTDOWN")) {
            Log.i(LOG_TAG, "Intent action: " + intent.getAction());
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on so the toast is visible, and the full wake
            // lock keeps it on until the delayed task runs.
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                     PowerManager.ACQUIRE_CAUSES_WAKEUP, "shutdown");
             wl.acquire();
            
            if (CommFunc.isPackageExisted(mContext, "com.google.android.setupwizard")) {
                String clearResult = clearGooglePreferences();
                Log.i(LOG_TAG, "clearResult: " + clearResult);
            } 
            
            Toast.makeText(context, R.string.idle_too_long_toast, Toast.LENGTH_LONG).show();
            // A Handler created in onReceive posts to the main thread's looper, so the shutdown
            // runs there about 5 seconds after the toast appears.
            Handler h = new Handler();
            h.postDelayed(new Runnable(){
                public void run(){
                    // The isHeld check keeps release from being called on a lock that is no longer
                    // held.
                    if (wl.isHeld()) wl.release();
                    
                    CommFunc.shutdown(mContext);
                }
            }, 5000);
        }
    }
    
    /**
     * Runs pm clear for the Google setup wizard package and returns everything the command
     * printed.
     */
    private String clearGooglePreferences() {
        try {
            Process process = Runtime.getRuntime().exec("pm clear com.google.android.setupwizard");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Drain all output before waiting so the process does not block on a full pipe.
            int numRead = 0;
            char[] buffer = new char[4096];
            StringBuffer commandOutput = new StringBuffer();
            while ((numRead = bufferedReader.read(buffer)) > 0) {
                commandOutput.append(buffer, 0, numRead);
            }
            bufferedReader.close();
            process.waitFor();
            return commandOutput.toString();
        } catch (Exception e) {
            // A failure here propagates out of onReceive after the wake lock is taken, so no toast
            // is shown and no shutdown is scheduled.
            throw new RuntimeException(e);
        }
    }

}
