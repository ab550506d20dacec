/*
 * Presents the upload service opt-in step of setup. A checkbox records consent. The next button
 * saves a completion flag in the base class's preferences, passes the consent to the upload agent
 * and moves on. Back picks an earlier step based on which accounts exist.
 */
package com.melrolia.setupwizard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;
import com.melrolia.UploadAgentService.IUploadAgent;
import com.melrolia.UploadAgentService.UploadAgent;

public class UploadAgentIntro extends BaseActivity implements View.OnClickListener {
	private Button mBackButton;
	private Button mSkipButton;
	private CheckBox mTermOfCheck;
	private TextView mDesTextView;
	private final String UPLOADAGENT_USER_SETUP = "UPLOADAGENT_USER_SETUP";
	/**
	 * Kept in step with the checkbox by its listener, including changes made in onResume or by
	 * tapping the description.
	 */
	private boolean isUserAgree = false;
	private IUploadAgent uploadAgent;
	
	
	@Override
	public void onClick(View v) {
		Log.d("SetupWizard", "onClick()");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		switch (v.getId()) {
		case R.id.next_btn: 
			
			// commit writes synchronously, so the flag is stored before the wizard moves on.
			SharedPreferences.Editor setupCmplt = isSetupComplete.edit();
			setupCmplt.putBoolean(UPLOADAGENT_USER_SETUP, true);
			setupCmplt.commit();
			uploadAgent.updateUploadServiceStatus(isUserAgree);
			executeNextActivity(UploadAgentComponent);
			finish();
			break;
		case R.id.back_btn: 
			// Both account types present leads to location settings, only the first leads to date
			// and time, and without the first the account step opens; this screen is not finished
			// here.
			if(isAccountCreated("com.melrolia.cloudagent2.node.dropbox")) {
				if(isAccountCreated("com.melrolia.account")) {
					executeNextActivity(LocationInfoSettingsComponent);
				} else {
					executeNextActivity(DateTimeSetup);
				}
			} else {
				executeNextActivity(InfocusAccountComponent);
			}
			break;
		case R.id.upload_agent_des_textview:
			mTermOfCheck.setChecked(!mTermOfCheck.isChecked());
			break;
		default:
			Log.e("SetupWizard", "Unknown resource id passed in onClick() !!");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.d("SetupWizard", "UploadAgentIntro onCreate!!");
		uploadAgent = UploadAgent.getUploadAgent(getApplicationContext());
		setContentView(R.layout.upload_agent_intro);
		
		mSkipButton = (Button) findViewById(R.id.next_btn);
		mSkipButton.setOnClickListener(this);
		
		mBackButton = (Button) findViewById(R.id.back_btn);
		mBackButton.setOnClickListener(this);
		mSkipButton.setTypeface(mTypeface);
		mBackButton.setTypeface(mTypeface);
		
		mTermOfCheck = (CheckBox)findViewById(R.id.upload_agent_des);
		// Seeds the consent from the layout's initial state, since the listener fires only on
		// later changes.
		isUserAgree = mTermOfCheck.isChecked();
		mTermOfCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				Log.i("SetupWizard", "onCheckedChanged: " + isChecked);
				isUserAgree = isChecked;
			}
		});

		mDesTextView = (TextView) findViewById(R.id.upload_agent_des_textview);
		mDesTextView.setOnClickListener(this);
		mDesTextView.setMovementMethod(LinkMovementMethod.getInstance());

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("SetupWizard", "UploadAgentIntro onResume!!");
		
		mDesTextView.setText(Html.fromHtml(getString(R.string.upload_agent_des_text)));
		
		// The saved consent is restored only after the step has been completed once; a first visit
		// keeps the layout's default.
		if(isSetupComplete.getBoolean(UPLOADAGENT_USER_SETUP, false) == true) {
			mTermOfCheck.setChecked(uploadAgent.isUserAgreeUpload());
		}
	}
}
