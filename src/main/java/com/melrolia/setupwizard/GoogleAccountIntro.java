/*
 * Intro screen for adding an account during setup, with add, skip and back buttons. Each button
 * finishes the activity with its own result code from BaseActivity, which the caller can use to
 * decide the next step. After add or skip is pressed its button is disabled, so later clicks, back
 * included, are ignored.
 */
package com.melrolia.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.evenwell.SetupWizard.R;

public class GoogleAccountIntro extends BaseActivity implements OnClickListener {

	@Override
	public void onClick(View view) {
		Log.d("SetupWizard", "onClick()");
		// Once add or skip has been pressed, every later click returns here, so the activity
		// cannot set a second result.
		if (!mAddAccountButton.isEnabled() || !mSkipButton.isEnabled()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		switch (view.getId()) {
		case R.id.add_account_btn:
			mAddAccountButton.setEnabled(false);
			setResult(AddAccountPressed);
			finish();
			break;
		case R.id.next_btn:
			mSkipButton.setEnabled(false);
			setResult(SkipButtonPressed);
			finish();
			break;
		case R.id.back_btn:
			setResult(BackButtonPressed);
			finish();
			break;
		default:
			Log.e("SetupWizard", "Unknown resource id passed in onClick() !!");
		}
	}

	private Button mAddAccountButton;
	private Button mSkipButton;
	private Button mBackButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SetupWizard", "GoogleAccountIntro onCreate!!");
		setContentView(R.layout.google_account_intro);	
        mAddAccountButton = (Button) findViewById(R.id.add_account_btn);
        mAddAccountButton.setOnClickListener(this);
        mSkipButton = (Button) findViewById(R.id.next_btn);
        mSkipButton.setOnClickListener(this);
        mBackButton = (Button) findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(this);
        // Only the skip and back buttons get the shared typeface from BaseActivity.
        mSkipButton.setTypeface(mTypeface);
        mBackButton.setTypeface(mTypeface);
	}
}
