/*
 * Decides whether to launch an external suggested-apps activity during setup, then advances the
 * wizard. The locale comes from the SIM first, then from subscription or network MCCs, then from
 * the system configuration. A zh-CN locale, or the base class's overlay flag, skips straight on.
 * Otherwise the external activity is started for a result. Its OK or cancel, or its absence, leads
 * to executeNextActivity with SuggestAppComponent.
 */
package com.melrolia.setupwizard;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.util.LocaleUtils;

import java.util.List;
import java.util.Locale;

public class SuggestAppHandler extends BaseActivity {

    private static final String TAG = "com.melrolia.setupwizard.SuggestAppHandler";

    private static final int REQUEST_CODE_SUGGEST_APP = 65536;
    private TelephonyManager mTelephonyManager;

    /**
     * Only OK and cancel advance the wizard; any other result code is logged and leaves this
     * screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SUGGEST_APP:
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d(TAG, "SuggestApp return RESULT_CANCELED");
                    executeNextActivity(SuggestAppComponent);
                } else if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "SuggestApp return RESULT_OK");
                    executeNextActivity(SuggestAppComponent);
                } else {
                    Log.e(TAG, "Unknown resultCode");
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null from the SIM lookup falls back to the current configuration's locale, and to the JVM
     * default only if that call throws.
     */
    private Locale currentLocale() {
        Locale locale = fetchUpdateSimLocale();
        if (locale == null) {
            try {
                locale = ActivityManagerNative.getDefault().getConfiguration().locale;
            } catch (Exception ex) {
                Log.w(TAG, "can't get local from ActivityManagerNative");
                locale = Locale.getDefault();
            }
            Log.d(TAG, "current locale: " + locale);
        }
        return locale;
    }

    /**
     * Stops at the first non-null of three sources: the SIM's locale, the MCC of the first active
     * subscription, and the first three digits of the network operator code. Returns null if all
     * three fail.
     */
    private Locale fetchUpdateSimLocale() {
        Locale locale = null;

        Locale defaultSimLocale = mTelephonyManager.getSimLocale();
        String localeString = defaultSimLocale == null ? null : defaultSimLocale.toLanguageTag();
        Log.d(TAG, "localeString = " + localeString);

        // The default subscription is looked up only for the log line; the locale comes from the
        // language tag alone.
        if (localeString != null) {
            SubscriptionInfo activeSub = SubscriptionManager.from(this)
                    .getActiveSubscriptionInfo(SubscriptionManager.getDefaultSubscriptionId());
            Log.w(TAG, "activeSub = " + activeSub);

            locale = Locale.forLanguageTag(localeString);
        }
        // MCC lookups use the phone package's context when it can be created, and this activity
        // otherwise.
        Context phoneContext = getPhoneContext();
        Context context = phoneContext != null ? phoneContext : this;
        // Fall back to the MCC of the first active subscription
        if (locale == null) {
            List<SubscriptionInfo> subs = SubscriptionManager.from(this)
                    .getActiveSubscriptionInfoList();
            if (subs != null && !subs.isEmpty()) {
                int mcc = subs.get(0).getMcc();
                Log.w("SetupWizard", "mcc = " + mcc);
                locale = LocaleUtils.getLocaleFromMcc(context, mcc, null);
            }
        }
        // Fall back to the MCC of the registered network
        if (locale == null) {
            String networkOperator = mTelephonyManager.getNetworkOperator();
            Log.i(TAG, "networkOperator = " + networkOperator);
            if (networkOperator != null && networkOperator.length() != 0) {
                // The operator code begins with the three-digit MCC, e.g. "123456" gives substring
                // "123" and mcc 123.
                int mcc = Integer.parseInt(networkOperator.substring(0, 3));
                Log.i(TAG, "mcc = " + mcc);
                locale = LocaleUtils.getLocaleFromMcc(context, mcc, null);
            }
        }
        return locale;
    }

    private Context getPhoneContext() {
        Context phoneContext = null;
        try {
            phoneContext = createPackageContext("com.android.phone",
                    CONTEXT_IGNORE_SECURITY | CONTEXT_INCLUDE_CODE);
        } catch (Exception ex) {
            Log.w(TAG, "phone context is null.");
        }
        return phoneContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // With the overlay flag set, the locale check and the launch are both skipped.
        if (isWizardScriptOverlay) {
            Log.e(TAG, "isWizardScriptOverlay, impossible");
            executeNextActivity(SuggestAppComponent);
            return;
        }

        Locale locale = currentLocale();
        Log.d(TAG, "current locale: " + locale);
        // Language and country must both match, ignoring case: zh-CN skips the launch, while zh-TW
        // or a bare zh with no country reaches callSuggestApp.
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equalsIgnoreCase(locale.getLanguage()) &&
                Locale.SIMPLIFIED_CHINESE.getCountry().equalsIgnoreCase(locale.getCountry())) {
            executeNextActivity(SuggestAppComponent);
            return;
        }

        callSuggestApp();
    }

    /**
     * An uninstalled target makes startActivityForResult throw ActivityNotFoundException, and the
     * wizard then moves on at once.
     */
    private void callSuggestApp() {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.nbc.suggestedapp",
                    "com.nbc.suggestedapp.LocalSuggestedAppMainActivity");
            startActivityForResult(intent, REQUEST_CODE_SUGGEST_APP);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No SuggestApp installed");
            executeNextActivity(SuggestAppComponent);
        }
    }

}
