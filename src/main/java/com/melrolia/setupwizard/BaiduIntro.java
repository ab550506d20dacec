/*
 * Shows an intro page with an add-account button and a skip button. Either click disables its
 * button, sets the activity result to AddAccountPressed or SkipButtonPressed and finishes, so the
 * caller reads the choice in its onActivityResult.
 */
package com.melrolia.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.evenwell.SetupWizard.R;

public class BaiduIntro extends BaseActivity implements OnClickListener{
	private Button mAddAccountButton;
	private Button mSkipButton;

	@Override
	public void onClick(View v) {
		Log.d("SetupWizard", "onClick()");

		// After a first click disables either button, further clicks on both are ignored, so a
		// double tap cannot set the result twice or call finish again.
		if(!mAddAccountButton.isEnabled() || !mSkipButton.isEnabled()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		switch (v.getId()) {
		case R.id.add_account_btn:
			mAddAccountButton.setEnabled(false);
			setResult(AddAccountPressed);
			finish();
			break;
		case R.id.skip_button:
			mSkipButton.setEnabled(false);
			setResult(SkipButtonPressed);
			finish();
			break;
		default:
			Log.e("SetupWizard", "Unknown resource id passed in onClick() !!");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        Log.d("SetupWizard","onCreate!!");    
        setContentView(R.layout.baidu_intro);
        mAddAccountButton = (Button) findViewById(R.id.add_account_btn);    
        mAddAccountButton.setOnClickListener(this);
        mSkipButton = (Button) findViewById(R.id.skip_button);
        mSkipButton.setOnClickListener(this);
   }
}
