/*
 * Runs the Wi-Fi step of the setup flow. On creation it does nothing more on an already
 * provisioned device, and it also stops short when isGoogleSetupWizardExist is set. Otherwise it
 * starts a Wi-Fi picker for a result and switches Wi-Fi on. The picker's answer comes back through
 * onActivityResult, which moves the flow forward or back using the inherited executeNextActivity
 * and executeBackActivity helpers. A GOOGLE_SETUP_WIZARD result steps back while the device is
 * unprovisioned, and once it is provisioned re-enables the status bar through the inherited
 * mStatusBarManager.
 */
package com.melrolia.setupwizard;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.evenwell.SetupWizard.R;

public class AllWiFiPickerHandler extends BaseActivity {

    /**
     * Assigned in onCreate only after the provisioned check; showWiFiPicker dereferences it, so it
     * must run after that assignment.
     */
    private WifiManager wiFiManager;


    /* For SystemUI disable flag */
    protected final int mMask_disable_all = 65339392;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SetupWizard", "Wifi onActivityResult(" + requestCode + ", " + resultCode + ")");
        switch(requestCode)
        {
        // Result from the picker started with request code ForceConnectNetwork in showWiFiPicker.
        case ForceConnectNetwork:
            // RESULT_FIRST_USER is the picker's skip without a connection
            if (resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER) {
                executeNextActivity(AllWifiPickerComponent);
            }else if(resultCode == RESULT_CANCELED)
            {
                executeBackActivity(AllWifiPickerComponent);
            }
            break;
            
        // This case looks at provisioning state instead of resultCode, so every result code leads
        // to the same branch choice.
        case GOOGLE_SETUP_WIZARD:
            boolean mDeviceProvisioned = SetupWizardUtils.isDeviceProvisioned(this);
            Log.i("SetupWizard", "WiFiPickerHandler mDeviceProvisioned: " + mDeviceProvisioned);
            if(mDeviceProvisioned == false)
            {
                executeBackActivity(WifiPickerComponent);
            }
            else
            {
                if(mStatusBarManager!=null)
                    mStatusBarManager.disable(mMask_enable);
            }            
            break;
            
        default:
            // The RuntimeException is only handed to the log to record a stack trace; it is not
            // thrown.
            Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. "
                    + "requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data, new RuntimeException());
            break;
        }
        
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            
        Log.d("SetupWizard", "onCreate!!");
        // Returns before the layout, the Wi-Fi manager or the picker are set up when setup has
        // already completed.
        if(SetupWizardUtils.isDeviceProvisioned(AllWiFiPickerHandler.this)){
            return;
        }
        setContentView(R.layout.wifipicker);
        
        /*for All Wi-Fi Picker begin */
        wiFiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        if(isGoogleSetupWizardExist){
            Log.d("AllWifiPicker","Google setup wizard existed.");
        } else{
            showWiFiPicker();
        }
        /*for All Wi-Fi Picker end */
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Prefers the app's own AllWifiActivity with extra type 1. The catch branch instead builds the
     * platform PICK_WIFI_NETWORK action, with extras that show the button bar and a skip option,
     * set an empty back text and move on after connecting. Launch errors are only printed, and
     * Wi-Fi is switched on afterwards whether or not the launch succeeded.
     */
    protected void showWiFiPicker() {
        Intent autoConnectToWifi = new Intent();
        
        try {
            autoConnectToWifi.setClassName(AllWiFiPickerHandler.this, "com.melrolia.setupwizard.wifisetting.AllWifiActivity");
            autoConnectToWifi.putExtra("type", 1);
        } catch (Exception e) {
            e.printStackTrace();
            autoConnectToWifi.setAction("android.net.wifi.PICK_WIFI_NETWORK");
            autoConnectToWifi.putExtra("wifi_enable_next_on_connect", true);
            autoConnectToWifi.putExtra("extra_prefs_show_button_bar", true);
            autoConnectToWifi.putExtra("extra_prefs_set_back_text", "");
            autoConnectToWifi.putExtra("extra_prefs_show_skip", true);
        }
        
        try {
            startActivityForResult(autoConnectToWifi,ForceConnectNetwork);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!wiFiManager.isWifiEnabled()) {
            wiFiManager.setWifiEnabled(true);
        }
    }
}
