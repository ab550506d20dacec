/*
 * Shows up to five nearby Wi-Fi networks, a "see all networks" row and, while a SIM subscription
 * is active, a mobile data row on a setup wizard preference screen. A WifiTracker created in
 * onActivityCreated reports scan and state changes. Each report schedules a debounced rebuild
 * through the view's handler and an AsyncTask whose onPostExecute recreates the rows. Tapping a
 * row either connects at once to an open network, calls a WifiPreferenceListener or
 * SpecialItemClickCallback, or opens a WifiDialog through the nested WifiDialogFragment, whose
 * submit and forget buttons call back into this fragment. Setup is split across onCreate,
 * onCreateView and onActivityCreated, and onStart relies on all three having run; a failure in
 * onCreate, onActivityCreated, onStart or onDestroy finishes the host activity with RESULT_OK.
 */
package com.melrolia.setupwizard.wifisetting;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.evenwell.SetupWizard.R;
import com.melrolia.setupwizard.wifisetting.inter.WifiPreferenceListener;
import com.melrolia.setupwizard.wifisetting.settingslib.wifi.AccessPoint;
import com.melrolia.setupwizard.wifisetting.settingslib.wifi.AccessPointPreference;
import com.melrolia.setupwizard.wifisetting.settingslib.wifi.WifiTracker;
import com.melrolia.setupwizard.wifisetting.settingslib.wifi.WifiTrackerFactory;

import java.util.List;

/**
 * Serves as the WifiTracker listener, the dialog factory for WifiDialogFragment and the WifiDialog
 * button listener, so all three callback paths meet in the shared fields below.
 */
public class WifiPreferenceFragement extends PreferenceFragment implements WifiTracker.WifiListener, DialogCreatableWifi, WifiDialog.WifiDialogListener {

    /**
     * Key of the PreferenceScreen in the XML resource that holds every row this fragment builds.
     */
    private static final String PREF_KEY_ACCESS_POINTS = "access_points";

    private WifiTracker mWifiTracker;
    private WifiManager mWiFiManager;
    private WifiPreferenceListener mWifiPreferenceListener;
    private WifiDialogFragment mDialogFragment;

    private HandlerThread mBgThread;
    /**
     * Row of the most recently seen connected network, recorded by executeNextIfNeeded while the
     * user has a network selected.
     */
    private AccessPointPreference mLastConnectedPreference = null;
    /**
     * The network the user last tapped, or the one the open dialog shows; forget() and onSubmit
     * act on it, and executeNextIfNeeded compares connected networks against its SSID.
     */
    private AccessPoint mSelectedAccessPoint;
    /**
     * The dialog built by onCreateDialog; onSubmit reads the user's input from its controller.
     */
    private WifiDialog mDialog;
    /**
     * The network for the next dialog; set by showDialog, written to the bundle in
     * onSaveInstanceState and read back in onCreate.
     */
    private AccessPoint mDlgAccessPoint;

    public static final int WIFI_DIALOG_ID = 1;
    private static final String SAVE_DIALOG_ACCESS_POINT = "dialog_access_point";
    private SpecialItemClickCallback mSpecialClickCallback;

    private Context mPrefContext;
    private PreferenceScreen mAccessPointsPreferenceCategory;
    private Preference mAllWifiPreference;
    private Preference mSIMSettingPreference;
    private SubscriptionManager mSubscriptionManager = null;

    /**
     * Created in onActivityCreated; each of the three shows a short toast on failure and does
     * nothing on success.
     */
    private WifiManager.ActionListener mSaveListener;
    private WifiManager.ActionListener mForgetListener;
    private WifiManager.ActionListener mConnectListener;

    private TelephonyManager mTelephonyManager;

    /**
     * Lets the host handle the two rows that are not access points: the SIM data row, which passes
     * the number of active subscriptions, and the see-all row.
     */
    public interface SpecialItemClickCallback {
        void onSimItemClicked(int simCount);

