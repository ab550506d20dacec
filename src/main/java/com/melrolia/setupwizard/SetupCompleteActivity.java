/*
 * Final page of the setup flow. onCreate picks a layout from the SDK level and
 * isGoogleSetupWizardExist, wires the buttons and reads mDownloadLR from device-protected
 * preferences; onResume fills the description and, once setup was recorded, restores the checkbox
 * from the upload agent. The next_btn and not_now handlers run one shared sequence: record
 * UPLOADAGENT_USER_SETUP, send the consent value to the upload agent, turn Wi-Fi off when
 * CommFunc.isExistWifi is false, apply rotation and screen-timeout defaults, then advance. Under
 * isWizardScriptOverlay, advancing goes through done, and Finish_done is left to onDestroy, gated
 * by mPressNextBtn; Back clears that flag.
 */
package com.melrolia.setupwizard;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.evenwell.SetupWizard.R;
import com.melrolia.UploadAgentService.IUploadAgent;
import com.melrolia.UploadAgentService.UploadAgent;

public class SetupCompleteActivity extends BaseActivity implements Button.OnClickListener{

	private Button mSkipButton;
	private Button mBackButton;
    private Button mNotNowButton;
	private TextView mDesTextView;
    protected Typeface mTypeface_regular;
    protected Typeface mTypeface_light;
	/**
	 * Created in onCreate only when isUploadAgentExist is true; the click handlers create it on
	 * demand if it is still null at that point.
	 */
	private IUploadAgent uploadAgent;
	private CheckBox mTermOfCheck;
	private Context mContext;
	private TextView mDesMain;
    /**
     * Key set to true in the device-protected INFOCUS_SETUP_WIZARD preferences by both next_btn
     * and not_now; onResume reads it back through isSetupComplete to decide whether to restore the
     * checkbox.
     */
    private final String UPLOADAGENT_USER_SETUP = "UPLOADAGENT_USER_SETUP";
    private final String LIGHTROOM_DOWNLOAD_SETUP = "LIGHTROOM_DOWNLOAD_SETUP";
    /**
     * Request code sent with the next-step intent that done starts.
     */
    private static final int NEXT_REQUEST_CODE = 1;
    /**
     * Consent value sent to the upload agent by next_btn. It follows the checkbox when
     * isGoogleSetupWizardExist is false, and next_btn forces it to true on SDK 25 and above when
     * that flag is true.
     */
    private boolean isUserAgree = false;
    /**
     * Set once the page has advanced; onDestroy calls Finish_done only when this flag and
     * isWizardScriptOverlay are both true, so every Back path resets it.
     */
    private boolean mPressNextBtn = false;
    private boolean mDownloadLR = false;

