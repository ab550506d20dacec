/*
 * Decides whether the navigation-selection screen appears as a wizard step, and routes its skip
 * and back results. In onCreate, under a wizard-script overlay, the screen opens only when
 * CommFunc.isSupportDynamicNavigation agrees; otherwise the step forwards at once through
 * done(RESULT_OK). Without an overlay, the screen always opens. When the next step is cancelled,
 * the same support check chooses between reopening the screen and cancelling out of this step.
 */
package com.melrolia.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.evenwell.SetupWizard.R;

public class AddNaviSelectionHandler extends BaseActivity {

	private static final int NEXT_REQUEST_CODE = 1;

	/**
	 * This request code is a final field with a constant initializer, which makes it a valid case
	 * label below.
	 */
	protected final int NavigationSelect = 2007;

	private final int RESULT_BACK = 5;

	@Override
	public void done(Intent intent, int result) {
		// Starting the next step for a result is what makes a back press there arrive in the
		// NEXT_REQUEST_CODE case.
		Intent nextIntent = WizardManagerHelper.getNextIntent(intent, result);
		try {
			startActivityForResult(nextIntent, NEXT_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void launchNavigationSelectUI() {
		Log.d("SetupWizard", "start Navigation select !!");
		Intent i = new Intent();
		i.setClassName("com.evenwell.SetupWizard",
				"com.melrolia.setupwizard.NavigationSelect");
		try {
			startActivityForResult(i, NavigationSelect);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SetupWizard", "AddNaviSelectionHandler onActivityResult(" + requestCode
				+ ", " + resultCode + ")");

		switch (requestCode) {
		case NavigationSelect:
			// Only skip and back are handled; any other result from the screen leaves this
			// activity waiting.
			if (resultCode == SkipButtonPressed) {
                if (isWizardScriptOverlay){
                    done(getIntent(), RESULT_OK);
                    NextAnimation();
                }else {
                    executeNextActivity(NavigationChooseComponet);
                }
			} else if(resultCode == BackButtonPressed){
                if (isWizardScriptOverlay){
                    Log.d("SetupWizard", "BackButtonPressed, RESULT_BACK");
                    setResult(RESULT_CANCELED);
                    finish();
                }else {
                    executeBackActivity(NavigationChooseComponet);
                }
            }
			break;
		case NEXT_REQUEST_CODE:
			if (resultCode == RESULT_CANCELED) {
				Log.d("SetupWizard", "NEXT_REQUEST_CODE, Activity.RESULT_CANCELED");
				// Without dynamic navigation the screen was never shown on the way forward, so
				// going back passes the cancel straight through instead of reopening it.
				if (CommFunc.isSupportDynamicNavigation(this))
					launchNavigationSelectUI();
				else{
					setResult(RESULT_CANCELED);
					finish();
				}
			}
			break;
		default:
			Log.e("SetupWizard",
					"onActivityResult() is called with unsupported requestCode. requestCode: "
							+ requestCode + " resultCode: " + resultCode
							+ " data: " + data, new RuntimeException());
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		Log.d("SetupWizard", "AddNaviSelectionHandler onCreate!!");
		 setContentView(R.layout.handler_layout);
	    if (isWizardScriptOverlay){
             if (CommFunc.isSupportDynamicNavigation(this)) {
                   launchNavigationSelectUI();
           } else{
                 done(getIntent(), RESULT_OK);
                 NextAnimation();
           }
        }else{
           launchNavigationSelectUI();
        }
	}

}
