/*
 * Entry activity that routes the first boot. If the device is already provisioned it calls
 * Finish_done. Otherwise it reads the ro.boot.fac property and the factory_page_show entry of a
 * system config file. It then starts either the factory page or the boot animation step of the
 * setup wizard by explicit component name.
 */
package com.melrolia.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evenwell.SetupWizard.R;

public class FirstPageHandler extends BaseActivity{
	final String RO_BOOT_FC = "ro.boot.fac";
	final String SIM_CONFIG = "persist.multisim.config";
	final int WHITE = 0xFFFFFFFF;
	final int BLACK = 0xFF000000;	
	final String RO_BOOT_FC_DEFAULT_VALUE = "0";
	final String FAC_DIRECTORY =  "fac";
	
	final String FILENAME_SIM_STATUS = "sim_status";
	final String FILENAME_SIM2_STATUS = "sim2_status";
	final String FILENAME_IMEI = "imei";
	final String FILENAME_IMEI2 = "imei2";
	final String FILENAME_MEID = "meid";
	final String FILENAME_SKUID = "skuid";
	final String FILENAME_SDCARD_STATUS = "sdcard_status";
	final String FILENAME_PRODUDCTID = "productid";
	final String FILENAME_BT_MAC = "btmac";
	final String FILENAME_WIFI_MAC = "wifimac";
	final char END_CHAR = '\0';
	byte[] mBuffer = new byte[512];
	
	/**
	 * Launch failures are printed and swallowed, so this activity stays open if the target cannot
	 * start.
	 */
	private void launchFactoryPage() {
		Log.d("SetupWizard", "[FirstPageHandler]launch Factory page!!");
		Intent intent = new Intent(); 
		intent.setClassName("com.evenwell.SetupWizard",
				"com.melrolia.setupwizard.FactoryPage"); 
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void launchSetupWizard() {
		Log.d("SetupWizard", "[FirstPageHandler]launch InfocusSetupWizard!!");
		Intent intent = new Intent(); 
		intent.setClassName("com.evenwell.SetupWizard",
				"com.melrolia.setupwizard.BootAnimationHandler"); 
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handler_layout);
		Log.d("SetupWizard", "FirstPageHandler onCreate!!");

		boolean mDeviceProvisioned = SetupWizardUtils.isDeviceProvisioned(this);
        Log.d("SetupWizard", "[FirstPageHandler] mDeviceProvisioned: " + mDeviceProvisioned);
        if (mDeviceProvisioned){
        	Log.d("SetupWizard", "mDeviceProvisioned : 1 , disable InfocusSetupWizard !!");
        	Finish_done();
        } else {
    	    Log.d("SetupWizard", "mDeviceProvisioned : 0 , continue executing InfocusSetupWizard !!");
    	
    	    // A missing or empty property counts as "0", which leads to the normal wizard.
    	    String mRo_boot_fc = CommFunc.getPropertyValue(RO_BOOT_FC);
    	    if (mRo_boot_fc == null || mRo_boot_fc.equals("")) {
    	    	Log.e("SetupWizard","mRo_boot_fc is null, set value as default!!");
    	    	mRo_boot_fc = RO_BOOT_FC_DEFAULT_VALUE;
    	    }
    	    Log.i("SetupWizard","[FirstPageHandler] mRo_boot_fc: " + mRo_boot_fc);

    	    String factory_page_show = CommFunc.ReadExternalDefaultCfgFile(this, "/system/etc/EvenwellSetupWizardCfg.xml", "factory_page_show");
        	// The factory page opens only when both tests pass; for example, "1" with "show" opens
        	// it, while "0" with "show", or "1" with any other value, starts the wizard.
        	if((!mRo_boot_fc.equals(RO_BOOT_FC_DEFAULT_VALUE)) && (factory_page_show.equals("show"))) {
    	        launchFactoryPage();
    	    }else {
    	        launchSetupWizard();
    	    }
        }
	}
}
