/*
 * Works with WifiDialog: the constructor finds the SSID, security and password inputs in the
 * dialog's view and shows those the mode needs, and getConfig reads them back when the user
 * submits. For an existing access point the SSID and security come from the access point; when
 * adding, they come from the inputs. The security value then picks which key fields of the
 * WifiConfiguration are filled.
 */
package com.melrolia.setupwizard.wifisetting;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;
import com.melrolia.setupwizard.wifisetting.settingslib.wifi.AccessPoint;

/**
 * Fills the fields of a WifiDialog for its mode and turns what the user typed into a
 * WifiConfiguration. Modes: 0 view, 1 connect, 2 modify; a null access point means "add network".
 */
public class WifiConfigController {
    private final AccessPoint mAccessPoint;
    private final int mMode;
    private final EditText mSsidView;
    private final Spinner mSecuritySpinner;
    private final EditText mPasswordView;

    WifiConfigController(View view, AccessPoint accessPoint, int mode) {
        mAccessPoint = accessPoint;
        mMode = mode;
        mSsidView = (EditText) view.findViewById(R.id.wifi_dialog_ssid);
        mSecuritySpinner = (Spinner) view.findViewById(R.id.wifi_dialog_security);
        mPasswordView = (EditText) view.findViewById(R.id.wifi_dialog_password);
        // Adding a network needs all three inputs: name, security and password.
        if (accessPoint == null) {
            mSsidView.setVisibility(View.VISIBLE);
            mSecuritySpinner.setVisibility(View.VISIBLE);
            mPasswordView.setVisibility(View.VISIBLE);
        } else if (mode == 0) {
            Context context = view.getContext();
            String[] securities = context.getResources().getStringArray(
                    R.array.wifi_dialog_security_entries);
            TextView info = (TextView) view.findViewById(R.id.wifi_dialog_info);
            // View mode shows a read-only info line; the security label is the array entry at the
            // SECURITY_ constant, so the array order must follow NONE, WEP, PSK, EAP.
            info.setText(context.getString(R.string.wifi_dialog_status, accessPoint.getSummary())
                    + "\n" + context.getString(R.string.wifi_dialog_security,
                    securities[accessPoint.getSecurity()]));
            info.setVisibility(View.VISIBLE);
        } else if (accessPoint.getSecurity() != AccessPoint.SECURITY_NONE) {
            mPasswordView.setVisibility(View.VISIBLE);
        }
    }

    public int getMode() {
        return mMode;
    }

    /**
     * The config to save, or null when there is nothing new: view mode, no network name when
     * adding, or no password for a secured network (a saved one then connects as it is).
     */
    public WifiConfiguration getConfig() {
        if (mMode == 0) {
            return null;
        }
        String password = mPasswordView.getText().toString();
        WifiConfiguration config = new WifiConfiguration();
        int security;
        if (mAccessPoint == null) {
            String ssid = mSsidView.getText().toString();
            if (ssid.length() == 0) {
                return null;
            }
            // WifiConfiguration holds the SSID in double quotes, so MyNet is stored as "MyNet".
            config.SSID = AccessPoint.convertToQuotedString(ssid);
            // A network added by name may not broadcast its SSID.
            config.hiddenSSID = true;
            // The spinner position is used as the SECURITY_ constant, so its entries must be
            // ordered like those constants.
            security = mSecuritySpinner.getSelectedItemPosition();
        } else {
            config.SSID = AccessPoint.convertToQuotedString(mAccessPoint.getSsidStr());
            if (mAccessPoint.isSaved()) {
                // Carrying the saved network's id makes the config refer to that saved entry.
                config.networkId = mAccessPoint.getConfig().networkId;
            }
            security = mAccessPoint.getSecurity();
        }
        if (security != AccessPoint.SECURITY_NONE && password.length() == 0) {
            return null;
        }
        // WEP sets key management NONE with open and shared authentication and quotes the password
        // into key slot 0; PSK quotes it into preSharedKey, so abc becomes "abc"; EAP passes it
        // unquoted to the enterprise config.
        switch (security) {
            case AccessPoint.SECURITY_NONE:
                config.allowedKeyManagement.set(KeyMgmt.NONE);
                break;
            case AccessPoint.SECURITY_WEP:
                config.allowedKeyManagement.set(KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
                config.wepKeys[0] = AccessPoint.convertToQuotedString(password);
                break;
            case AccessPoint.SECURITY_PSK:
                config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
                config.preSharedKey = AccessPoint.convertToQuotedString(password);
                break;
            case AccessPoint.SECURITY_EAP:
                config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
                config.enterpriseConfig.setPassword(password);
                break;
        }
        return config;
    }
}