        void onSeeAllNetworkClicked();
    }

    public void setSimClickCallback(SpecialItemClickCallback callback) {
        mSpecialClickCallback = callback;
    }

    /**
     * Static, so every instance of this fragment shares it; onStop cancels whichever task was
     * started last.
     */
    private static UpdateAPTask mUpdateAPTask;

    /**
     * Creates the rows that survive every rebuild and starts the background thread; onCreateView
     * and onActivityCreated complete the setup.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        try {
            Log.d("wifipreference", "onCreate START");
            addPreferencesFromResource(R.xml.wifiprefer_settings);
            // A dialog that the recreation brings back shows the network it was opened for.
            if (icicle != null && icicle.containsKey(SAVE_DIALOG_ACCESS_POINT)) {
                mDlgAccessPoint = new AccessPoint(getActivity(), icicle.getBundle(SAVE_DIALOG_ACCESS_POINT));
            }
            // The see-all and SIM rows are created once here and added back after each rebuild,
            // because updateAccessPointPreferences clears the whole screen.
            mAllWifiPreference = new Preference(getContext());
            mAllWifiPreference.setIcon(R.drawable.ic_see_all_wifi);
            mAllWifiPreference.setTitle(R.string.wifi_see_all_network);
            mSIMSettingPreference = new Preference(getContext());
            mSIMSettingPreference.setIcon(R.drawable.ic_signal_cellular_4_bar_black_24dp);
            mSIMSettingPreference.setTitle(R.string.set_sim_data);

            mAccessPointsPreferenceCategory = (PreferenceScreen) findPreference(PREF_KEY_ACCESS_POINTS);
            // Runs at background priority and is stopped in onDestroy.
            mBgThread = new HandlerThread("wifisetupwizardfragement", Process.THREAD_PRIORITY_BACKGROUND);
            mBgThread.start();
            Log.d("wifipreference", "onCreate END");
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup error the activity is finished with RESULT_OK instead of being left
            // with a partly built screen.
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    /**
     * Posted by forceUpdateAPs; each run creates a fresh task, because an AsyncTask can be
     * executed only once.
     */
    private Runnable mUpdateAccessPointRunnable = new Runnable() {
        @Override
        public void run() {
            mUpdateAPTask = new UpdateAPTask();
            mUpdateAPTask.execute(null, null);
        }
    };

