/*
 * Acts as a trampoline step with no UI of its own. On creation it checks for fingerprint hardware,
 * then starts either the fingerprint setup action or the lock screen setup action in the settings
 * package. When the result comes back, it moves the wizard forward or back according to the result
 * code. The result mapping depends on the static fingerprint flag set in onCreate, so onCreate
 * must run before any result arrives.
 */
package com.melrolia.setupwizard;

import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.util.Log;

import com.evenwell.SetupWizard.R;

public class LockScreenHandler extends BaseActivity {

	private static boolean mIsFingerprint = false;
	private String strIntent;

	/**
	 * The fingerprint flow reports -1 when setup completes, while the plain lock flow uses 1 for a
	 * password set and 11 for a skip.
	 */
	private final int LOCK_SCREEN_RESULT_CANCEL           = 0;
	private static final int LOCK_SCREEN_RESULT_FINGER_SKIP = 2;
	private final int LOCK_SCREEN_RESULT_FingerPrint_OK = -1;
	private final int LOCK_SCREEN_RESULT_OK = 1;  // Password set
	private final int LOCK_SCREEN_RESULT_SKIP = 11; // Skip lock screen

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handler_layout);

        // Any failure to get the manager or query it, including a null manager throwing here, is
        // caught and treated as no fingerprint hardware.
        try {
        	FingerprintManager mFingerprintManager = this.getSystemService(FingerprintManager.class);
        	mIsFingerprint = mFingerprintManager.isHardwareDetected();
        	Log.d("SetupWizard", "mIsFingerprint" + mIsFingerprint);
        } catch (Exception e) {
        	e.printStackTrace();
        	mIsFingerprint = false;
        }

        if(mIsFingerprint) {
        	strIntent = "android.settings.FINGERPRINT_SETUP";
        } else {
        	strIntent = "com.android.settings.SETUP_LOCK_SCREEN";
        }

        Intent intent = new Intent(strIntent);
        intent.putExtra(":settings:frp_supported", mIsFingerprint);
        intent.setPackage("com.android.settings");
        startActivityForResult(intent, LockScreenRequest);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");

        switch (requestCode) {
            case LockScreenRequest:
                Log.d("SetupWizard", "LockScreenHandler_onActivityResult(" + requestCode + ", " + resultCode + ")");
                // The keyguard state is only consulted for a cancel in the fingerprint flow, but
                // it is read and logged for every result.
                KeyguardManager km = this.getSystemService(KeyguardManager.class);
                Log.d("SetupWizard", "LockScreenHandler_isKeyguardSecure= "+km.isKeyguardSecure());
                // In the fingerprint flow, -1 records lock_set_completely and moves forward, while
                // 1, 11 and 2 move forward. A cancel (0) moves forward when the keyguard is
                // already secure and back otherwise. For example, if a PIN is set and fingerprint
                // enrolment is then cancelled, the result is 0 with a secure keyguard, and the
                // wizard moves forward.
                if (mIsFingerprint) {
                	switch (resultCode) {
	                case LOCK_SCREEN_RESULT_FingerPrint_OK:
	                	// Mark the lock as completely set for the fingerprint flow
	                	Log.d("SetupWizard", "KEY_LOCK_SET_COMPLETELY done");
	                	CommFunc.setValueToPreference(this, "lock_set_completely", "true");
	                    executeNextActivity(LockScreenComponent);
	                    return;
	                case LOCK_SCREEN_RESULT_CANCEL:
	                    if(km.isKeyguardSecure()) {
	                        executeNextActivity(LockScreenComponent);
	                        return;
	                    }
	                    executeBackActivity(LockScreenComponent);
	                    return;
	                case LOCK_SCREEN_RESULT_OK:
	                case LOCK_SCREEN_RESULT_SKIP:
	                case LOCK_SCREEN_RESULT_FINGER_SKIP:
	                    executeNextActivity(LockScreenComponent);
	                    return;
	                default:
	                	break;
                	}
                } else {
                	// Without fingerprint hardware, 1 and 11 move forward and 0 moves back; any
                	// other code, including -1, falls through to the error log, leaving this
                	// handler open with no navigation.
                	switch (resultCode) {
	                case LOCK_SCREEN_RESULT_OK:
	                case LOCK_SCREEN_RESULT_SKIP:
	                    executeNextActivity(LockScreenComponent);
	                    return;
	                case LOCK_SCREEN_RESULT_CANCEL:
	                    executeBackActivity(LockScreenComponent);
	                    return;
	                default:
	                	break;
                	}
                }
                // Unknown result codes fall through to the error log
            default:
                Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode."
                        + " requestCode: " + requestCode
                        + " resultCode: " + resultCode
                        + " data: " + data, new RuntimeException());
                break;
        }
    }
}
