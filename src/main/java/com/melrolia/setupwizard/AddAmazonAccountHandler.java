/*
 * Forwards a setup-wizard step to the wizard script with a result code chosen from the device's
 * SKU string resource, so the script can branch on it. onCreate picks the code only when the
 * inherited script-overlay flag is set, and done starts the next step for a result under
 * NEXT_REQUEST_CODE. When that step returns RESULT_CANCELED, onActivityResult finishes this
 * activity with RESULT_CANCELED so the back move continues to the previous step.
 */
package com.melrolia.setupwizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.evenwell.SetupWizard.R;

public class AddAmazonAccountHandler extends BaseActivity {

    private static final int NEXT_REQUEST_CODE = 1;
    /**
     * Result codes reported to the wizard script; in overlay mode onCreate sends exactly one of
     * them per launch.
     */
    private final int RESULT_SKIP = 1;
    private final int RESULT_AMAZON_US = 21;
    private final int RESULT_AMAZON_IN = 22;


    /**
     * Started for a result so the next step's cancel comes back here; a failed start is only
     * printed.
     */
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
        Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");

        switch (requestCode) {
            case NEXT_REQUEST_CODE:
                Log.d("SetupWizard", "AddAmazonAccountHandler, NEXT_REQUEST_CODE");
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d("SetupWizard", "AddAmazonAccountHandler, NEXT_REQUEST_CODE, Activity.RESULT_CANCELED");

                    // Both branches set RESULT_CANCELED and finish, so the outcome is the same
                    // whatever the flag holds.
                    if (isAmazonAccountExist) {
                        Log.d("SetupWizard", "wizard script, Amazon account exist");
                        setResult(Activity.RESULT_CANCELED);
                        this.finish();
                    } else {
                        Log.d("SetupWizard", "wizard script, Amazon account not exist");
                        setResult(Activity.RESULT_CANCELED);
                        this.finish();
                    }
                }
                break;

            default:
                Log.e("SetupWizard", "onActivityResult() is called with unsupported"
                        + " requestCode. requestCode: " + requestCode
                        + " resultCode: " + resultCode + " data: " + data,
                        new RuntimeException());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "AddAmazonAccountHandler onCreate!!");

        setContentView(R.layout.handler_layout_2);
        // Without the overlay flag nothing is started and the activity only shows its layout.
        if (isWizardScriptOverlay) {
            if (isAmazonAccountExist) {
                Log.d("SetupWizard", "wizard script, Amazon account exist");

                String skuStr = this.getString(R.string.amazon_in_sku);
                Log.d("SetupWizard", "SKU = " + skuStr);

                // Exact string match: "61YUS" yields RESULT_AMAZON_US (21) and "61YIN" yields
                // RESULT_AMAZON_IN (22). Any other SKU, or a false account flag, yields
                // RESULT_SKIP (1).
                if (skuStr.equals("61YIN")) {
                    Log.d("SetupWizard", "wizard script, RESULT_AMAZON_IN");
                    done(this.getIntent(), RESULT_AMAZON_IN);
                } else if (skuStr.equals("61YUS")) {
                    Log.d("SetupWizard", "wizard script, RESULT_AMAZON_US");
                    done(this.getIntent(), RESULT_AMAZON_US);
                } else { //other sku
                    Log.d("SetupWizard", "wizard script, Amazon account not exist");
                    done(this.getIntent(), RESULT_SKIP);
                }
            } else {
                Log.d("SetupWizard", "wizard script, Amazon account not exist");
                done(this.getIntent(), RESULT_SKIP);
            }
        }
    }


}
