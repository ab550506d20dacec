/*
 * Asks whether setup may use the network and stores the answer as 1 (agree) or 0 (decline) in a
 * system setting. onCreate pre-selects the matching radio button. Next with agree saves 1 and
 * moves on through the base class helper with DataUsageComponent. Next with decline first shows a
 * dialog that cannot be cancelled; only its positive button saves 0 and moves on. The Back button
 * and the hardware back key both return to the previous step.
 */
package com.melrolia.setupwizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evenwell.SetupWizard.R;

public class DataUsageActivity extends BaseActivity implements
		View.OnClickListener {

	private RadioGroup mConfirm_Group;
	private RadioButton mAgree;
	private RadioButton mDisagree;
	private Button mNextButton;
	private Button mBackButton;
	private ContextThemeWrapper themedContext;
	/**
	 * Setting key read in onCreate and written by both the agree path and the confirmed-decline
	 * path.
	 */
	private final String KEY_SETUPWIZRD_USE_NETWORK = "setupwizard_use_network";
	
	@Override
	public void onClick(View v) {
		Log.d("SetupWizard", "onClick()");
		switch (v.getId()) {
		case R.id.next_btn:
			try {
				// Any exception from saving or navigating is only printed, so the user stays on
				// this screen.
				setUseNetworkState();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.back_btn:
			executeBackActivity(DataUsageComponent);
			break;
		}
	}

	private void setUseNetworkState(){
		// With no button checked the id is -1, which reaches default: nothing is saved and the
		// screen stays put.
		switch (mConfirm_Group.getCheckedRadioButtonId()) {
		case R.id.radio_agree:
			// The value is stored before leaving the screen.
			Settings.System.putInt(getContentResolver(), KEY_SETUPWIZRD_USE_NETWORK, 1);
			executeNextActivity(DataUsageComponent);
			break;
		case R.id.radio_disagree:
			show_trafficprompt_msg();
			break;
		default:
			Log.e("SetupWizard", "Wrong Button id !!");
			break;
		}
	}
	
	private void show_trafficprompt_msg() {
		// themedContext is created in onCreate, so this must run after onCreate.
		AlertDialog.Builder build = new AlertDialog.Builder(themedContext);
		build.setTitle(R.string.terms_title);
		build.setMessage(R.string.traffic_prompt_content);
		build.setPositiveButton(R.string.datausage_dialog_positive_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.e("SetupWizard", "User don't agree to use network");
						// Declining is saved only here, after the user confirms it.
						Settings.System.putInt(getContentResolver(), KEY_SETUPWIZRD_USE_NETWORK, 0);
						executeNextActivity(DataUsageComponent);
					}
				});

		build.setNegativeButton(R.string.datausage_dialog_negitive_btn,
				new DialogInterface.OnClickListener() {
					// AlertDialog dismisses itself after any button, so this returns the user to
					// the radio choice with nothing saved.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		AlertDialog dlgDownloader = build.create();
		// With both cancel paths turned off, only the two buttons can close the dialog.
		dlgDownloader.setCanceledOnTouchOutside(false);
		dlgDownloader.setCancelable(false);
		dlgDownloader.show();
		// Disable the back button while the dialog is shown
		dlgDownloader.getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_DISABLE_BACK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SetupWizard", "DataUsageActivity onCreate!!");
		{
			// Clears translucent bars and lays content out behind a transparent status bar.
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
		}
		
		setContentView(R.layout.data_usage);
		// Light dialog theme applied only to the decline prompt.
		themedContext = new android.view.ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
		mNextButton = (Button) findViewById(R.id.next_btn);
		mNextButton.setOnClickListener(this);

		mBackButton = (Button) findViewById(R.id.back_btn);
		mBackButton.setOnClickListener(this);
		mConfirm_Group = (RadioGroup) findViewById(R.id.confirm_group);
		mAgree = (RadioButton) findViewById(R.id.radio_agree);
		mDisagree = (RadioButton) findViewById(R.id.radio_disagree);
		mNextButton.setTypeface(mTypeface);
		mBackButton.setTypeface(mTypeface);
		
		// Defaults to 1 when unset, so a first run starts on agree. Any other stored value, such
		// as 2, leaves both buttons unchecked, and Next then only logs.
		int iUseNetwork = Settings.System.getInt(getContentResolver(), KEY_SETUPWIZRD_USE_NETWORK, 1);
		if (iUseNetwork == 1) {
			mAgree.setChecked(true);
		} else if (iUseNetwork == 0) {
			mDisagree.setChecked(true);
		} else {
			Log.e("SetupWizard", "Wrong isAgree value");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the key so the default back handling does not also run.
			executeBackActivity(DataUsageComponent);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		Log.d("SetupWizard", "DataUsageActivity onResume!!");
		super.onResume();
	}
}