	 // When the device was already provisioned by a device policy, skip this page and finish setup.
	 private void checkDPMstatus() {
    	if (isWizardScriptOverlay) {
    		// Starts as unmanaged, so a null DevicePolicyManager counts as not provisioned and the
    		// page stays.
    		int dpmStatus = DevicePolicyManager.STATE_USER_UNMANAGED;
    		DevicePolicyManager dpm = this.getSystemService(DevicePolicyManager.class);
    		if (dpm != null) {
    			dpmStatus = dpm.getUserProvisioningState();
    		}    		
    		Log.d("SetupWizard", "dpmStatus = " + dpmStatus);
    		// Only these two complete states skip the page; any other state, such as unmanaged or
    		// a provisioning state still in progress, leaves it shown.
    		boolean isQRCodeProvisioning = (dpmStatus == DevicePolicyManager.STATE_USER_SETUP_COMPLETE
                    || dpmStatus == DevicePolicyManager.STATE_USER_PROFILE_COMPLETE);
    		if (isQRCodeProvisioning) {
    			if(!CommFunc.isExistWifi(this)) {
    				WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    				if (wifiManager.isWifiEnabled()) {
    	                wifiManager.setWifiEnabled(false);
    	            }
    			}    			
    			// Set before finish so that onDestroy goes on to call Finish_done for this skipped
    			// page.
    			mPressNextBtn = true;
    			setRotation();
    			setDefaultScreenTimeout();
            	// BootAnimationHandler is disabled without killing this process before the next
            	// wizard step starts.
            	getPackageManager().setComponentEnabledSetting(new ComponentName(mContext,  BootAnimationHandler.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    			// done starts the next step and finish closes this page, yet onCreate keeps
    			// running after checkDPMstatus returns, because finish does not end the current
    			// method.
    			done(getIntent(), RESULT_OK);
    			finish();
    		}
    	}
	 }

	/**
	 * Checks four component strings (two package prefixes times two activities) and returns true
	 * if any of them is found. Each call queries again, and onCreate and the click handlers call
	 * it several times.
	 */
	private boolean isUploadAgentExist() {
		boolean isUpload_privacy_exist = false;
		boolean isUpload_dialog_exist = false;
		
		isUpload_privacy_exist = (CommFunc.isPackageExist(mContext, "com.evenwell.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyActivity") || CommFunc.isPackageExist(mContext, "com.melrolia.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyActivity")) ? true : false;
		isUpload_dialog_exist =  (CommFunc.isPackageExist(mContext, "com.evenwell.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyDialogActivity") || CommFunc.isPackageExist(mContext, "com.melrolia.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyDialogActivity")) ? true : false;
		Log.i("SetupWizard", "isUpload_page_exist: " + isUpload_privacy_exist + " -- " + "isUpload_dialog_exist: " + isUpload_dialog_exist);
		
		return (isUpload_privacy_exist || isUpload_dialog_exist) ? true : false;
	}
	
	private void setDefaultScreenTimeout() {
		// Applies only when isGoogleSetupWizardExist; the value from
		// CommFunc.getDefaultScreenTimeoutValue is written straight into SCREEN_OFF_TIMEOUT.
		if (isGoogleSetupWizardExist) {
			int defaultScreenTimeoutValue = CommFunc.getDefaultScreenTimeoutValue(this);
			Log.i("SetupWizard", "defaultScreenTimeoutValue = " + defaultScreenTimeoutValue);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, defaultScreenTimeoutValue);
		}
	}
	
	private void setRotation() {
		// Gated by the isNeedSetRotation resource; any exception from the settings write is
		// printed and swallowed, so setup continues without auto-rotate.
		if (this.getResources().getBoolean(R.bool.isNeedSetRotation)) {
			try {
				Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
				Log.i("SetupWizard", "ACCELEROMETER_ROTATION 1");
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}		
	}
	
	@Override
	public void done(Intent intent, int resultCode) {
        // WizardManagerHelper derives the next-step intent from the incoming wizard intent and the
        // result code; a failed launch is only printed, so callers still go on.
        final Intent result = WizardManagerHelper.getNextIntent(intent, resultCode);
        try {
        	startActivityForResult(result, NEXT_REQUEST_CODE);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

	  @Override
	  public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: 
        		if (isWizardScriptOverlay) {
            		Log.i("SetupWizard", "back_btn");  
            		// Backing out after an earlier Next leaves setup unfinished.
            		mPressNextBtn = false;
            		setResult(RESULT_CANCELED);
            		finish();
            	} else {
    				  // SetupCompleteComponet is passed to executeBackActivity; the same value is used
    				  // for the hardware Back key.
    				  executeBackActivity(SetupCompleteComponet);
            	}
                break;
            case R.id.next_btn:
                Log.d("SetupWizard", "SetupCompleteActivity onClick next btn");
    			// The completion flag is committed before the upload agent is contacted, so it is
    			// recorded even if the agent call throws below.
    			SharedPreferences sharePrefUS = createDeviceProtectedStorageContext().getSharedPreferences("INFOCUS_SETUP_WIZARD", Context.MODE_PRIVATE);
    			SharedPreferences.Editor editor = sharePrefUS.edit();
    			editor.putBoolean(UPLOADAGENT_USER_SETUP, true);
    			editor.commit();
    			// Example: on SDK 25 with isGoogleSetupWizardExist true, isUserAgree becomes true
    			// whatever it held; on SDK 24, or with the flag false, the checkbox value set in
    			// onCreate is sent.
    			if (isGoogleSetupWizardExist && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        			isUserAgree = true;
        		}
    			try {
                    if (isUploadAgentExist()) {
                        if(uploadAgent == null) {
                        	uploadAgent = UploadAgent.getUploadAgent(getApplicationContext());
                            uploadAgent.updateUploadServiceStatus(isUserAgree);
                        } else {
                        	uploadAgent.updateUploadServiceStatus(isUserAgree);
                        }            
                    }
                } catch (Exception e) {
                    Log.e("SetupWizard", "uploadAgent error");
                    e.printStackTrace();
                }

				if (!CommFunc.isExistWifi(this)) {
					WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					if (wifiManager.isWifiEnabled()) {
						wifiManager.setWifiEnabled(false);
					}
				} 
				
				setRotation();
				setDefaultScreenTimeout();
				mPressNextBtn = true;
    			try {
    				Log.i("SetupWizard", "isWizardScriptOverlay: " + isWizardScriptOverlay);
    				// With isWizardScriptOverlay, BootAnimationHandler is disabled and done
    				// advances the wizard, leaving Finish_done to onDestroy; otherwise Finish_done
    				// runs here at once.
    				if (isWizardScriptOverlay) {
    	            	getPackageManager().setComponentEnabledSetting(new ComponentName(mContext,  BootAnimationHandler.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    					done(getIntent(), RESULT_OK);
    				} else {
    					Finish_done();
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
				Log.d("SetupWizard", "ok button -> need download light room ? " + mDownloadLR);
				// Starts the app download chosen earlier in setup, read into mDownloadLR in
				// onCreate; it runs after navigation has been started.
				if (mDownloadLR) {
    	        	SetupWizardUtils.startLRAppDownload(this);
    			}
				break;
			case R.id.not_now:
				// Same sequence as next_btn, except that the upload agent is always told false,
				// whatever isUserAgree holds.
				Log.d("SetupWizard", "SetupCompleteActivity onClick not now btn");
				SharedPreferences sharePref = createDeviceProtectedStorageContext().getSharedPreferences("INFOCUS_SETUP_WIZARD", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharePref.edit();
                editor2.putBoolean(UPLOADAGENT_USER_SETUP, true);
                editor2.commit();
                try {
                	if (isUploadAgentExist()) {
                        if(uploadAgent == null) {
                        	uploadAgent = UploadAgent.getUploadAgent(getApplicationContext());
                            uploadAgent.updateUploadServiceStatus(false);
                        } else {
                        	uploadAgent.updateUploadServiceStatus(false);
                        }
                    }
				} catch (Exception e) {
                    Log.e("SetupWizard", "uploadAgent error");
                    e.printStackTrace();
                }
                if (!CommFunc.isExistWifi(this)) {
					WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					if (wifiManager.isWifiEnabled()) {
						wifiManager.setWifiEnabled(false);
					}
				} 
				
				setRotation();
				setDefaultScreenTimeout();
				mPressNextBtn = true;
    			try {
    				if (isWizardScriptOverlay) {
    	            	getPackageManager().setComponentEnabledSetting(new ComponentName(mContext,  BootAnimationHandler.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    	            	done(getIntent(), RESULT_OK);
    				} else {
    					Finish_done();
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
				Log.d("SetupWizard", "ok button -> need download light room ? " + mDownloadLR);
				if (mDownloadLR) {
    	        	SetupWizardUtils.startLRAppDownload(this);
    			}
                break;
            case R.id.upload_agent_des_textview:
                // mTermOfCheck exists only when isGoogleSetupWizardExist is false, so a tap on the
                // description toggles the checkbox only in that case.
                if (!isGoogleSetupWizardExist) {
                    mTermOfCheck.setChecked(!mTermOfCheck.isChecked());
                }
                break;
            default:
                break;
        }
	  }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "SetupCompleteActivity onCreate!!");
        CommFunc.setDefaultLauncher(this);
        mContext = this;
        // May finish the activity and start the next step; the view setup below still runs in that
        // case.
        checkDPMstatus();
        if (isUploadAgentExist()) {
        	uploadAgent = UploadAgent.getUploadAgent(this.getApplicationContext());
        }
        // Layout choice, by example: SDK 24 gets setup_complete_nokia; SDK 25 and above gets
        // layout _2 when isGoogleSetupWizardExist is false, or layout _3 with a light status bar
        // when it is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			Log.d("SetupWizard","Android 7.1 Up");
            if (!isGoogleSetupWizardExist) {
            	setContentView(R.layout.setup_complete_nokia_2);
            } else {
        		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        		setContentView(R.layout.setup_complete_nokia_3);
            }
		} else {
			setContentView(R.layout.setup_complete_nokia);
		}

        // Each font is taken from CommFunc.FontCache and loaded from assets only when the cache
        // returns null.
        mTypeface_regular = CommFunc.FontCache.get(mContext, "fonts/Roboto-Regular.ttf");
        if (mTypeface_regular == null) {
            mTypeface_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        }
        mTypeface_light = CommFunc.FontCache.get(mContext, "fonts/Roboto-Light.ttf");
        if (mTypeface_light == null) {
            mTypeface_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        }
        mDesMain = (TextView) findViewById(R.id.description_text_main);
        mDesMain.setTypeface(mTypeface_light);
        if (!isGoogleSetupWizardExist) {
        	 ((TextView) findViewById(R.id.Congratulations)).setTypeface(mTypeface_light);
        }
        // The back button is looked up only below SDK 25, so on later versions back navigation
        // comes only from the hardware key in onKeyDown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
        	mBackButton = (Button) findViewById(R.id.back_btn);
            mBackButton.setOnClickListener(this);
            mBackButton.setTypeface(mTypeface);
        }
        mSkipButton = (Button) findViewById(R.id.next_btn);
        mSkipButton.setOnClickListener(this);
        mSkipButton.setTypeface(mTypeface);

        // not_now exists only in the layout used when isGoogleSetupWizardExist is true.
        if (isGoogleSetupWizardExist) {
            mNotNowButton = (Button)findViewById(R.id.not_now);
            mNotNowButton.setOnClickListener(this);
            mNotNowButton.setTypeface(mTypeface);
        }

        // Without isGoogleSetupWizardExist, isUserAgree starts from the checkbox's layout state
        // and then tracks every change through this listener.
        if (!isGoogleSetupWizardExist) {
        	mTermOfCheck = (CheckBox) findViewById(R.id.upload_agent_des);
        	isUserAgree = mTermOfCheck.isChecked();
            mTermOfCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.i("SetupWizard", "onCheckedChanged: " + isChecked);
					isUserAgree = isChecked;
				}
			});
        }

        mDesTextView = (TextView)findViewById(R.id.upload_agent_des_textview);
        mDesTextView.setOnClickListener(this);
        mDesTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Without an upload agent, the description (and the checkbox, when there is one) is made
        // INVISIBLE, which keeps its layout space.
        if (!isUploadAgentExist()) {
          mDesTextView.setVisibility(View.INVISIBLE);
          if(!isGoogleSetupWizardExist){
            mTermOfCheck.setVisibility(View.INVISIBLE);
          }
        }

        // mDownloadLR is read again on each onCreate; it stays false when the key was never
        // written.
        final SharedPreferences sharePref = createDeviceProtectedStorageContext().getSharedPreferences("INFOCUS_SETUP_WIZARD", Context.MODE_PRIVATE);
        mDownloadLR = sharePref.getBoolean(LIGHTROOM_DOWNLOAD_SETUP, false);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Runs Finish_done only after a forward step under isWizardScriptOverlay; a Back exit sets
    	// mPressNextBtn to false first, so closing that way skips it.
    	if (isWizardScriptOverlay && mPressNextBtn) {
    		Log.i("SetupWizard", "SetupCompleteActivity onDestroy");
    		Finish_done();
    	}
    }

	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // The Back key is always consumed here, returning true, and follows the same two paths
		  // as the back button.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	if (isWizardScriptOverlay) {
		    		mPressNextBtn = false;
		    		setResult(RESULT_CANCELED);  
		        	finish();
		    	} else {
				        executeBackActivity(SetupCompleteComponet);
		    	}
	            return true;
		    }
	    return super.onKeyDown(keyCode, event);
	  }

	@Override
    protected void onResume() {
        super.onResume();
        Log.d("SetupWizard", "UploadAgentIntro onResume!!");

        // The description depends on isGoogleSetupWizardExist; when isWatermark is set, the brand
        // word in both capitalizations is replaced with brand_name_watermark before the HTML is
        // parsed.
        String s = getString(R.string.upload_agent_hmd_des_text_2);
        if (isGoogleSetupWizardExist) {
            s = getString(R.string.upload_agent_hmd_des_text_3);
        }
        boolean isWatermark = getResources().getBoolean(R.bool.isWatermark);
		if (isWatermark) {
		    String brand_name = getResources().getString(R.string.brand_name_watermark);
	    	s = s.replace("Nokia", brand_name).replace("NOKIA", brand_name);
		}

        mDesTextView.setText(Html.fromHtml(s));

        // isDone stays false if the preference read throws, and then the checkbox keeps its
        // current state.
        boolean isDone = false;
        try {
            isDone = isSetupComplete.getBoolean(UPLOADAGENT_USER_SETUP, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The checkbox is restored from the agent's stored consent. Any Exception sets it to
        // checked, while a NoSuchMethodError, which is an Error and not an Exception, is only
        // logged and leaves it unchanged.
        if (!isGoogleSetupWizardExist) {
            if (isDone) {
                try {
                    mTermOfCheck.setChecked(uploadAgent.isUserAgreeUpload());
                } catch (Exception e) {
                    mTermOfCheck.setChecked(true);
                    Log.e("SetupWizard", "uploadAgent error");
                    e.printStackTrace();
                }catch (NoSuchMethodError e) {
                	e.printStackTrace();
                	Log.e("SetupWizard", "uploadAgent NoSuchMethodError error");
                }
            }
        }
    }
}
