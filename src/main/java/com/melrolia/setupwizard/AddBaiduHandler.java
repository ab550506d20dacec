/*
 * Runs the Baidu cloud login step of the setup wizard. It opens the cloud agent's Baidu login
 * screen for a result and, based on the returned code, moves on to the next step, goes back to the
 * previous one, or tries again. A broadcast receiver, registered in onCreate before the first
 * launch, records two flags: whether a login status broadcast arrived and whether it reported
 * success. Two Handler runnables share those flags. After the separate account-login activity
 * returns, a spinner shows while checkIntent polls the flags and runRemove enforces a timeout.
 * onDestroy cancels both runnables and unregisters the receiver.
 */
package com.melrolia.setupwizard;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evenwell.SetupWizard.R;

public class AddBaiduHandler extends BaseActivity {
	/**
	 * Passed to the login screen as the value of the setup-wizard extra, not used as a request
	 * code in this class.
	 */
	public static final int ACTIVITY_REQUEST_CODE = 100;
	public static final int ACTIVITY_RESULT_SUCCESS = 101;
	public static final int ACTIVITY_RESULT_BACK = 102; // go back to the previous step
	public static final int ACTIVITY_RESULT_NEXT = 103; // go on to the next step
	public static final int ACTIVITY_RESULT_FAIL = 104; // account not created,
	// back to cloud agent intro page.
	public static final String INTENT_EXTRA_KEY_SETUP_WIZARD = "intent_extra_key_setup_wizard";
	
	public static final int USER_PRESS_BACK = 0; // back from activity
    
	protected final int AddBaiduIntro = 2004;


	/**
	 * Set by EventReceiver from the broadcast status and read by checkIntent to choose between
	 * moving on and reopening the intro screen.
	 */
	protected boolean isBaiduLogin = false;
	
