/*
 * Runs the phone mode step of the setup flow. On creation it opens the selection screen, and
 * onActivityResult routes each returned result code to the next step, back a step, or the SKT
 * terms screen. The phone_call_app_mode setting is written here, and only when a path completes.
 * OEM stores 1 straight from the selection screen, while 0 is stored only after the SKT terms
 * screen returns its forward result.
 */
package com.melrolia.setupwizard;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.evenwell.SetupWizard.R;

public class PhoneModeSelectionHandler extends BaseActivity {
	
	/**
	 * Request codes that let onActivityResult tell which child screen returned, so the two must
	 * stay distinct.
	 */
	protected final int PhoneModeSelection=2009;
	protected final int SKTPHONEMODE=20091;

	
	private ContentResolver cr;
	private final String DB_KEY_PHONE_CALL_APP_MODE = "phone_call_app_mode" ;

	/**
	 * Targets the activity by explicit package and class name, so renaming or moving that class
	 * breaks this launch.
	 */
	protected void launchPhoneModeSelectUI(){
		Log.d("SetupWizard", "start PhoneMode select !!");
		Intent intent = new Intent();
		intent.setClassName("com.evenwell.SetupWizard", "com.melrolia.setupwizard.PhoneModeSelection");
		startActivityForResult(intent,PhoneModeSelection);
	}


	/**
	 * Reached only from the SKT result of the selection screen; backing out of it reopens the
	 * selection.
	 */
	protected void launchSKTTermOfUse(){
		Log.d("SetupWizard", "start SKT Term Of Service !!");
		Intent intent = new Intent();
		intent.setClassName("com.evenwell.SetupWizard", "com.melrolia.setupwizard.PhoneModeSKT");
		startActivityForResult(intent, SKTPHONEMODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d("SetupWizard", "PhoneModeSelectionHandler onActivityResult("+requestCode+", "+resultCode+")");
		
		
		switch(requestCode){
		case PhoneModeSelection:
			// 301 is OEM; the setting becomes 1 only on this path. 306 or a cancel steps back, and
			// 308 opens the SKT terms instead of moving on.
			if(resultCode == SkipButtonPressed){
				executeNextActivity(PhoneModeSelectComponent);
				Settings.System.putInt(cr, DB_KEY_PHONE_CALL_APP_MODE, 1);	
			}else if(resultCode == BackButtonPressed || resultCode == RESULT_CANCELED){
				executeBackActivity(PhoneModeSelectComponent);
			}else if(resultCode == SkipButtonPressed_SKT){
				launchSKTTermOfUse();
			}else{
				Log.e("SetupWizard", "Error resultCode: "+resultCode);
			}		
			break;

		case SKTPHONEMODE:
			// After the SKT terms, 301 stores mode 0 and moves on. 306 or a cancel reopens the
			// selection screen, and any other result code is silently ignored.
			if(resultCode == SkipButtonPressed){
				executeNextActivity(PhoneModeSelectComponent);
				Settings.System.putInt(cr, DB_KEY_PHONE_CALL_APP_MODE, 0);
			}else if(resultCode == BackButtonPressed || resultCode == RESULT_CANCELED){
				launchPhoneModeSelectUI();
			}
			break;

		default:
			// A new RuntimeException is passed only so the log carries a stack trace; no
			// navigation happens for an unknown request code.
			Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. requestCode: " 
					+ requestCode + " resultCode: " +resultCode+ " data: " + data, 
					new RuntimeException());
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SetupWizard", "PhoneModeSelectionHandler onCreate!!");
	
		setContentView(R.layout.handler_layout);	
		// Must be set before any result arrives, because both write paths in onActivityResult use
		// it.
		cr = this.getContentResolver();
	
		launchPhoneModeSelectUI();
	}

}
