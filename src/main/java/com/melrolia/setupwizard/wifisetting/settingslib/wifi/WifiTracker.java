/*
 * Builds a sorted list of access points from the saved networks and the latest scan results,
 * merges entries that share a key, and updates each one with the current connection. onStart
 * registers a receiver for Wi-Fi state, scan-result and network-state broadcasts, rebuilds the
 * list at once and asks for a scan. Each broadcast then rebuilds the list and posts listener calls
 * to a main-looper handler, so the listener runs after the list is already fresh. onStop
 * unregisters the receiver, and onDestroy drops the listener calls still queued. Callers read the
 * list through getAccessPoints, which returns a new list on each call.
 */
package com.melrolia.setupwizard.wifisetting.settingslib.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the list of access points built from the WifiManager (scan results, saved networks and
 * the current connection) while started, and tells its listener about changes on the main thread.
 */
public class WifiTracker {
    private static final String TAG = "SetupWizard";

    /**
     * Codes in Message.what that handleMessage maps to the three WifiListener callbacks; only the
     * state message carries data, in arg1.
     */
    private static final int MSG_WIFI_STATE_CHANGED = 0;
    private static final int MSG_CONNECTED_CHANGED = 1;
    private static final int MSG_ACCESS_POINTS_CHANGED = 2;

    public interface WifiListener {
        void onWifiStateChanged(int state);

        void onConnectedChanged();

        void onAccessPointsChanged();
    }

    private final Context mContext;
    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivityManager;
    private final WifiListener mListener;
    private final boolean mIncludeSaved;
    private final boolean mIncludeScans;
    private final IntentFilter mFilter;
    /**
     * Guards registration so a second onStart does not register the receiver twice, and an onStop
     * without a start does not unregister a receiver that is not registered, which Android rejects
     * with IllegalArgumentException.
     */
    private boolean mRegistered;
    /** Network info of the last NETWORK_STATE_CHANGED broadcast, if any. */
    private NetworkInfo mLastNetworkInfo;
    /**
     * updateAccessPoints replaces this list as a whole and never changes it in place, so copies
     * handed out earlier keep their contents.
     */
    private List<AccessPoint> mAccessPoints = new ArrayList<AccessPoint>();

    /**
     * Bound to the main looper whichever thread builds the tracker. onStart registers the receiver
     * on this handler too, so the rebuild in onReceive and the listener calls run on the same
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WIFI_STATE_CHANGED:
                    // arg1 holds the WifiManager state value taken from the broadcast.
                    mListener.onWifiStateChanged(msg.arg1);
                    break;
                case MSG_CONNECTED_CHANGED:
                    mListener.onConnectedChanged();
                    break;
                case MSG_ACCESS_POINTS_CHANGED:
                    mListener.onAccessPointsChanged();
                    break;
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "WifiTracker onReceive " + action);
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // Only a non-null extra replaces the stored info, so a broadcast without one keeps
                // the last known state.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    mLastNetworkInfo = info;
                }
            }
            // The rebuild runs before any message is posted, and after mLastNetworkInfo is stored,
            // so this rebuild uses the new network info and a listener that reads getAccessPoints
            // sees the new list.
            updateAccessPoints();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A broadcast without the state extra reports WIFI_STATE_UNKNOWN.
                mMainHandler.obtainMessage(MSG_WIFI_STATE_CHANGED, intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN), 0)
                        .sendToTarget();
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                mMainHandler.sendEmptyMessage(MSG_CONNECTED_CHANGED);
            }
            // Posted for all three actions, including scan results, since every broadcast rebuilds
            // the list.
            mMainHandler.sendEmptyMessage(MSG_ACCESS_POINTS_CHANGED);
        }
    };

    /** Strongest first, the active network before all; then by name. */
    private static final Comparator<AccessPoint> ORDER = new Comparator<AccessPoint>() {
        @Override
        public int compare(AccessPoint a, AccessPoint b) {
            // An active entry sorts first whatever its signal: active at -80 comes before inactive
            // at -40; two inactive entries at -40 and -60 order by RSSI, and equal RSSI falls back
            // to a case-insensitive SSID comparison.
            if (a.isActive() != b.isActive()) {
                return a.isActive() ? -1 : 1;
            }
            if (a.mRssi != b.mRssi) {
                return a.mRssi > b.mRssi ? -1 : 1;
            }
            return a.getSsidStr().compareToIgnoreCase(b.getSsidStr());
        }
    };

