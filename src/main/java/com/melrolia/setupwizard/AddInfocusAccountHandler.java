/*
 * Runs the account-provider step of the setup flow and moves the wizard forward or back depending
 * on what the user did there. onCreate checks which provider components are installed. Under a
 * wizard-script overlay, it launches a provider if no account exists yet, and otherwise forwards
 * at once through done(). Without an overlay, it launches a provider only if one was found. Every
 * result comes back through onActivityResult, keyed by request code: the app's own intro screen,
 * the service-account screen, the provider, and the next wizard step. Under an overlay, forward
 * moves go through done() and backward moves through setResult(RESULT_CANCELED) plus finish().
 * Without one, they go through executeNextActivity and executeBackActivity with
 * InfocusAccountComponent.
 */
package com.melrolia.setupwizard;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.evenwell.SetupWizard.R;

public class AddInfocusAccountHandler extends BaseActivity {
    /**
     * Request code that done() uses for the next wizard step, so a RESULT_CANCELED under this code
     * means the user came back from that step.
     */
    private static final int NEXT_REQUEST_CODE = 1;
    /**
     * These final fields have constant initializers, so they count as constant variables and can
     * serve as case labels in onActivityResult.
     */
    protected final int AddInfocusServiceIntro = 2002;
    /**
     * Shared by all five launch branches in launchAccountProvider, so its result case cannot tell
     * which provider answered.
     */
    protected final int AddAccountProvider = 20021;

    /**
     * Set once in onCreate and read only in the branch that runs without a wizard-script overlay.
     */
    private boolean isAccountProviderExist = false;

    /**
     * Passed to getNextIntent when the provider reports a skip under an overlay, so the script
     * sees 1 rather than RESULT_OK (-1).
     */
    private final int RESULT_SKIP = 1;

