/*
 * Works out its own wizard flags in onCreate instead of inheriting them, then reports a SKU-based
 * result code to the wizard script through done. It checks for the Google setup wizard package and
 * the preload system feature, and turns on script-overlay mode on Android N or later when that
 * package is present. A RESULT_CANCELED from the next step makes onActivityResult finish this
 * activity canceled, passing the back move upward.
 */
package com.melrolia.setupwizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.evenwell.SetupWizard.R;

public class AddAmazonAccountUserHandler extends Activity {

    public static final String LOG_TAG = "SetupWizard";
    /**
     * Compile-time constant that gates each debug log call in this class; the error log for
     * unknown request codes is not gated.
     */
    public static final boolean isDebug = true;
    private static final int NEXT_REQUEST_CODE = 1;
    private final int RESULT_SKIP = 1;
    private final int RESULT_AMAZON_US = 21;
    private final int RESULT_AMAZON_IN = 22;

    /**
     * Static, so the values are shared by every instance and persist across launches in the same
     * process. This class only ever sets isWizardScriptOverlay to true, so once set it stays set.
     */
    public static boolean isGoogleSetupWizardExist = false;
    public static boolean isWizardScriptOverlay = false;
    public static boolean isAmazonAccountExist = false;

    public void done(Intent originalIntent, int result) {
        final Intent intent = WizardManagerHelper.getNextIntent(originalIntent, result);
        try {
            startActivityForResult(intent, NEXT_REQUEST_CODE);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        if (isDebug) Log.d(LOG_TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");

        switch (requestCode) {
            case NEXT_REQUEST_CODE:
                if (isDebug)
                    Log.d(LOG_TAG, "AddAmazonAccountUserHandler, NEXT_REQUEST_CODE");
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (isDebug)
                        Log.d(LOG_TAG, "AddAmazonAccountUserHandler, NEXT_REQUEST_CODE, Activity.RESULT_CANCELED");

                    if (isAmazonAccountExist) {
                        if (isDebug) Log.d(LOG_TAG, "wizard script, Amazon account exist");
                        setResult(Activity.RESULT_CANCELED);
                        this.finish();
                    } else {
                        if (isDebug) Log.d(LOG_TAG, "wizard script, Amazon account not exist");
                        setResult(Activity.RESULT_CANCELED);
                        this.finish();
                    }
                }
                break;

            default:
                Log.e(LOG_TAG, "onActivityResult() is called with unsupported"
                        + " requestCode. requestCode: " + requestCode
                        + " resultCode: " + resultCode + " data: " + data,
                        new RuntimeException());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDebug) Log.d(LOG_TAG, "AddAmazonAccountUserHandler onCreate!!");

        setContentView(R.layout.handler_layout_2);
        // Refreshed here before the branch below, since onCreate is the only place this class
        // writes these flags.
        isGoogleSetupWizardExist = CommFunc.isPackageExisted(this, "com.google.android.setupwizard");
        isAmazonAccountExist = getPackageManager().hasSystemFeature("com.amazon.feature.PRELOAD");
        // Both conditions are needed to switch overlay mode on. Otherwise the flag keeps its prior
        // value, false unless an earlier launch set it, and with false no result is sent.
        if (isGoogleSetupWizardExist && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isDebug) Log.d(LOG_TAG, "VERSION >= Android N");
            isWizardScriptOverlay = true;
        }

        if (isWizardScriptOverlay) {
            if (isAmazonAccountExist) {
                if (isDebug) Log.d(LOG_TAG, "wizard script, Amazon account exist");

                String skuStr = this.getString(R.string.amazon_in_sku);
                if (isDebug) Log.d(LOG_TAG, "SKU = " + skuStr);

                // Example: with the preload feature present and the SKU resource equal to "61YIN",
                // done receives 22. "61YUS" gives 21, and anything else gives 1.
                if (skuStr.equals("61YIN")) {
                    if (isDebug) Log.d(LOG_TAG, "wizard script, RESULT_AMAZON_IN");
                    done(this.getIntent(), RESULT_AMAZON_IN);
                } else if (skuStr.equals("61YUS")) {
                    if (isDebug) Log.d(LOG_TAG, "wizard script, RESULT_AMAZON_US");
                    done(this.getIntent(), RESULT_AMAZON_US);
                } else { //other sku
                    if (isDebug) Log.d(LOG_TAG, "wizard script, Amazon account not exist");
                    done(this.getIntent(), RESULT_SKIP);
                }
            } else {
                if (isDebug) Log.d(LOG_TAG, "wizard script, Amazon account not exist");
                done(this.getIntent(), RESULT_SKIP);
            }
        }
    }


}
