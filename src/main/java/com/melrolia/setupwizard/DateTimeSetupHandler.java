/*
 * Optionally sets the automatic time and time-zone settings from SIM readiness, then opens the
 * date and time screen and moves the wizard according to the result it returns. onCreate writes
 * the settings before calling launchDateTimeSetup, so they are already in place when the child
 * screen opens. If the target activity cannot be found, the wizard skips straight to the next
 * step.
 */
package com.melrolia.setupwizard;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.evenwell.SetupWizard.R;

public class DateTimeSetupHandler extends BaseActivity {
    protected void launchDateTimeSetup() {
        Log.d("SetupWizard", "launch DateTimeSetup!!");
        final Intent it = new Intent();
        it.setClassName("com.evenwell.SetupWizard", "com.melrolia.setupwizard.DateTimeMain");
            
        // When the component is missing, executeNextActivity moves the wizard forward so it does
        // not stall on this blank handler screen.
        if (CommFunc.isPackageExist(this, "com.evenwell.SetupWizard/com.melrolia.setupwizard.DateTimeMain")) {
            Log.d("SetupWizard", "Find activity to process DateTimeSettings.");
            startActivityForResult(it, DateTimeSetup);
        } else {
            Log.e("SetupWizard", "Can't find activity to process DateTimeSettings.");
            executeNextActivity(DateTimeSetup);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");
        switch (requestCode) {
        case DateTimeSetup:
            // Only SkipButtonPressed and BackButtonPressed move the wizard; any other result code
            // from the date and time screen leads to no navigation here.
            if (resultCode == SkipButtonPressed) {
                executeNextActivity(DateTimeSetup);
            } else if (resultCode == BackButtonPressed) {
                executeBackActivity(DateTimeSetup);
            }
            break;
        default:
            // The new RuntimeException is only passed to the log call, to record a stack trace;
            // unknown request codes cause no navigation.
            Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data, new RuntimeException());
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.handler_layout);
        
        boolean isAutoTimeCheckSim = this.getResources().getBoolean(R.bool.isAutoTimeCheckSim);
        Log.i("SetupWizard", "isAutoTimeCheckSim = " + isAutoTimeCheckSim);
        if(isAutoTimeCheckSim){
        	// From API 17 the values are written to Settings.Global, and before that to
        	// Settings.System; in both cases 1 is written when the SIM is ready and 0 when it is
        	// not.
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
	            Settings.Global.putInt(getContentResolver(),
	                    Settings.Global.AUTO_TIME, CommFunc.IsSimCardReady(this) ? 1 : 0);
	            Settings.Global.putInt(getContentResolver(),
	                    Settings.Global.AUTO_TIME_ZONE, CommFunc.IsSimCardReady(this) ? 1 : 0);
        	}else{
	            Settings.System.putInt(getContentResolver(),
	                    Settings.System.AUTO_TIME, CommFunc.IsSimCardReady(this) ? 1 : 0);
	            Settings.System.putInt(getContentResolver(),
	                    Settings.System.AUTO_TIME_ZONE, CommFunc.IsSimCardReady(this) ? 1 : 0);
        	}
        }

        launchDateTimeSetup();
    }
}