    /**
     * The background step only checks for cancellation; the rebuild itself runs in onPostExecute
     * on the main thread and is skipped when onStop has cancelled the task.
     */
    private class UpdateAPTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                Log.d("wifipreference", "UpdateAPTask canceled.");
                return null;
            }
            Log.d("wifipreference", "forceUpdateAPs APs doInBackground");
            return null;
        };

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                Log.d("wifipreference", "forceUpdateAPs APs updateAccessPointPreferences");
                updateAccessPointPreferences();
            }
        };
    }

    /**
     * Debounces refreshes: removing any pending runnable before posting again turns a burst of
     * tracker callbacks into one rebuild, 300 ms after the last callback. For example, callbacks
     * at 0, 100 and 250 ms lead to a single rebuild at about 550 ms.
     */
    private void forceUpdateAPs() {
        Log.d("wifipreference", "before task executed.");
        Handler viewHandler = getView().getHandler();
        // A view that is not attached to a window has no handler; in that case this refresh is
        // dropped.
        if (viewHandler != null) {
            viewHandler.removeCallbacks(mUpdateAccessPointRunnable);
            viewHandler.postDelayed(mUpdateAccessPointRunnable, 300);
        }
    }

    /**
     * One listener serves every row; it picks the action from the row type and, for networks, from
     * connection state and security.
     */
    private final Preference.OnPreferenceClickListener mUpdateWifiApListener
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Log.d("wifipreference", "onPreferenceClick ");
            try {
                if (preference instanceof AccessPointPreference) {
                    mSelectedAccessPoint = ((AccessPointPreference)
                            preference).getAccessPoint();
                    if (mSelectedAccessPoint == null) {
                        Log.d("wifipreference", "onPreferenceClick mSelectedAccessPoint == null ");
                        return false;
                    }
                    // Order matters: a connected network goes to the listener even when it is
                    // open; an open inactive network connects at once with no dialog; any other
                    // active network opens the view dialog (mode 0); the rest open the connect
                    // dialog (mode 1).
                    if (mSelectedAccessPoint.getDetailedState() == DetailedState.CONNECTED) {
                        Log.d("AllWifiPreference", "onPreferenceClick onConnectedAPClicked.");
                        if (mWifiPreferenceListener != null) {
                            mWifiPreferenceListener.onConnectedAPClicked();
                        }
                    } else if (mSelectedAccessPoint.getSecurity() ==
                            AccessPoint.SECURITY_NONE
                            && !mSelectedAccessPoint.isActive()) {
                        // An open network needs no password, so a configuration is generated from
                        // the scan data and passed straight to connect.
                        mSelectedAccessPoint.generateOpenNetworkConfig();
                        Log.d("wifipreference", "SECURITY_NONE && isNotActive");
                        connect(mSelectedAccessPoint.getConfig());
                    } else if (mSelectedAccessPoint.isActive()) {
                        Log.d("wifipreference", "Active");
                        showDialog(mSelectedAccessPoint, 0 /* view */);
                    } else {
                        Log.d("wifipreference", "WIFI_DIALOG_ID");
                        showDialog(mSelectedAccessPoint, 1 /* connect */);
                    }
                } else if (preference == mAllWifiPreference) {
                    onAllWifiNetworkClicked();
                } else if (preference == mSIMSettingPreference) {
                    int count = getSubSize();
                    if (mSpecialClickCallback != null) {
                        mSpecialClickCallback.onSimItemClicked(count);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every path returns false, so the click is never reported to the preference framework
            // as handled.
            return false;
        }
    };

    private void onAllWifiNetworkClicked() {
        if (mSpecialClickCallback != null) {
            mSpecialClickCallback.onSeeAllNetworkClicked();
        }
    }

    /**
     * A failed attempt shows a toast through mConnectListener.
     */
    protected void connect(final WifiConfiguration config) {
        mWiFiManager.connect(config, mConnectListener);
    }

    /**
     * Removes mSelectedAccessPoint: a saved network by its network id, and an unsaved one whose
     * connection is not DISCONNECTED by disabling it as an ephemeral network, keyed by its quoted
     * SSID. An unsaved network without such a connection returns early, so scanning is not resumed
     * on that path.
     */
    void forget() {
        try {
            if (!mSelectedAccessPoint.isSaved()) {
                if (mSelectedAccessPoint.getNetworkInfo() != null &&
                        mSelectedAccessPoint.getNetworkInfo().getState() != State.DISCONNECTED) {
                    mWiFiManager.disableEphemeralNetwork(AccessPoint.convertToQuotedString(
                            mSelectedAccessPoint.getSsidStr()));
                } else {    // Unsaved access points cannot be forgotten
                    Log.e("", "Failed to forget invalid network " +
                            mSelectedAccessPoint.getConfig());
                    return;
                }
            } else {
                mWiFiManager.forget(mSelectedAccessPoint.getConfig().networkId, mForgetListener);
            }
            mWifiTracker.resumeScanning();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always 1, which keeps WifiDialogFragment.getMetricsCategory above zero so that it does not
     * throw.
     */
    @Override
    public int getDialogMetricsCategory(int dialogId) {
        return 1;
    }


    /**
     * Logs the tracker's list, one line per access point, then schedules a rebuild instead of
     * rebuilding at once.
     */
    @Override
    public void onAccessPointsChanged() {
        final List<AccessPoint> accessPoints = mWifiTracker.getAccessPoints();
        StringBuilder accessPointsDetail = new StringBuilder();
        accessPointsDetail.append("onAccessPointsChanged AccessPoints from WifiTracker:  ");
        accessPointsDetail.append(accessPoints.size());
        Log.d("wifipreference", accessPointsDetail.toString());
        for (int i = 0; i < accessPoints.size(); i++) {
            // The builder is reused for each entry; clearing it keeps every log line to a single
            // access point.
            accessPointsDetail.setLength(0);
            accessPointsDetail.append("onAccessPointsChanged AccessPoints from WifiTracker:[  ");
            accessPointsDetail.append(i);
            accessPointsDetail.append("]: ");
            accessPointsDetail.append(accessPoints.get(i).toString());
            Log.d("wifipreference", accessPointsDetail.toString());
        }
        forceUpdateAPs();
    }

    @Override
    public void onConnectedChanged() {
        Log.d("wifipreference", "onConnectedChanged : ");
    }

    /**
     * onStart also calls this with the current state, which is what builds the list for the first
     * time.
     */
    @Override
    public void onWifiStateChanged(int state) {
        Log.d("wifipreference", "onWifiStateChanged : " + state);
        forceUpdateAPs();
    }


    /**
     * Runs for each row during a rebuild. When the row's network is connected and its SSID equals
     * the selected one, the WifiPreferenceListener gets onNewAPConnected. Because this runs on
     * every rebuild, the listener is called again on later rebuilds while that network stays
     * connected.
     */
    private void executeNextIfNeeded(final AccessPoint ap,
                                     final AccessPointPreference pref) {
        if (ap.getDetailedState() == DetailedState.CONNECTED &&
                mSelectedAccessPoint != null) {
            String TAG = "wifiprefrence";
            Log.d(TAG, "update connected ap:" + ap.getSsidStr());
            mLastConnectedPreference = pref;
            if (mLastConnectedPreference.getAccessPoint().getSsidStr().
                    equals(mSelectedAccessPoint.getSsidStr())) {
                if (mWifiPreferenceListener != null) {
                    mWifiPreferenceListener.onNewAPConnected();
                }
            }
        }
    }

    /**
     * Rebuilds the screen from the tracker's current list. Returns early while Wi-Fi is off,
     * leaving the previous rows in place.
     */
    private void updateAccessPointPreferences() {
        Log.d("wifipreference", "updateAccessPointPreferences");
        if (!mWiFiManager.isWifiEnabled()) {
            Log.d("wifipreference", "updateAccessPointPreferences Wi-Fi is not eanbled ");
            return;
        }
        final List<AccessPoint> accessPoints = mWifiTracker.getAccessPoints();
        // removeAll also drops the see-all and SIM rows, which is why both are added back at the
        // end.
        mAccessPointsPreferenceCategory.removeAll();
        final int accessPointsSize = accessPoints.size();
        // Declared outside the loop: afterwards i equals min(size, 5), the number of slots
        // examined, and becomes the order of the see-all row.
        int i;
        // Show at most the first five access points
        for (i = 0; i < accessPointsSize && i <= 4; ++i) {
            AccessPoint ap = accessPoints.get(i);
            // An unreachable entry is skipped but still uses up one of the five slots, so fewer
            // than five rows can appear even when more networks are listed.
            if (ap.isReachable()) {
                AccessPointPreference preference = new AccessPointPreference(ap,
                        mPrefContext);
                final boolean isZeroSecurityWifi = ap.getSecurity() == AccessPoint.SECURITY_NONE;
                int resId = R.drawable.ic_wifi_signal_1_dark;
                // Picks the icon from signal level and security. Any unlisted level falls through
                // to the level 0 icon, levels 3 and 4 share one icon, and the lock variant marks
                // every network whose security is not SECURITY_NONE.
                switch (ap.getLevel()) {
                    default:
                    case 0:
                        if (isZeroSecurityWifi) {
                            resId = R.drawable.ic_wifi_signal_1_dark;
                        } else {
                            resId = R.drawable.ic_wifi_lock_signal_1_dark;
                        }
                        preference.setIcon(resId);
                        break;
                    case 1:
                        if (isZeroSecurityWifi) {
                            resId = R.drawable.ic_wifi_signal_2_dark;
                        } else {
                            resId = R.drawable.ic_wifi_lock_signal_2_dark;
                        }
                        preference.setIcon(resId);
                        break;
                    case 2:
                        if (isZeroSecurityWifi) {
                            resId = R.drawable.ic_wifi_signal_3_dark;
                        } else {
                            resId = R.drawable.ic_wifi_lock_signal_3_dark;
                        }
                        preference.setIcon(resId);
                        break;
                    case 3:
                        if (isZeroSecurityWifi) {
                            resId = R.drawable.ic_wifi_signal_4_dark;
                        } else {
                            resId = R.drawable.ic_wifi_lock_signal_4_dark;
                        }
                        preference.setIcon(resId);
                        break;
                    case 4:
                        if (isZeroSecurityWifi) {
                            resId = R.drawable.ic_wifi_signal_4_dark;
                        } else {
                            resId = R.drawable.ic_wifi_lock_signal_4_dark;
                        }
                        preference.setIcon(resId);
                        break;
                }
                preference.setTitle(ap.getSsidStr());
                // The row order equals the list index, so rows keep the tracker's order even when
                // skipped entries leave gaps.
                preference.setOrder(i);
                preference.setSummary(ap.getSummary());
                preference.setOnPreferenceClickListener(mUpdateWifiApListener);
                executeNextIfNeeded(ap, preference);
                mAccessPointsPreferenceCategory.addPreference(preference);
            }
        }
        // With 8 networks i is 5 and the see-all row gets order 5; with 3 networks it gets 3.
        // Either way it sorts after every access point row, whose orders are all below i.
        mAllWifiPreference.setOrder(i);
        mAllWifiPreference.setOnPreferenceClickListener(mUpdateWifiApListener);
        mAllWifiPreference.setLayoutResource(R.layout.ap_item_layout_child_material);
        mAccessPointsPreferenceCategory.addPreference(mAllWifiPreference);
        // Called directly so the SIM row comes back according to the current count of active
        // subscriptions, since the clear above removed it.
        mOnSubscriptionsChangeListener.onSubscriptionsChanged();
    }

    /**
     * Needs mWifiTracker from onActivityCreated and mSubscriptionManager from onCreateView; the
     * fragment lifecycle runs both before this.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            Log.d("wifipreference", "onStart start");
            mWifiTracker.onStart();
            mSubscriptionManager.addOnSubscriptionsChangedListener(mOnSubscriptionsChangeListener);
            onWifiStateChanged(mWiFiManager.getWifiState());
            Log.d("wifipreference", "onStart end");
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    /**
     * Stops tracker updates and cancels the last started refresh task, so its onPostExecute skips
     * the rebuild.
     */
    @Override
    public void onStop() {
        super.onStop();
        mWifiTracker.onStop();
        if (mUpdateAPTask != null) {
            mUpdateAPTask.cancel(true);
        }

        mSubscriptionManager.removeOnSubscriptionsChangedListener(mOnSubscriptionsChangeListener);
    }

    @Override
    public void onDestroy() {
        try {
            // super.onDestroy runs only after the thread, the tracker and the signal listener have
            // been released without an exception.
            mBgThread.quit();
            mWifiTracker.onDestroy();
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("wifipreference", "onCreateView start");
        // The inflater's context is kept for building rows and for reading subscriptions later.
        mPrefContext = inflater.getContext();

        mSubscriptionManager = SubscriptionManager.from(mPrefContext);

        mTelephonyManager = (TelephonyManager) mPrefContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        // The listener is registered here and unregistered in onDestroy.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        Log.d("wifipreference", "onCreateView end");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called by WifiDialogFragment; dialogId carries the mode chosen in showDialog (0 view, 1
     * connect). Setting mSelectedAccessPoint here makes onSubmit and onForget act on the network
     * shown, also after recreation.
     */
    @Override
    public Dialog onCreateDialog(int dialogId) {
        AccessPoint ap = mDlgAccessPoint;
        if (ap == null) {
            Log.d("wifipreference", "onCreateDialog ap == null");
        }

        mSelectedAccessPoint = ap;
        mDialog = new WifiDialog(getContext(), this, ap, dialogId /* the mode */,
                R.style.DialogTheme, false);
        return mDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only an open dialog needs its network saved; onCreate reads it back.
        if (mDialogFragment != null && mDlgAccessPoint != null) {
            outState.putBundle(SAVE_DIALOG_ACCESS_POINT, mDlgAccessPoint.saveWifiState());
        }
    }

    public void onDialogShowing() {
        // override in subclass if needed
    }

    /**
     * The mode also serves as the fragment tag, for example "1" for a connect dialog. An earlier
     * fragment reference is only logged, then replaced.
     */
    private void showDialog(AccessPoint accessPoint, int dialogMode) {
        mDlgAccessPoint = accessPoint;
        if (mDialogFragment != null) {
            Log.e("wifipreference", "Old dialog fragment not null!");
        }
        mDialogFragment = WifiDialogFragment.newInstance(this, dialogMode);
        mDialogFragment.show(getChildFragmentManager(), Integer.toString(dialogMode));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Log.d("wifipreference", "onActivityCreated start");
            // The tracker also supplies the WifiManager, so both must exist before onStart,
            // connect, forget or onSubmit use them.
            mWifiTracker = WifiTrackerFactory.create(getActivity(), this,
                    true, true);
            mWiFiManager = mWifiTracker.getManager();

            mConnectListener = new WifiManager.ActionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int reason) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity,
                                R.string.wifi_failed_connect_message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };

            mSaveListener = new WifiManager.ActionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int reason) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity,
                                R.string.wifi_failed_save_message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };

            mForgetListener = new WifiManager.ActionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int reason) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity,
                                R.string.wifi_failed_forget_message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
            Log.d("wifipreference", "onActivityCreated end");
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    public void setWifiPreferenceListener(WifiPreferenceListener l) {
        mWifiPreferenceListener = l;
    }

    private static final int SET_DIVIDER_DELAY = 200;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListDivider();
    }

    /**
     * set list divider of AP fragment
     */
    private void setListDivider() {
        // Called from onViewCreated; both null checks just log and keep the default divider.
        if (getView() == null) {
            Log.e("WIFIPref", "setListDivider view is empty, return.");
            return;
        }
        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        if (listView == null) {
            Log.e("WIFIPref", "listView is null, do not set divider dynamically");
            return;
        }
        listView.setDivider(getContext().getDrawable(R.drawable.wifi_list_divider));
        listView.setDividerHeight(getResources()
                .getDimensionPixelSize(R.dimen.wifi_ap_list_divider_height));
    }

    /**
     * Acts on mSelectedAccessPoint, which onCreateDialog set to the dialog's network.
     */
    @Override
    public void onForget(WifiDialog dialog) {
        forget();
        Log.d("mSelectedAccessPoint", "onForget pressed");
    }

    /**
     * When the controller yields no configuration, only an already saved network is connected,
     * using its stored configuration. Mode 2 (modify) only saves; other modes save and, when a
     * network is selected, also connect with the new configuration. Scanning resumes after any
     * submit while a dialog exists.
     */
    @Override
    public void onSubmit(WifiDialog dialog) {
        try {
            if (mDialog != null) {
                WifiConfigController inputController = mDialog.getController();
                WifiConfiguration config = inputController.getConfig();
                if (config == null) {
                    if (mSelectedAccessPoint != null && mSelectedAccessPoint.isSaved()) {
                        Log.d("wifipreference", "onSubmit:connect to saved Wi-Fi AP");
                        connect(mSelectedAccessPoint.getConfig());
                    }
                } else {
                    if (inputController.getMode() == 2 /* modify*/) {
                        Log.d("wifipreference", "onSubmit: save the modify Wi-Fi AP config");
                        mWiFiManager.save(config, mSaveListener);
                    } else {
                        mWiFiManager.save(config, mSaveListener);
                        if (mSelectedAccessPoint != null) {
                            StringBuilder submitwifi = new StringBuilder();
                            submitwifi.append("onSubmit: connet to user select Wi-Fi AP:");
                            submitwifi.append(config.toString());
                            Log.d("wifipreference", submitwifi.toString());
                            connect(config);
                        }
                    }
                }
                mWifiTracker.resumeScanning();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//sim card part

    public void updateSimPreference(int count) {
        // Order 6 puts the SIM row after the see-all row, whose order is at most 5. The row is
        // added on every call with a positive count and removed when no subscription is active.
        if (count > 0) {
            mSIMSettingPreference.setOrder(6);
            mSIMSettingPreference.setOnPreferenceClickListener(mUpdateWifiApListener);
            mSIMSettingPreference.setLayoutResource(R.layout.ap_item_layout_child_material);
            mAccessPointsPreferenceCategory.addPreference(mSIMSettingPreference);
        } else {
            mAccessPointsPreferenceCategory.removePreference(mSIMSettingPreference);
        }
    }

    /**
     * Counts active subscriptions, treating a null list as 0; it builds its own
     * SubscriptionManager from mPrefContext.
     */
    private int getSubSize() {
        String TAG = "SetupDemo";
        Log.d(TAG, "initSubId");
        List<SubscriptionInfo> subInfoList;
        int count;

        SubscriptionManager sm = SubscriptionManager.from(mPrefContext);
        subInfoList = sm.getActiveSubscriptionInfoList();
        count = (subInfoList == null) ? 0 : subInfoList.size();
        return count;
    }

    /**
     * Icons for SIM signal levels 0 to 4, indexed by SignalStrength.getLevel().
     */
    private static int[] mSimSignalIcons = {
            R.drawable.ic_signal_cellular_0_bar_black_24dp,
            R.drawable.ic_signal_cellular_1_bar_black_24dp,
            R.drawable.ic_signal_cellular_2_bar_black_24dp,
            R.drawable.ic_signal_cellular_3_bar_black_24dp,
            R.drawable.ic_signal_cellular_4_bar_black_24dp
    };


    /**
     * Registered in onStart, removed in onStop, and also called directly after each rebuild;
     * errors are only logged.
     */
    private final SubscriptionManager.OnSubscriptionsChangedListener mOnSubscriptionsChangeListener
            = new SubscriptionManager.OnSubscriptionsChangedListener() {
        @Override
        public void onSubscriptionsChanged() {
            try {
                String TAG = "SetupDemo";
                Log.d(TAG, "onSubscriptionsChanged:");
                int count = getSubSize();
                updateSimPreference(count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Keeps the SIM row's icon in step with the current cellular signal level, even while the row
     * is not on the screen.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            if (signalStrength != null) {
                int simLevel = signalStrength.getLevel();
                //add to the UI
                mSIMSettingPreference.setIcon(mSimSignalIcons[simLevel]);
            }
        }
    };

    /**
     * For show in dialog fragement
     */
    public static class WifiDialogFragment extends DialogFragment {

        /**
         * Keys for the dialog id and the parent's id, which let onCreateDialog find the parent
         * again after recreation.
         */
        private static final String KEY_DIALOG_ID = "key_dialog_id";
        private static final String KEY_PARENT_FRAGMENT_ID = "key_parent_fragment_id";

        // Dialog to show.
        private int mdialogId;

        // Listeners.
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnDismissListener mOnDismissListener;

        /**
         * The fragment that builds the dialog; set by newInstance, or looked up again in
         * onCreateDialog after recreation.
         */
        private Fragment mParentFragment;
        private DialogCreatableWifi mCreatableWifi;

        /**
         * The creator must also be a Fragment; otherwise this throws.
         */
        public static WifiDialogFragment newInstance(
                DialogCreatableWifi parent,
                int dialogId) {
            WifiDialogFragment dialogFragment = new WifiDialogFragment();
            dialogFragment.mCreatableWifi = parent;
            dialogFragment.mdialogId = dialogId;

            if (parent instanceof Fragment) {
                dialogFragment.mParentFragment = (Fragment) parent;
            } else {
                String error = "fragment argument must be an instance of "
                        + Fragment.class.getName();
                throw new IllegalArgumentException(error);
            }

            return dialogFragment;
        }

        public int getDialogId() {
            return mdialogId;
        }

        /**
         * Returns 0 when no creator is set, as after recreation, where only mParentFragment is
         * restored; a creator value of zero or below throws.
         */
        public int getMetricsCategory() {
            if (mCreatableWifi == null) {
                return 0;
            }

            int metrics = mCreatableWifi.getDialogMetricsCategory(mdialogId);
            if (metrics <= 0) {
                throw new IllegalStateException("Dialog must provide a metrics category");
            }
            return metrics;
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            super.onCancel(dialogInterface);
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel(dialogInterface);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A null bundle means first creation, where newInstance has already set
            // mParentFragment and mdialogId.
            if (savedInstanceState != null) {
                mdialogId = savedInstanceState.getInt(KEY_DIALOG_ID, 0);

                // restore the parent fragment after recreation
                mParentFragment = getParentFragment();

                // The lookup by id is used only when getParentFragment returns null; -1 is the
                // default when no id was saved.
                final int parentFragmentId = savedInstanceState.getInt(KEY_PARENT_FRAGMENT_ID, -1);
                if (mParentFragment == null) {
                    mParentFragment = getFragmentManager().findFragmentById(parentFragmentId);
                }

                if (!(mParentFragment instanceof DialogCreatableWifi)) {
                    throw new IllegalArgumentException((mParentFragment != null
                            ? mParentFragment.getClass().getName() : parentFragmentId)
                            + " must implement "
                            + DialogCreatableWifi.class.getName());
                }

                // Hands the recreated dialog back to the parent, so its mDialogFragment, and with
                // it onSaveInstanceState, sees an open dialog again.
                if (mParentFragment instanceof WifiPreferenceFragement) {
                     ((WifiPreferenceFragement) mParentFragment).mDialogFragment = this;
                }
            }
            // The parent builds the dialog, so the dialog's mode and network come from the
            // parent's fields.
            return ((WifiPreferenceFragement) mParentFragment).onCreateDialog(mdialogId);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Clears the parent's reference only when it still points to this dialog, so a newer
            // dialog shown meanwhile keeps its reference.
            if (mParentFragment instanceof WifiPreferenceFragement) {
                if (((WifiPreferenceFragement) mParentFragment).mDialogFragment == this) {
                    (((WifiPreferenceFragement) mParentFragment)).mDialogFragment = null;
                }
            }
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(dialogInterface);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            // When no parent is known nothing is saved, and onCreateDialog then falls back to mode
            // 0.
            if (mParentFragment != null) {
                outState.putInt(KEY_DIALOG_ID, mdialogId);
                outState.putInt(KEY_PARENT_FRAGMENT_ID, mParentFragment.getId());
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Lets the parent react each time the dialog starts; the hook in the parent does
            // nothing.
            if (mParentFragment instanceof WifiPreferenceFragement) {
                ((WifiPreferenceFragement) mParentFragment).onDialogShowing();
            }
        }
    }
}
