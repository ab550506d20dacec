/*
 * Hands the setup wizard to an external store startup activity and resumes the wizard when it
 * returns. onCreate launches it by explicit component with a MAIN launcher intent and request code
 * 2011. Any exception thrown by the launch sends the wizard straight on with TStoreComponent.
 */
package com.melrolia.setupwizard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evenwell.SetupWizard.R;

public class TstoreHandler extends BaseActivity {
	Context ctx;
	protected final int StartTStore = 2011;
	final String store_package = "com.skp.tstore.startup";
	final String store_activity = "com.skp.tstore.startup.MainActivity";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SetupWizard", "PhoneModeSelectionHandler onActivityResult(" + requestCode + ", "
				+ resultCode + ")");
		switch (requestCode) {
		case StartTStore:
			// Any result other than RESULT_OK is only logged before the same next step.
			if (resultCode == RESULT_OK) {
				Log.i("SetupWizard", "Result OK");
			} else {
				Log.e("SetupWizard", "Result: " + resultCode);
			}
			executeNextActivity(TStoreComponent);
			break;

		default:
			// Unknown request codes are logged with a new RuntimeException to capture a stack
			// trace, and the wizard does not advance.
			Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. "
					+ "requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data,
					new RuntimeException());
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SetupWizard", "TstoreHandler onCreate!!");
		setContentView(R.layout.handler_layout);
        ctx = this;
        try {      
        	startTStore();
        }catch(Exception e) {
			Log.e("SetupWizard", "Error Occure");
			e.printStackTrace();
			executeNextActivity(TStoreComponent);
		}
	}
	
	public void startTStore() {
		Log.i("SetupWizard", "start T Store");
		// The presence check is only logged; the launch below goes ahead either way.
		Log.i("SetupWizard", "isTstore package exist: " + CommFunc.isPackageExisted(ctx, store_package) );
		ComponentName cn = new ComponentName(
				store_package,
				store_activity);
		Intent mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mIntent.setComponent(cn);
		// A launch failure reaches the catch in onCreate, which goes on from step 1028.
		startActivityForResult(mIntent, StartTStore);
	}

}
