/*
 * Describes one network by SSID and security, and getKey joins the two so the scan results and
 * saved config of one network land on one entry. An instance starts from a scan result, a saved
 * config or a Bundle written by saveWifiState. update(ScanResult) then keeps the strongest signal,
 * and update(WifiInfo, NetworkInfo) attaches connection state only to the network currently
 * joined. getLevel, getSummary, isSaved and isActive turn that state into what the list and
 * WifiDialog show.
 */
package com.melrolia.setupwizard.wifisetting.settingslib.wifi;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import com.evenwell.SetupWizard.R;

/**
 * One Wi-Fi network as the list shows it: an SSID and a security type, joined from the scan
 * results (signal), the saved networks (config) and the current connection (network info).
 */
public class AccessPoint {
    /**
     * These values index the security labels and the add-network spinner used by
     * WifiConfigController, so their order must stay.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    /** Signal value of a network that no scan has seen. */
    private static final int UNREACHABLE_RSSI = Integer.MIN_VALUE;

    private final Context mContext;
    private final String mSsid;
    private final int mSecurity;
    /**
     * Stays at UNREACHABLE_RSSI for a network known only from its saved config until a scan result
     * updates it.
     */
    int mRssi = UNREACHABLE_RSSI;
    private WifiConfiguration mConfig;
    private NetworkInfo mNetworkInfo;

    AccessPoint(Context context, ScanResult result) {
        mContext = context;
        // A null SSID becomes empty so getKey and the SSID comparison in update never meet null.
        mSsid = result.SSID == null ? "" : result.SSID;
        mSecurity = getSecurity(result);
        mRssi = result.level;
    }

    AccessPoint(Context context, WifiConfiguration config) {
        mContext = context;
        // Saved configs keep the SSID quoted; stripping the quotes makes the key match the scan
        // result's, so "Home" becomes Home.
        mSsid = removeDoubleQuotes(config.SSID);
        mSecurity = getSecurity(config);
        mConfig = config;
    }

    /** An access point as saveWifiState kept it. */
    public AccessPoint(Context context, Bundle savedState) {
        mContext = context;
        mSsid = savedState.getString("ssid");
        mSecurity = savedState.getInt("security");
        mRssi = savedState.getInt("rssi");
        mConfig = savedState.getParcelable("config");
        mNetworkInfo = savedState.getParcelable("network_info");
    }

    /** Keeps this access point across a page's recreation. */
    public Bundle saveWifiState() {
        Bundle savedState = new Bundle();
        savedState.putString("ssid", mSsid);
        savedState.putInt("security", mSecurity);
        savedState.putInt("rssi", mRssi);
        savedState.putParcelable("config", mConfig);
        savedState.putParcelable("network_info", mNetworkInfo);
        return savedState;
    }

    static int getSecurity(ScanResult result) {
        String cap = result.capabilities == null ? "" : result.capabilities;
        // WEP is tested first, then PSK, then EAP: "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK, and
        // "[ESS]" alone gives SECURITY_NONE.
        if (cap.contains("WEP")) {
            return SECURITY_WEP;
        } else if (cap.contains("PSK")) {
            return SECURITY_PSK;
        } else if (cap.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    static int getSecurity(WifiConfiguration config) {
        // PSK wins when its bit is set; with no WPA bits the config is WEP only when key slot 0
        // holds a key.
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys != null && config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    static String removeDoubleQuotes(String string) {
        if (string == null) {
            return "";
        }
        int length = string.length();
        // Quotes are removed only as a pair at both ends; a lone quote character of length 1 is
        // returned unchanged.
        if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
            return string.substring(1, length - 1);
        }
        return string;
    }

    public static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }

    /** Key that joins the scan results and saved networks of one network. */
    String getKey() {
        // Home with PSK gives "Home,2"; the same SSID with another security is a separate entry.
        return mSsid + "," + mSecurity;
    }

    /** Keeps the strongest signal of the network's access points. */
    void update(ScanResult result) {
        // For an access point built from a config, the first scan result always replaces the
        // Integer.MIN_VALUE start.
        if (result.level > mRssi) {
            mRssi = result.level;
        }
    }

    /** Takes the connection state when the current connection is this network. */
    void update(WifiInfo info, NetworkInfo networkInfo) {
        // Any other network, or no connection info, clears the state, so an earlier connection
        // stops showing as active.
        if (info != null && mSsid.equals(removeDoubleQuotes(info.getSSID()))) {
            mNetworkInfo = networkInfo;
        } else {
            mNetworkInfo = null;
        }
    }

    public String getSsidStr() {
        return mSsid;
    }

    public int getSecurity() {
        return mSecurity;
    }

    public WifiConfiguration getConfig() {
        return mConfig;
    }

    public NetworkInfo getNetworkInfo() {
        return mNetworkInfo;
    }

    public DetailedState getDetailedState() {
        return mNetworkInfo != null ? mNetworkInfo.getDetailedState() : null;
    }

    public boolean isActive() {
        // Any state but DISCONNECTED, connecting included, counts as active.
        return mNetworkInfo != null && mNetworkInfo.getState() != State.DISCONNECTED;
    }

    public boolean isSaved() {
        // A new WifiConfiguration has INVALID_NETWORK_ID, so a config made by
        // generateOpenNetworkConfig does not mark the network saved.
        return mConfig != null && mConfig.networkId != WifiConfiguration.INVALID_NETWORK_ID;
    }

    public boolean isReachable() {
        return mRssi != UNREACHABLE_RSSI;
    }

    /** Signal level 0..4: 0 at or below -100 dBm, 4 from -55 dBm, linear between. */
    public int getLevel() {
        // -70 dBm gives 30*4/45 = 2 by integer division and -56 gives 3; an unreachable network,
        // at Integer.MIN_VALUE, gives 0.
        return mRssi <= -100 ? 0 : mRssi >= -55 ? 4 : (mRssi + 100) * 4 / 45;
    }

    /** Builds the config of an open network; a saved network keeps its own. */
    public void generateOpenNetworkConfig() {
        if (mConfig != null) {
            return;
        }
        mConfig = new WifiConfiguration();
        mConfig.SSID = convertToQuotedString(mSsid);
        mConfig.allowedKeyManagement.set(KeyMgmt.NONE);
    }

    public String getSummary() {
        // Connected or connecting outranks saved, saved outranks secured, and an open unsaved
        // network has an empty summary.
        if (isActive()) {
            return mContext.getString(getDetailedState() == DetailedState.CONNECTED
                    ? R.string.wifi_ap_connected : R.string.wifi_ap_connecting);
        }
        if (isSaved()) {
            return mContext.getString(R.string.wifi_ap_saved);
        }
        if (mSecurity != SECURITY_NONE) {
            return mContext.getString(R.string.wifi_ap_secured);
        }
        return "";
    }

    @Override
    public String toString() {
        return "AccessPoint(" + mSsid + ", security=" + mSecurity + ", rssi=" + mRssi
                + ", saved=" + isSaved() + ", state=" + getDetailedState() + ")";
    }
}
