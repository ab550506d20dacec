/*
 * Runs one setup-wizard step that opens an external connected-service setup screen and then routes
 * its outcome back into the wizard flow. onCreate decides whether to open that screen or report
 * RESULT_OK at once, using the script-overlay flag and connection state inherited from
 * BaseActivity. The screen's answer arrives in onActivityResult under AddAccountProxyServiceSetup,
 * where skip and back become either a script result through done or direct navigation. A later
 * RESULT_CANCELED from the following step, under NEXT_REQUEST_CODE, either reopens the screen or
 * finishes this step canceled.
 */
package com.melrolia.setupwizard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.evenwell.SetupWizard.R;

public class AddAccountProxyServiceSetupHandler extends BaseActivity {

    public static final String LOG_TAG = "AddAmazonAccountHandler";

    /**
     * Used only by done, so results with this code come from the wizard's next step, not from the
     * setup screen.
     */
    private static final int NEXT_REQUEST_CODE = 1;
    protected final int AddAccountProxyServiceSetup = 20022;
    private final int RESULT_BACK = 3;

    /**
     * Gets from WizardManagerHelper the intent that carries result on to the script's next step.
     * It is started for a result so a later cancel returns here. A failure to start is only
     * printed, leaving this activity open.
     */
    public void done(final Intent originalIntent, int result) {
        final Intent intent = WizardManagerHelper.getNextIntent(originalIntent, result);
        try {
            startActivityForResult(intent, NEXT_REQUEST_CODE);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    protected void launchAccountProxyServiceSetup() {
        Log.d(LOG_TAG, "launchAccountProxyServiceSetup!!");
        // The check is given the full package/class string, and when it fails the component in the
        // other package is used instead. Either way exactly one launch is attempted, under the
        // same request code.
        if (CommFunc.isPackageExist(this, "com.evenwell.AccountProxynbb/com.melrolia.C2DMProxy.c2dm.ConnectedServiceSetupActivity")) {

            try {
                ComponentName cmp;
                Intent accountProxyServiceIntent;
                cmp = ComponentName.unflattenFromString("com.evenwell.AccountProxynbb/com.melrolia.C2DMProxy.c2dm.ConnectedServiceSetupActivity");
                accountProxyServiceIntent = new Intent();
                accountProxyServiceIntent.setClassName(cmp.getPackageName(), cmp.getClassName());
                startActivityForResult(accountProxyServiceIntent, AddAccountProxyServiceSetup);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ComponentName cmp;
                Intent accountProxyServiceIntent;
                cmp = ComponentName.unflattenFromString("com.evenwell.AccountProxy/com.melrolia.C2DMProxy.c2dm.ConnectedServiceSetupActivity");
                accountProxyServiceIntent = new Intent();
                accountProxyServiceIntent.setClassName(cmp.getPackageName(), cmp.getClassName());
                startActivityForResult(accountProxyServiceIntent, AddAccountProxyServiceSetup);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        Log.d(LOG_TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");

        switch (requestCode) {
            case NEXT_REQUEST_CODE:
                // Only a cancel from the next step is handled; any other result code for this
                // request leaves the activity as it is.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d(LOG_TAG, "AddAccountProxyServiceSetupHandler, NEXT_REQUEST_CODE, Activity.RESULT_CANCELED");

                    // Backing into this step while connections are still incomplete reopens the
                    // setup screen instead of leaving.
                    if (isAccountProxyServiceExist && !isAccountServiceAllConnected()) {
                        Log.d(LOG_TAG, "wizard script, account service not all connected");
                        //if AccountProxyService not all connected, launch AccountProxyService again.
                        launchAccountProxyServiceSetup();
                    } else {
                        Log.d(LOG_TAG, "wizard script, account service all connected");
                        setResult(Activity.RESULT_CANCELED);
                        this.finish();
                    }
                }
                break;
            case AddAccountProxyServiceSetup:
                if (resultCode == SkipButtonPressed) {

                    // With the overlay, skip reports RESULT_OK so the script picks the following
                    // step. Without it, BaseActivity's navigation is asked for the activity after
                    // AccountProxyServiceComponent.
                    if (isWizardScriptOverlay) {
                        done(this.getIntent(), Activity.RESULT_OK);
                        NextAnimation();
                        finish();
                    } else {
                        finish();
                        executeNextActivity(AccountProxyServiceComponent);
                    }
                } else if (resultCode == BackButtonPressed) {
                    // Going back reports RESULT_BACK (3) to the script, or goes back from this
                    // step (1033) without it.
                    if (isWizardScriptOverlay) {
                        done(this.getIntent(), RESULT_BACK);
                        BackAnimation();
                        finish();
                    } else {
                        finish();

                        executeBackActivity(AccountProxyServiceComponent);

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
        Log.d(LOG_TAG, "AddAccountProxyServiceSetupHandler onCreate!!");

        setContentView(R.layout.handler_layout_2);
        // Without the overlay the setup screen always opens. With it, the screen opens only while
        // the inherited flag holds and not all services are connected; otherwise the step passes
        // RESULT_OK on at once.
        if (isWizardScriptOverlay) {
            if (isAccountProxyServiceExist && !isAccountServiceAllConnected()) {
                Log.d(LOG_TAG, "wizard script, account service not all connected");
                //if AccountProxyService not all connected, launch AccountProxyService again.
                launchAccountProxyServiceSetup();
            } else {
                Log.d(LOG_TAG, "wizard script, account service all connected");
                done(this.getIntent(), Activity.RESULT_OK);
            }
        } else {
            Log.d(LOG_TAG, "no wizard script");
            launchAccountProxyServiceSetup();
        }
    }


}
