/*
 * Account intro screen for the brand's own cloud service, with the same three buttons and result
 * codes as the other account intro. Add and skip disable their own buttons, and after that all
 * clicks are ignored. Back finishes without disabling anything. At creation the title, the terms
 * text and the add-account label have every [BRAND_NAME] placeholder replaced with the brand_name
 * string resource.
 */
package com.melrolia.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;

public class InfocusAccountIntro extends BaseActivity implements OnClickListener {
	
	private Button mAddAccountButton;
	private Button mSkipButton;
	private Button mBackButton;

	@Override
	public void onClick(View view) {
		Log.d("SetupWizard", "onClick()");
		// After add or skip has been pressed, later clicks, back included, return here, so only
		// one result is set.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SetupWizard", "onCreate!!");
		setContentView(R.layout.cloud_service_account_intro);
        mAddAccountButton = (Button) findViewById(R.id.add_account_btn);
        mAddAccountButton.setOnClickListener(this);
        mSkipButton = (Button) findViewById(R.id.next_btn);
        mSkipButton.setOnClickListener(this);
        mBackButton = (Button) findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(this);
        // The add-account button keeps its layout font; only skip and back get the shared
        // typeface.
        mSkipButton.setTypeface(mTypeface);
        mBackButton.setTypeface(mTypeface);
        
        String brandName = getString(R.string.brand_name);

        // Each of the three texts is read from the inflated layout, has the placeholder replaced,
        // and is written back; for example, "Join [BRAND_NAME] cloud" with brand "Acme" becomes
        // "Join Acme cloud".
        TextView title = (TextView) findViewById(R.id.title_content);
        CharSequence titleText = title.getText();
        // String.replace swaps every occurrence, so a placeholder used twice is filled in both
        // places.
        titleText = ((String) titleText).replace("[BRAND_NAME]", brandName);
        title.setText(titleText);
        
        TextView serviceDesc = (TextView) findViewById(R.id.terms_of_service_text);
        CharSequence serviceDescText = serviceDesc.getText();
        serviceDescText = ((String) serviceDescText).replace("[BRAND_NAME]", brandName);
        serviceDesc.setText(serviceDescText);
        
        CharSequence mAddAccountText = mAddAccountButton.getText();
        mAddAccountText = ((String) mAddAccountText).replace("[BRAND_NAME]", brandName);
        mAddAccountButton.setText(mAddAccountText);        
	}
}