	protected EventReceiver mReceiver;
    private ProgressDialog dialog;
    private Handler handler = new Handler();
    /**
     * True once a status broadcast has arrived since the last intro launch; launchBaiduIntroUI and
     * the receiver itself reset it.
     */
    private boolean isReceiveintent; 
	/**
	 * Waits for the status broadcast, then dismisses the spinner and acts on isBaiduLogin: on
	 * success it goes on to the cloud storage step, otherwise it reopens the Baidu login screen.
	 */
	private Runnable checkIntent = new Runnable() {
		
		public void run() {
		    
			Log.d("SetupWizard", "CheckIntent");
			Log.d("SetupWizard", "isReceiveintent: " + isReceiveintent);
			if(!isReceiveintent) 
			{
				// Polls every 300 ms. Together with the 6000 ms timeout posted alongside, that
				// gives about 20 checks before runRemove gives up.
				handler.postDelayed(this, 300);
			}
			else { //Received intent
				Log.d("SetupWizard","Enter special case(Runnable) !!");
				if(dialog!=null) {
					dialog.dismiss();
				}
				if(isBaiduLogin) {
					executeNextActivity(CloudStorageComponet);
				}
				else
				{
					Log.d("SetupWizard", "baidu not login");
					isBaiduLogin = false;
					launchBaiduIntroUI();
				}
			}
		}
	};
	private void launchAddBaiduServiceAccount()
	{
			Log.d("SetupWizard", "Add Baidu Cloud Storage account!!");

			Intent intent = new Intent();
			intent.setClassName("com.melrolia.cloudagent.baidulogin","com.melrolia.cloudagent.baidu.baiduLogin");
			startActivityForResult(intent, AddBaiduServiceAccount);// for the Baidu login activity
		
	}
	protected void launchBaiduIntroUI() {
		
		Log.d("SetupWizard", "start add Cloud Service[PRC] !!");
        // Clearing the flag and both callbacks stops a pending poll or timeout from an earlier
        // attempt from relaunching this screen a second time.
        isReceiveintent = false;
		handler.removeCallbacks(checkIntent);
		handler.removeCallbacks(runRemove);
		final ComponentName cn = ComponentName.unflattenFromString("com.melrolia.cloudagent2/com.melrolia.cloudagent2.node.baidu.BaiduLoginMainActivity");

        Intent intent = new Intent();
        intent.setClassName(cn.getPackageName(), cn.getClassName());
        intent.putExtra(INTENT_EXTRA_KEY_SETUP_WIZARD, ACTIVITY_REQUEST_CODE);

        startActivityForResult(intent, AddBaiduIntro); // intent for BaiduCloud
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("SetupWizard", "baidu-onActivityResult(" + requestCode + ", " + resultCode + ")");

        switch (requestCode) {
            case AddBaiduIntro: //2004
            {
            	 if(resultCode == ACTIVITY_RESULT_SUCCESS)
				  {
						// Records that an account exists. commit writes synchronously, so the
						// value is stored before the next step starts.
						SharedPreferences.Editor editor = isSetupComplete.edit();		
						editor.putInt("FIH_ACCOUNT_EXIST", 1);
						editor.commit();
						executeNextActivity(CloudStorageComponet);
				  }
				  else if(resultCode == ACTIVITY_RESULT_NEXT) 
				  {
	                	executeNextActivity(CloudStorageComponet);
               }
				  else if(resultCode == ACTIVITY_RESULT_FAIL )
				  {
					  launchBaiduIntroUI();
				  }
				  else if(resultCode == ACTIVITY_RESULT_BACK || resultCode == USER_PRESS_BACK) {
                    		executeBackActivity(CloudStorageComponet);
                  }
                  else Log.e("SetupWizard", "Wrong resultCode: " + resultCode);		
            break;
			}
			
			case AddBaiduServiceAccount: //for baidu login activity
            {
                Log.d("SetupWizard", "account created?  " + isAccountCreated("com.melrolia.cloudagent2.node.baidu"));
				Log.d("SetupWizard", "isLoginsuccess  " + isBaiduLogin);
				Log.d("SetupWizard", "resultCode: " + resultCode);
            	
            	// Any result other than back waits for the status broadcast: the non-cancelable
            	// spinner blocks input, checkIntent runs at once, and runRemove fires after 6000
            	// ms.
            	if(resultCode == ACTIVITY_RESULT_BACK)
            	{
            		launchBaiduIntroUI();
            	}else {
                	
                     // show a progress dialog while waiting for the login status broadcast
                	 dialog = ProgressDialog.show(this, "", getResources().getString(R.string.baidu_progress_dialog_des));
				     dialog.setCanceledOnTouchOutside(false); 			
				     dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				     dialog.setCancelable(false);
				    
				     handler.postDelayed(checkIntent, 0);
				     handler.postDelayed(runRemove, 6000);
                }

            	
            }
            break;
            
            default:
                // The new RuntimeException is only handed to the log to record a stack trace; it
                // is not thrown.
                Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data, new RuntimeException());
            break;
        }	
	}
	 
	
	
	/**
	 * Timeout for the login status wait. It dismisses the spinner and stops polling. If no
	 * broadcast came within the 6000 ms, it restarts from the login screen. If one did,
	 * checkIntent has already acted on it.
	 */
	private Runnable runRemove = new Runnable() {
        
		
        public void run(){
              
        	Log.d("SetupWizard", "runRemove");
        	if(dialog!=null) {
				dialog.dismiss();
			}
        	
        	handler.removeCallbacks(checkIntent);
			if(!isReceiveintent) { // no status broadcast received in time
				Log.d("SetupWizard","isReceiveintent: " + isReceiveintent);
				launchBaiduIntroUI();
			}

        }
	};
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.handler_layout);
        
    	Log.d("SetupWizard", "onCreate!!");
    	isReceiveintent = false;

    	// The receiver is registered before the first launch so that a status broadcast sent
    	// during login is not missed.
    	mReceiver = new EventReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("com.melrolia.cloudagent.RegisterStatus");
    	registerReceiver(mReceiver, filter);
	    		
    	launchBaiduIntroUI();

    }
    public class EventReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {

    		isReceiveintent = false;
			Log.d("SetupWizard", "Intent is: " + intent.getAction());
		    if(intent != null)
			{
				isReceiveintent = true;
				// A missing STATUS extra reads as -1. Only 0 counts as a successful login; any
				// other value clears isBaiduLogin.
				int status = intent.getIntExtra("STATUS", -1);
				Log.d("SetupWizard", "Baidu login status: " + status);
				if(status == 0)		
					isBaiduLogin = true;
				else 
				{
					Log.d("SetupWizard", "status: " + status);
					isBaiduLogin = false;
				}
			
			}


    	}
    }
    
    @Override
    protected void onDestroy() {
         super.onDestroy();

		 // Removing pending runnables stops them from touching the dialog or relaunching the login
		 // screen after this activity is destroyed.
		 handler.removeCallbacks(checkIntent);
		 handler.removeCallbacks(runRemove);
         

		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);

		Log.d("SetupWizard", "unregisterReceiver, mReceiver");

    }
	 	
}
