/*
 * Shows one user-experience-program dialog as soon as the activity is created, and closes the
 * activity when the dialog's button or the back key is pressed. onCreate must build themedContext
 * and set mContext before calling showUserExperienceDialog, because the dialog builder and the
 * title inflater read both. On watermark builds, the brand words in the message are replaced with
 * a configured brand name.
 */
package com.melrolia.setupwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.evenwell.SetupWizard.R;

public class UserExperienceActivity extends Activity {
	private final String LOG_TAG = "SetupWizard";
	private Context mContext;
	/**
	 * Serves both as the result code set on back press and as the request code that makes
	 * onActivityResult finish.
	 */
	private final int LEGALTERM = 2010;
	private ContextThemeWrapper themedContext;

	private void showUserExperienceDialog() {
		AlertDialog.Builder alertdialogbuilder;
		// Without the Google setup wizard the builder also gets the app's own DialogTheme;
		// otherwise the themed context alone sets the look.
		if (!BaseActivity.isGoogleSetupWizardExist) {
			alertdialogbuilder = new AlertDialog.Builder(themedContext,
					R.style.DialogTheme);
		} else {
			alertdialogbuilder = new AlertDialog.Builder(themedContext);
		}
		View title = LayoutInflater.from(mContext).inflate(
				R.layout.custom_title, null);

		String message = getString(R.string.hmd_user_experience_program_message);
		if (getResources().getBoolean(R.bool.isWatermark)) {
			String brand = getString(R.string.brand_name_watermark);
			// Each of the three spellings is replaced separately, so a message naming both "HMD"
			// and "Nokia" shows the brand name twice.
			message = message.replace("HMD", brand).replace("Nokia", brand)
					.replace("NOKIA", brand);
		}

		alertdialogbuilder.setCustomTitle(title);
		alertdialogbuilder.setMessage(message);
		alertdialogbuilder.setPositiveButton(
				R.string.datausage_dialog_positive_btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		AlertDialog alert = alertdialogbuilder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
		// The listener returns true for every key, so all key events are consumed, and only back
		// also finishes the activity.
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return true;
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "onActivityResult(" + requestCode + ", " + resultCode
				+ ")");
		// Other request codes are only logged and leave the activity open.
		if (requestCode == LEGALTERM) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(LEGALTERM);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themedContext = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
		mContext = this;
		setContentView(R.layout.handler_layout);
		showUserExperienceDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
}