    /**
     * Package-private, so outside code builds trackers through WifiTrackerFactory. The two flags
     * pick the sources: saved networks, scan results, or both; with both false the list stays
     * empty.
     */
    WifiTracker(Context context, WifiListener listener, boolean includeSaved,
            boolean includeScans) {
        mContext = context;
        mListener = listener;
        mIncludeSaved = includeSaved;
        mIncludeScans = includeScans;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    public WifiManager getManager() {
        return mWifiManager;
    }

    /** A copy of the current list, sorted. */
    public List<AccessPoint> getAccessPoints() {
        // A shallow copy, so the caller may reorder or trim it without touching the tracker's
        // list, but the AccessPoint objects are shared.
        return new ArrayList<AccessPoint>(mAccessPoints);
    }

    public void onStart() {
        if (!mRegistered) {
            // Passing the main handler makes onReceive run on the main looper, not on the thread
            // that called onStart.
            mContext.registerReceiver(mReceiver, mFilter, null, mMainHandler);
            mRegistered = true;
        }
        // Rebuilds at once so the list is ready before the first broadcast arrives; the scan
        // requested next reports back later through SCAN_RESULTS_AVAILABLE_ACTION.
        updateAccessPoints();
        resumeScanning();
    }

    /**
     * Only stops the broadcasts; listener messages already posted are still delivered until
     * onDestroy clears them.
     */
    public void onStop() {
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    /** Drops the listener calls still queued, so none reaches a destroyed page. */
    public void onDestroy() {
        // A null token removes every pending message and callback on this handler.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /** Asks for a fresh scan; the results come back as SCAN_RESULTS_AVAILABLE. */
    public void resumeScanning() {
        mWifiManager.startScan();
    }

    private void updateAccessPoints() {
        // Entries are keyed by AccessPoint.getKey. Saved networks go in first, so a scan result
        // with the same key updates the saved entry rather than adding a second row, and a later
        // scan result with an already-seen key is merged into that entry as well.
        Map<String, AccessPoint> byKey = new HashMap<String, AccessPoint>();
        if (mIncludeSaved) {
            List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
            // A null list from the manager is treated as empty.
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    AccessPoint ap = new AccessPoint(mContext, config);
                    byKey.put(ap.getKey(), ap);
                }
            }
        }
        if (mIncludeScans) {
            List<ScanResult> results = mWifiManager.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    // Hidden networks have no name to list.
                    if (result.SSID == null || result.SSID.length() == 0) {
                        continue;
                    }
                    AccessPoint ap = new AccessPoint(mContext, result);
                    AccessPoint known = byKey.get(ap.getKey());
                    if (known == null) {
                        byKey.put(ap.getKey(), ap);
                    } else {
                        known.update(result);
                    }
                }
            }
        }
        // The last broadcast's info wins; before any NETWORK_STATE_CHANGED arrives, the current
        // Wi-Fi info is asked of ConnectivityManager.
        NetworkInfo networkInfo = mLastNetworkInfo != null ? mLastNetworkInfo
                : mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        List<AccessPoint> accessPoints = new ArrayList<AccessPoint>(byKey.values());
        // Every entry gets the connection update before sorting, because ORDER reads the entries'
        // isActive and mRssi.
        for (AccessPoint ap : accessPoints) {
            ap.update(wifiInfo, networkInfo);
        }
        Collections.sort(accessPoints, ORDER);
        // The new list is swapped in by reference once it is complete and sorted.
        mAccessPoints = accessPoints;
    }
}
