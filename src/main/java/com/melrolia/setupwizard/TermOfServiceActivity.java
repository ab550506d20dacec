/*
 * Shows the device's legal terms during setup and finishes once they have been seen. If some
 * activity answers a dedicated service-terms action, it is started for a result, and any result
 * for that request finishes this screen. Otherwise an alert dialog is built in one of three forms
 * chosen by resource flags. The dialog's positive button or the back key finishes the activity.
 * The dialog uses the light theme wrapper that onCreate sets before anything reads it.
 */
package com.melrolia.setupwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;

public class TermOfServiceActivity extends Activity  {

	private final String LOG_TAG = "SetupWizard";
	/**
	 * Request code for both launches, and also the result code returned on back press.
	 */
	private final int LEGALTERM = 2010;
	private ContextThemeWrapper themedContext;

	private Context mContext;
	private final String LEGAL_TERM_IN_SETTINGS = "com.android.settings/com.android.settings.FihLegalSettings";

	/**
	 * Splits the flattened package/class string into an explicit target and starts it with the
	 * same request code; launch failures are only printed.
	 */
	private void showLegelTerm() {
		ComponentName mComponent = ComponentName.unflattenFromString(
				LEGAL_TERM_IN_SETTINGS);
		Intent mIntent = new Intent();
		mIntent.setClassName(mComponent.getPackageName() , mComponent.getClassName());
		try {
			startActivityForResult(mIntent, LEGALTERM);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The watermark flag is checked first, so it wins when both flags are set. Only the last
	 * branch uses the plain framework title instead of the two-line custom title view.
	 */
	private void show_legal_msg() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(themedContext);
		boolean isHmdLegalTerm = getResources().getBoolean(R.bool.isHmdLegalTerm);
        if(getResources().getBoolean(R.bool.isWatermark)) {
            String title = getString(R.string.hmd_legal_title);
            String subtitle = getString(R.string.hmd_legal_sub_title);
            String message = getString(R.string.hmd_legal_message);
            String brandName = getString(R.string.brand_name_watermark);
            String mTitle = "";
        	String mSubTitle = "";
        	String mMessage = "";
        	// String.replace is literal and case-sensitive, so only the three listed spellings of
        	// each brand word are swapped, in turn, for title, subtitle and message.
        	mTitle = title.replace("HMD", brandName);
        	mTitle = mTitle.replace("Nokia", brandName);
        	mTitle = mTitle.replace("NOKIA", brandName);
        	mSubTitle = subtitle.replace("HMD", brandName);
        	mSubTitle = mSubTitle.replace("Nokia", brandName);
        	mSubTitle = mSubTitle.replace("NOKIA", brandName);
        	mMessage = message.replace("HMD", brandName);
        	mMessage = mMessage.replace("Nokia", brandName);
        	mMessage = mMessage.replace("NOKIA", brandName);
        	// Two fixed text fragments are removed from the message by replacing them with an
        	// empty string.
        	mMessage = mMessage.replace("12 Sample Road, 10001 Sampleville, Nowhere", "");
        	mMessage = mMessage.replace("12 Sample Road, 10010 Sampleville, Nowhere", "");

        	View title_view = this.getLayoutInflater().inflate(R.layout.alert_title_view, null);
            TextView alertTitle = (TextView) title_view.findViewById(R.id.alertTitle);
            alertTitle.setText(mTitle);
            TextView alertSubTitle = (TextView) title_view.findViewById(R.id.alertSubTitle);
            alertSubTitle.setText(mSubTitle);
            mBuilder.setCustomTitle(title_view);
            mBuilder.setMessage(mMessage);
        } else if (isHmdLegalTerm) {
        	String title = getString(R.string.hmd_legal_title);
        	String subtitle = getString(R.string.hmd_legal_sub_title);
        	String message = getString(R.string.hmd_legal_message);
        	
        	View title_view = this.getLayoutInflater().inflate(R.layout.alert_title_view, null);
            TextView alertTitle = (TextView) title_view.findViewById(R.id.alertTitle);
            alertTitle.setText(title);
            TextView alertSubTitle = (TextView) title_view.findViewById(R.id.alertSubTitle);
            alertSubTitle.setText(subtitle);
            mBuilder.setCustomTitle(title_view);
            mBuilder.setMessage(message);
        	
        } else {
        	String brandName = getString(R.string.brand_name_proxy);
            // Every occurrence of the placeholder token is replaced with the configured brand
            // name.
            String title = getString(R.string.fih_legal_title).replace("[BRAND_NAME_PROXY]", brandName);
            String message = getString(R.string.fih_legal_message).replace("[BRAND_NAME_PROXY]", brandName);
            
            mBuilder.setTitle(title);
            mBuilder.setMessage(message);
        }
		mBuilder.setPositiveButton(R.string.datausage_dialog_positive_btn,
				new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int idx) {
				TermOfServiceActivity.this.finish();
			}});
		AlertDialog dialog = mBuilder.create();
        // Outside touches do not close the dialog, so only the button or the back key ends this
        // screen.
        dialog.setCanceledOnTouchOutside(false);
        Window mWindow = dialog.getWindow();
        if (!BaseActivity.isGoogleSetupWizardExist && mWindow != null) {
            mWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
        }
        dialog.show();
        // Returns true for every key, so all keys are consumed; back dismisses the dialog and
        // finishes.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    TermOfServiceActivity.this.finish();
                }
                return true;
            }
        });
	}
	
	/**
	 * Any result for the legal-term request finishes this screen whatever its code; other request
	 * codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
		
		switch(requestCode) {
		case LEGALTERM:
			this.finish();
			break;
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The legal-terms dialog uses the framework's device-default light dialog theme.
		themedContext = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
		mContext = this; 
		setContentView(R.layout.handler_layout);
		// A device with no handler for the action gets the built-in dialog instead of the launch.
		if(CommFunc.isIntentAvailable(mContext, "com.evenwell.intent.action.serviceterm")) {
			Intent mService = new Intent("com.evenwell.intent.action.serviceterm");
			try {
				Log.d(LOG_TAG, "startActivityForResult LEGALTERM");
				startActivityForResult(mService, LEGALTERM);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d(LOG_TAG, "show_legal_msg");
			show_legal_msg();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
	
	/**
	 * Returns the value 2010 as the result code rather than RESULT_OK or RESULT_CANCELED.
	 */
	@Override
    public void onBackPressed() {
        setResult(LEGALTERM);
        finish();
    }
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
