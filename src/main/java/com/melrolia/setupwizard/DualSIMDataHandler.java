/*
 * Starts DualSIMDataSettings for a result behind a blank layout, then moves the wizard forward on
 * RESULT_OK or RESULT_FIRST_USER and back on RESULT_CANCELED. On a device that is already
 * provisioned, onCreate returns before setting the layout or starting the settings screen.
 */
package com.melrolia.setupwizard;

import android.content.Intent;
import android.os.Bundle;

import com.evenwell.SetupWizard.R;
import com.melrolia.setupwizard.simsetting.DualSIMDataSettings;

public class DualSIMDataHandler extends BaseActivity {
	/**
	 * onActivityResult uses this code to recognise the result of the settings screen.
	 */
	private static final int REQUEST_CODE = 13111;

	private void startDualSIMSettings() {
		Intent intent = new Intent(this, DualSIMDataSettings.class);
		startActivityForResult(intent, REQUEST_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			// Any other result code leads to no navigation.
			if (resultCode == RESULT_FIRST_USER
					|| resultCode == RESULT_OK) {
				executeNextActivity(DualSIMDataComponent);
			} else if (resultCode == RESULT_CANCELED) {
				executeBackActivity(DualSIMDataComponent);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SetupWizardUtils.isDeviceProvisioned(this)) {
			return;
		}
		
		setContentView(R.layout.handler_layout);
		
		startDualSIMSettings();
	}

}
