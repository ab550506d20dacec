/*
 * Launches a data restore activity by action, passing whether an account is logged in and whether
 * the network is connected, then moves the wizard according to the result. A result of -1 or 301
 * moves forward, while 306 or the standard cancel code moves back. If the launch itself throws,
 * the step is passed over by moving forward.
 */
package com.melrolia.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evenwell.SetupWizard.R;

/**
 * Stub activity that starts the phone clone (restore data) activity.
 */
public class PhoneCloneHandler extends BaseActivity {

    private static final int RESULT_OK = -1;
    private static final int RESULT_SKIP = 301;
    private static final int RESULT_BACK = 306;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.handler_layout);
        Intent intent = new Intent("com.nbc.datatransfer.RESTORE_DATA");
        // Both flags are sampled once at launch and are not refreshed if the state changes while
        // the restore screen is open.
        boolean statusLogin = CommFunc.isAccountLogin(this);
        boolean statusNetwork = CommFunc.isNetworkConnected(this);
        intent.putExtra("isLogin", statusLogin);
        intent.putExtra("isInternet", statusNetwork);
        // If the restore activity cannot be started, the wizard goes on as if it were skipped.
        try {
            startActivityForResult(intent, PhoneCloneRequest);
        } catch (Exception e) {
            e.printStackTrace();
            executeNextActivity(PhoneCloneComponent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");

        switch (requestCode) {
            case PhoneCloneRequest:
                switch (resultCode) {
                    case RESULT_OK:
                    case RESULT_SKIP:
                        executeNextActivity(PhoneCloneComponent);
                        break;
                    case RESULT_BACK:
                    // The inherited cancel code (0) is also what an activity returns when it
                    // finishes without setting a result, so that case moves back too.
                    case RESULT_CANCELED:
                        executeBackActivity(PhoneCloneComponent);
                        break;
                    default:
                        // An unmatched code only logs, which leaves this handler on screen with no
                        // navigation.
                        Log.d("SetupWizard", "no matched resultCode");
                        break;
                }
                break;
            default:
                Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode.");
                break;
        }
    }
}
