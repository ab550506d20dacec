/*
 * Broadcast receiver that, while the device is not yet provisioned, clears two SIM-locale flags
 * and sets a shutdown flag in device-protected shared preferences, then resets the system locale
 * from the ro.product.locale property. Once isDeviceProvisioned reports true it does nothing, and
 * the intent's action is only logged, never checked.
 */
package com.melrolia.setupwizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.util.Log;

import com.android.internal.app.LocalePicker;

import java.util.Locale;

public class ShutDownReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "SetupWizard";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Log.i(LOG_TAG, "Intent action: " + intent.getAction());
            if (!SetupWizardUtils.isDeviceProvisioned(context)) {
                // Device-protected storage is readable before the user unlocks the device, so
                // these flags can be read early in the next boot.
                Context ctxDPS = context.createDeviceProtectedStorageContext();
                SharedPreferences settings = ctxDPS.getSharedPreferences("INFOCUS_SETUP_WIZARD", Context.MODE_PRIVATE);
                SharedPreferences.Editor localEditor = settings.edit();
                localEditor.putBoolean("sim_locale_fetched", false);
                localEditor.putBoolean("in_service_sim_locale_fetched", false);
                localEditor.putBoolean("is_during_shutdown", true);

                // commit returns only after the write finishes, unlike apply, so the values are
                // stored before onReceive returns and the process may be stopped for shutdown.
                localEditor.commit();
                Log.v(LOG_TAG, "sim_locale_fetched = false");
                Log.v(LOG_TAG, "in_service_sim_locale_fetched = false");

                Log.w(LOG_TAG, "reset locale to default, by property : ro.product.locale");
                // The product's built-in locale replaces whatever locale was picked during setup,
                // so the next start uses that default.
                String defaultLocale = SystemProperties.get("ro.product.locale", "");
                Locale locale = Locale.forLanguageTag(defaultLocale);
                Log.w(LOG_TAG, "default locale = " + locale);
                // LocalePicker is an internal platform class; updateLocale changes the system-wide
                // configuration, which needs the CHANGE_CONFIGURATION permission.
                LocalePicker.updateLocale(locale);
            }
        }
    }
}
