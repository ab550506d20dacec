/*
 * Runs the Dropbox cloud login step in one of two modes, chosen by the inherited
 * isWizardScriptOverlay flag. In wizard-script mode, onCreate opens the cloud agent's Dropbox
 * login screen. If isDropBoxFIHExist is false or a Dropbox account already exists, it instead
 * hands straight on through done, which asks WizardManagerHelper for the next step's intent. In
 * the other mode, the login screen always opens and results route through executeNextActivity and
 * executeBackActivity. onActivityResult maps the login screen's codes to moving on, retrying or
 * going back. It also relaunches the login when the next wizard step comes back cancelled and no
 * account exists yet.
 */
package com.melrolia.setupwizard;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.evenwell.SetupWizard.R;

public class AddDropBoxFIHHandler extends BaseActivity {
    public static final int ACTIVITY_REQUEST_CODE = 100;
    public static final int ACTIVITY_RESULT_SUCCESS = 101;
    public static final int ACTIVITY_RESULT_BACK = 102; // go back to the previous step
    public static final int ACTIVITY_RESULT_NEXT = 103; // go on to the next step
    public static final int ACTIVITY_RESULT_FAIL = 104; // account not created,
    // back to cloud agent intro page.
    private static final int NEXT_REQUEST_CODE = 1;
    
    /**
     * Sent to the login screen with ACTIVITY_REQUEST_CODE as its value.
     */
    public static final String INTENT_EXTRA_KEY_SETUP_WIZARD = "intent_extra_key_setup_wizard";
    
    public static final int USER_PRESS_BACK = 0; // back from activity
    
    protected final int AddWWCloudIntro = 2005;

    /**
     * Starts the step that WizardManagerHelper derives from this activity's intent and result
     * code, under NEXT_REQUEST_CODE so its return lands in onActivityResult. A launch failure is
     * only printed, leaving this screen in place.
     */
    @Override
    public void done(Intent intent, int resultCode) {
        Intent result = WizardManagerHelper.getNextIntent(intent, resultCode);
        try {
            startActivityForResult(result, NEXT_REQUEST_CODE);
        } catch (Exception rae) {
            rae.printStackTrace();
        }
    }

    protected void launchDropBoxIntroUI() {
        Log.d("SetupWizard", "start add Cloud Service [WW] !!");
        
        final ComponentName cn = ComponentName.unflattenFromString("com.melrolia.cloudagent2/com.melrolia.cloudagent2.node.dropbox.DropboxCloudLoginActivity");
        Intent intent = new Intent();
        intent.setClassName(cn.getPackageName(), cn.getClassName());
        intent.putExtra(INTENT_EXTRA_KEY_SETUP_WIZARD, ACTIVITY_REQUEST_CODE);
        // A failed launch is printed and swallowed, so no result arrives and the handler screen
        // stays shown.
        try {
            startActivityForResult(intent, AddWWCloudIntro); // intent for WWCloud
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");
        switch (requestCode) {
            case NEXT_REQUEST_CODE:
                // Only a cancelled return, meaning the user backed out of the next step, is
                // handled; other codes from that step are ignored.
                if(resultCode == RESULT_CANCELED)
                {
                    Log.d("SetupWizard", "NEXT_REQUEST_CODE, Activity.RESULT_CANCELED");
                    // Backing out reopens the login while the Dropbox account is still missing.
                    // Otherwise this step also cancels and finishes, so the wizard moves back one
                    // more step.
                    if (isDropBoxFIHExist && !isAccountCreated("com.melrolia.cloudagent2.node.dropbox")) {
                        launchDropBoxIntroUI();
                    }else{
                        setResult(RESULT_CANCELED);
                        finish();
                        BackAnimation();
                    }
                }
            break;
             case AddWWCloudIntro: //2005
            {
                if(resultCode == ACTIVITY_RESULT_SUCCESS)
                {
                      // Records that an account exists; commit writes synchronously before the
                      // next step starts.
                      SharedPreferences.Editor editor = isSetupComplete.edit();		
                    editor.putInt("FIH_ACCOUNT_EXIST", 1);
                    editor.commit();								
                     // In wizard-script mode the wizard manager picks the next step from
                     // RESULT_OK; otherwise the fixed CloudStorageComponet flow is used.
                     if(isWizardScriptOverlay) {
                     //For WizardPage
                     done(getIntent(), RESULT_OK);
                     NextAnimation();
                     } else {
                     executeNextActivity(CloudStorageComponet);
                     }
				  }
                 else if(resultCode == ACTIVITY_RESULT_NEXT)
                 {
                     if(isWizardScriptOverlay) {
                     done(getIntent(), RESULT_OK);
                     NextAnimation();
                     } else {
                     executeNextActivity(CloudStorageComponet);
                     }
                 }
                 else if(resultCode == ACTIVITY_RESULT_FAIL )
                 {
                     launchDropBoxIntroUI();
				  }
                 else if(resultCode == ACTIVITY_RESULT_BACK || resultCode == USER_PRESS_BACK) {
                 
                    // USER_PRESS_BACK equals RESULT_CANCELED, so a plain back press lands here
                    // too. In script mode, cancelling and finishing returns control to the
                    // previous wizard step.
                    if (isWizardScriptOverlay) {
                         setResult(RESULT_CANCELED);
                         finish();
                         BackAnimation();
                         } else {
                    		executeBackActivity(CloudStorageComponet);
                    	}
                  }
                  else Log.e("SetupWizard", "Wrong resultCode: " + resultCode);
                  
            break;
			}
            default:
                Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data, new RuntimeException());
                break;
        }
	}
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "AddDropBoxFIHHandler onCreate!!");

		setContentView(R.layout.handler_layout);
		
        if(isWizardScriptOverlay) {
            // Skips the login when the Dropbox flag is off or an account is already present,
            // passing RESULT_OK on as if the step had succeeded.
            if(isDropBoxFIHExist && !isAccountCreated("com.melrolia.cloudagent2.node.dropbox")) launchDropBoxIntroUI();
            else {
                done(getIntent(), RESULT_OK);
                NextAnimation();
            }
        } else {
            launchDropBoxIntroUI();
        }     
        
    }
}