    /**
     * Builds the next wizard intent from the incoming one plus the result, and starts it for a
     * result so that going back lands in the NEXT_REQUEST_CODE case. A launch failure is only
     * printed, which leaves this activity on screen.
     */
    @Override
    public void done(Intent intent, int result) {
        Intent nextIntent = WizardManagerHelper.getNextIntent(intent, result);
        try {
            startActivityForResult(nextIntent, NEXT_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same package, action and extra as the third branch of launchAccountProvider, so
     * that branch is taken only when this intent resolves. The two must change together.
     */
    private boolean isNokiaAccountProviderActionExist() {
        Intent intent = new Intent();
        intent.setPackage("com.nbc.AccountProxy");
        intent.setAction("com.nbc.AccountProxy.action.setupwizard");
        intent.putExtra("SENDER_NAME", "setupwizard");
        return SetupWizardUtils.isIntentAvailable(getApplicationContext(), intent);
    }

    /**
     * Tries providers in a fixed order: the nbb component, the evenwell component, the action
     * intent, the nbc component, and finally the melrolia component. If both the evenwell and nbc
     * packages are present, evenwell wins. If the nbc package answers the action, the action
     * intent is used in preference to its component.
     */
    protected void launchAccountProvider() {
        Log.d("SetupWizard", "start add multi account service!!");
        boolean userEvenwellNBB = CommFunc.isPackageExist(this, "com.evenwell.AccountProxynbb/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro");
        boolean useEvenwellAccountProxy = CommFunc.isPackageExist(this, "com.evenwell.AccountProxy/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro");
        boolean useNBCAccountProxy = CommFunc.isPackageExist(this, "com.nbc.AccountProxy/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro");
        boolean useNokiaAccountProxyService = isNokiaAccountProviderActionExist();
        try {
            if (userEvenwellNBB) {
                ComponentName cn = ComponentName.unflattenFromString("com.evenwell.AccountProxynbb/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro");
                Intent intent = new Intent();
                intent.setClassName(cn.getPackageName(), cn.getClassName());
                intent.putExtra("SENDER_NAME", "setupwizard");
                startActivityForResult(intent, AddAccountProvider);
            } else if (useEvenwellAccountProxy) {
                ComponentName cn = ComponentName.unflattenFromString("com.evenwell.AccountProxy/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro");
                Intent intent = new Intent();
                intent.setClassName(cn.getPackageName(), cn.getClassName());
                intent.putExtra("SENDER_NAME", "setupwizard");
                startActivityForResult(intent, AddAccountProvider);
            } else if (useNokiaAccountProxyService) {
                Log.d("SetupAccountHandler", "provider action exist.");
                Intent intent = new Intent();
                intent.setPackage("com.nbc.AccountProxy");
                intent.setAction("com.nbc.AccountProxy.action.setupwizard");
                intent.putExtra("SENDER_NAME", "setupwizard");
                startActivityForResult(intent, AddAccountProvider);
            } else if (useNBCAccountProxy) {
                Log.d("SetupAccountHandler", "start proivder by component.");
                ComponentName cn = ComponentName.unflattenFromString("com.nbc.AccountProxy/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro");
                Intent intent = new Intent();
                intent.setClassName(cn.getPackageName(), cn.getClassName());
                intent.putExtra("SENDER_NAME", "setupwizard");
                startActivityForResult(intent, AddAccountProvider);
            } else {
                // The fallback has no existence check. If it is absent, startActivityForResult
                // throws and the catch only prints, so nothing is launched and this activity stays
                // open.
                ComponentName cn = ComponentName.unflattenFromString("com.melrolia.AccountProxy/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro");
                Intent intent = new Intent();
                intent.setClassName(cn.getPackageName(), cn.getClassName());
                intent.putExtra("SENDER_NAME", "setupwizard");
                startActivityForResult(intent, AddAccountProvider);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses among three authenticator activities, the nbc intro, and an unchecked Sharp
     * authenticator as the default, in that order.
     */
    private void launchAddInfocusServiceAccount() {
        Log.d("SetupWizard", "Add Cloud Service account!!");

        Intent i = new Intent();
        boolean  exist1 = CommFunc.isPackageExist(this, "com.evenwell.C2DMProxy_Infocus/com.evenwell.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity");
        boolean  exist2 = CommFunc.isPackageExist(this, "com.melrolia.C2DMProxy_Infocus/com.melrolia.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity");
        boolean exist3 = CommFunc.isPackageExist(this, "com.evenwell.C2DMProxy_Sharp/com.evenwell.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity");
        boolean  exist = CommFunc.isPackageExist(this, "com.nbc.AccountProxy/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro");
        if(exist1){
            i.setClassName("com.evenwell.C2DMProxy_Infocus",
                    "com.evenwell.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity");
        }
        else if(exist2){
            i.setClassName("com.melrolia.C2DMProxy_Infocus",
                    "com.melrolia.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity");
        }
        else if(exist3){
            i.setClassName("com.evenwell.C2DMProxy_Sharp",
                    "com.evenwell.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity");
        }else if(exist){
            i.setClassName("com.nbc.AccountProxy",
                    "com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro");
        }else//default
            i.setClassName("com.melrolia.C2DMProxy_Sharp",
                    "com.melrolia.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity");
        try {
            // Request code AddInfocusServiceAccount sends the result to its case, which checks for
            // the account rather than reading resultCode.
            startActivityForResult(i, AddInfocusServiceAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the app's own intro screen. Its AddAccountPressed, SkipButtonPressed and
     * BackButtonPressed results are handled in the AddInfocusServiceIntro case.
     */
    protected void launchInfocusAccountIntroUI() {
        Log.d("SetupWizard", "start add Cloud Service !!");
        Intent i = new Intent();
        i.setClassName("com.evenwell.SetupWizard",
                "com.melrolia.setupwizard.InfocusAccountIntro");
        try {
            startActivityForResult(i, AddInfocusServiceIntro);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");

        switch (requestCode) {
            case AddInfocusServiceIntro:
                // Any resultCode other than these three is ignored, which leaves this activity
                // waiting.
                if (resultCode == AddAccountPressed) {
                    launchAddInfocusServiceAccount();
                } else if (resultCode == SkipButtonPressed) {
                    if (isWizardScriptOverlay) {
                        done(getIntent(), RESULT_OK);
                        NextAnimation();
                    }else {
                        executeNextActivity(InfocusAccountComponent);
                    }
                } else if (resultCode == BackButtonPressed) {
                    if (isWizardScriptOverlay){
                        // Under an overlay, a back press is passed to the wizard as a cancel of
                        // this step.
                        setResult(RESULT_CANCELED);
                        finish();
                    }else {
                        executeBackActivity(InfocusAccountComponent);
                    }
                }
                break;
            case AddInfocusServiceAccount:
                // Only the com.melrolia.account type is checked here, so an account of another type
                // sends the user back to the intro screen.
                if (!isAccountCreated("com.melrolia.account")) {
                    launchInfocusAccountIntroUI();
                } else {
                    if (isWizardScriptOverlay) {
                        done(getIntent(), RESULT_OK);
                        NextAnimation();
                    }else {
                        executeNextActivity(InfocusAccountComponent);
                    }
                }
                break;
            case NEXT_REQUEST_CODE:
                // Only a cancel from the next step is handled; any other result from it is
                // ignored.
                if(resultCode == RESULT_CANCELED){
                    Log.d("SetupWizard", "AddInfocusAccountHandler, NEXT_REQUEST_CODE, Activity.RESULT_CANCELED");
                    Log.d("SetupWizard", "isAccountProxyServiceExist = " + isAccountProxyServiceExist);
                    // If the proxy service exists but is not fully connected and an account
                    // already exists, the code runs done() again instead of backing out. In the
                    // other two branches, the same situation cancels and finishes.
                    if (isAccountProxyServiceExist){
                        if (!isAccountServiceAllConnected()) {
                            Log.d("SetupWizard", "account service not all connected");

                            // True only when isInfocusCloudExist holds and none of the four
                            // account types exist; the same test appears in onCreate and in the
                            // branches below.
                            if (isInfocusCloudExist && (!isAccountCreated("com.melrolia.account") &&
                                    !isAccountCreated("com.melrolia.account2") &&
                                    !isAccountCreated("com.sharp.account") && !isAccountCreated("com.nokia.account"))){
                                launchAccountProvider();
                            }else {
                                done(getIntent(), RESULT_OK);
                            }
                            // Runs after either choice here, whereas the branch below plays it
                            // only together with a provider launch.
                            BackAnimation();
                        } else {
                            Log.d("SetupWizard", "account service all connected");

                            if (isInfocusCloudExist&&(!isAccountCreated("com.melrolia.account") &&
                                    !isAccountCreated("com.melrolia.account2")&&
                                    !isAccountCreated("com.sharp.account") && !isAccountCreated("com.nokia.account"))){
                                launchAccountProvider();
                                BackAnimation();
                            }else {
                                setResult(RESULT_CANCELED);
                                finish();
                            }

                        }
                    }else{
                        if (isInfocusCloudExist && (!isAccountCreated("com.melrolia.account") &&
                                !isAccountCreated("com.melrolia.account2") &&
                                !isAccountCreated("com.sharp.account") && !isAccountCreated("com.nokia.account"))) {
                            launchAccountProvider();
                        }else {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                        BackAnimation();
                    }
                }
                break;
            case AddAccountProvider:
                // Under an overlay, a skip is reported as RESULT_SKIP (1), so the next intent can
                // differ from the one sent with RESULT_OK.
                if(resultCode == SkipButtonPressed){
                    if (isWizardScriptOverlay) {
                        Log.d("SetupWizard", "RESULT_SKIP");
                        done(getIntent(), RESULT_SKIP);
                        NextAnimation();
                    } else {
                        executeNextActivity(InfocusAccountComponent);
                        // Without an overlay, this case also finishes after moving on, unlike the
                        // intro and service-account cases.
                        finish();
                    }
                }else if (resultCode == BackButtonPressed) {
                    if (isWizardScriptOverlay){
                        setResult(RESULT_CANCELED);
                        finish();
                    }else {
                        executeBackActivity(InfocusAccountComponent);
                        finish();
                    }
                }else{
                    // Any other result relaunches the provider until one of the four account types
                    // exists, so the user stays here until they add an account, skip or go back.
                    // Unlike the other checks, this one does not consult isInfocusCloudExist.
                    if (!isAccountCreated("com.melrolia.account") && !isAccountCreated("com.melrolia.account2") && !isAccountCreated("com.sharp.account") && !isAccountCreated("com.nokia.account")) {
                        launchAccountProvider();
                    } else {
                        Log.d("SetupWizard", "tag");
                        if (isWizardScriptOverlay) {
                            Log.d("SetupWizard", "RESULT_OK");
                            done(getIntent(), RESULT_OK);
                            NextAnimation();
                        }else {
                            executeNextActivity(InfocusAccountComponent);
                        }
                    }
                }
                break;
            // The new RuntimeException is only logged for its stack trace; no result is set and
            // the activity stays open.
            default:
                Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. requestCode: "
                        + requestCode + " resultCode: " + resultCode + " data: " + data,
                        new RuntimeException());
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "AddInfocusAccountHandler onCreate!!");
        setContentView(R.layout.handler_layout_2);

        // Checks the same five targets that launchAccountProvider tries, except that here the
        // melrolia component is checked as well.
        isAccountProviderExist = CommFunc.isPackageExist(this, "com.evenwell.AccountProxy/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro")
                             || CommFunc.isPackageExist(this, "com.evenwell.AccountProxynbb/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro")
                             || CommFunc.isPackageExist(this, "com.melrolia.AccountProxy/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro")
                             || CommFunc.isPackageExist(this, "com.nbc.AccountProxy/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro")
                             || isNokiaAccountProviderActionExist();

        // Under an overlay, the step either shows a provider or forwards at once. Either way it
        // plays NextAnimation, because something is launched on top.
        if (isWizardScriptOverlay) {
            if (isInfocusCloudExist && (!isAccountCreated("com.melrolia.account") &&
                    !isAccountCreated("com.melrolia.account2") &&
                    !isAccountCreated("com.sharp.account") && !isAccountCreated("com.nokia.account"))) {
                Log.d("SetupWizard", "wizard script, account not create");
                launchAccountProvider();
                NextAnimation();
            } else {
                Log.d("SetupWizard", "wizard script, account create");
                done(getIntent(), RESULT_OK);
                NextAnimation();
            }
        } else {
            // With no overlay and no provider, nothing is launched here, so only handler_layout_2
            // is left on screen.
            if (isAccountProviderExist) {
                Log.d("SetupWizard", "no wizard script, isAccountProviderExist");
                launchAccountProvider();
            }
        }
    }

}
