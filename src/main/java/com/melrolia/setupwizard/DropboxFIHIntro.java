/*
 * Shows a screen with four buttons, where sign-up, sign-in and skip each finish with their own
 * result code so the caller can choose the next step. A click is ignored while any of the four
 * buttons is disabled. Skip disables itself before finishing, so further clicks during the close
 * are dropped, and back takes no action here.
 */
package com.melrolia.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.evenwell.SetupWizard.R;

public class DropboxFIHIntro extends BaseActivity implements Button.OnClickListener {

    private Button mSignUpWithDropbox;
    private Button mSignInWithDropbox;
    private Button mSkipButton;
    private Button mBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "DropboxFIHIntro onCreate!!");

        setContentView(R.layout.dropbox_fih_intro);

        mSignUpWithDropbox = (Button)findViewById(R.id.signup_with_dropbox);
        mSignUpWithDropbox.setOnClickListener(this);
        mSignInWithDropbox = (Button)findViewById(R.id.signin_with_dropbox);
        mSignInWithDropbox.setOnClickListener(this);
        mSkipButton = (Button)findViewById(R.id.skip_button);
        mSkipButton.setOnClickListener(this);
        mBackButton = (Button)findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Log.d("SetupWizard", "onClick()");
        // If any button is disabled, every click returns at once, which blocks repeated input
        // after skip disables itself.
        if( !mSignUpWithDropbox.isEnabled() || !mSignInWithDropbox.isEnabled()
            || !mSkipButton.isEnabled() || !mBackButton.isEnabled()) {
            return;
        }
        
        Intent intent = new Intent(Intent.ACTION_MAIN);
        switch(view.getId()) {
        case R.id.signup_with_dropbox:
            setResult(SignUpBtnPressed);
            finish();
            break;
        case R.id.signin_with_dropbox:
            setResult(SignInBtnPressed);
            finish();
            break;
        case R.id.skip_button:
            // Disabling the button first makes the guard above reject any later click while the
            // activity finishes.
            mSkipButton.setEnabled(false);
            setResult(SkipButtonPressed);
            finish();
            break;
        // Back sets no result and does not finish, so the screen stays open.
        case R.id.back_btn:
        	break;
        default:
            Log.e("SetupWizard", "Unknown resource id passed in onClick() !!");
            break;
        }
    }

}
