/*
 * Shows a terms-of-use screen and reports the user's choice to the calling step by result code.
 * Back finishes with BackButtonPressed and Next finishes with SkipButtonPressed.
 */
package com.melrolia.setupwizard;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.evenwell.SetupWizard.R;

public class PhoneModeSKT extends BaseActivity implements OnClickListener {
    private Button mNextButton;
    private Button mBackButton;

    @Override
    public void onClick(View view) {
        Log.d("SetupWizard", "onClick()");

        // Clicks from any other view are ignored because there is no default case.
        switch (view.getId()) {
            case R.id.back_btn:
                setResult(BackButtonPressed);
                finish();
                break;
            case R.id.next_btn:
                setResult(SkipButtonPressed);
                finish();
                break;
        }
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "PhoneModeSKT term of use onCreate!!");
        setContentView(R.layout.phone_mode_skt);

        mNextButton = (Button) findViewById(R.id.next_btn);
        mNextButton.setOnClickListener(this);

        mBackButton = (Button) findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(this);

        mNextButton.setTypeface(mTypeface);
        // The Next button is labelled with the agree text, yet it returns the same
        // SkipButtonPressed code that the other steps use to advance.
        mNextButton.setText(R.string.skt_term_of_use_agree);
        mBackButton.setTypeface(mTypeface);
	}

    @Override
    protected void onResume(){
        Log.d("SetupWizard", "PhoneModeSKT term of use onResume!!");
        super.onResume();
    }
}
