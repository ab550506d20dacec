/*
 * Shows the reachable Wi-Fi networks from a WifiTracker as a preference list with signal and lock
 * icons, an add-network entry, a header and a footer holding the device's IP and MAC address.
 * Tracker callbacks rebuild the list. onAccessPointsChanged rebuilds it at once, while
 * onWifiStateChanged rebuilds it after a round trip through a small AsyncTask. A click on an entry
 * either reports it to a WifiPreferenceListener, connects to an open network straight away, or
 * opens a WifiDialog through the nested WifiDialogFragment, which calls back into onCreateDialog.
 * The fragment keeps the clicked network in mSelectedAccessPoint and the dialog's network in
 * mDlgAccessPoint, and dialog submit and forget act on that selection through WifiManager.
 * onActivityCreated must run before onStart, because it builds the tracker and manager that
 * onStart uses.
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
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.HandlerThread;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evenwell.SetupWizard.R;
import com.melrolia.setupwizard.wifisetting.inter.WifiPreferenceListener;
import com.melrolia.setupwizard.wifisetting.settingslib.wifi.AccessPoint;
import com.melrolia.setupwizard.wifisetting.settingslib.wifi.AccessPointPreference;
import com.melrolia.setupwizard.wifisetting.settingslib.wifi.WifiTracker;
import com.melrolia.setupwizard.wifisetting.settingslib.wifi.WifiTrackerFactory;

import java.net.NetworkInterface;
import java.util.List;

public class AllWifiPreferenceFragement extends PreferenceFragment implements WifiTracker.WifiListener,
        DialogCreatableWifi, WifiDialog.WifiDialogListener {
    // preference keys
    private static final String PREF_KEY_ACCESS_POINTS = "access_points";
    // dialog id
    public static final int WIFI_DIALOG_ID = 1;
    /**
     * Bundle key for the dialog's network. onSaveInstanceState writes it and onCreate reads it
     * back when the fragment is recreated.
     */
    private static final String SAVE_DIALOG_ACCESS_POINT = "dialog_access_point";
    // AP in dialog
    private AccessPoint mDlgAccessPoint;
    // selected AP
    private AccessPoint mSelectedAccessPoint;
    // dialog
    private WifiDialog mDialog;
    // dialog fragment
    private WifiDialogFragment mDialogFragment;
    // wifi manger in wifi tracker
    private WifiManager mWiFiManager;

    // all of Wi-Fi APs
    private PreferenceScreen mAccessPointsPreferenceCategory;

    // add preference button
    private Preference mAddPreference;

    private TextView mIPAddressTitle;
    private TextView mMacAddressTitle;
    // wifi tracker
    private WifiTracker mWifiTracker;
    // connect listener
    private WifiManager.ActionListener mConnectListener;
    // save listener
    private WifiManager.ActionListener mSaveListener;
    // forget listener
    private WifiManager.ActionListener mForgetListener;

    /**
     * Context of the inflater from onCreateView, used to build each AccessPointPreference and to
     * read the IP and MAC for the footer.
     */
    private Context mPrefContext;

    /**
     * The preference of the connected network seen during the latest rebuild, set only while a
     * network is selected.
     */
    private AccessPointPreference mLastConnectedPreference = null;

    /**
     * Background thread started in onCreate and quit in onDestroy, so it lives exactly as long as
     * the fragment.
     */
    private HandlerThread mBgThread;

    /**
     * Optional callback set by setWifiPreferenceListener. Every use is null-checked, so leaving it
     * unset just drops the notifications.
     */
    private WifiPreferenceListener mWifiPreferenceListener;

    /**
     * Static, so it holds the most recently started task across instances. Each forceUpdateAPs
     * replaces it, and onStop cancels only that latest task.
     */
    private static UpdateAPTask mUpdateAPTask;

    /**
     * Runs for each reachable network during a rebuild. It calls onNewAPConnected only when that
     * network is CONNECTED and its SSID equals the selected network's SSID, so the listener fires
     * on every rebuild while the chosen network stays connected, not just the first time.
     */
    private void executeNextIfNeeded(AccessPoint accessPoint, AccessPointPreference preference) {
        if (accessPoint.getDetailedState() == DetailedState.CONNECTED) {
            if (mSelectedAccessPoint != null) {
                Log.d("AllWifiPreference", "update connected ap:"
                        + accessPoint.getSsidStr());
                mLastConnectedPreference = preference;
                if (mLastConnectedPreference.getAccessPoint().getSsidStr()
                        .equals(mSelectedAccessPoint.getSsidStr())) {
                    if (mWifiPreferenceListener != null) {
                        mWifiPreferenceListener.onNewAPConnected();
                    }
                }
            }
        }
    }

    /**
     * The background step only logs, so the task's real work is onPostExecute. That defers the
     * rebuild to a later main-thread turn and lets cancel() in onStop stop a rebuild that has not
     * yet run.
     */
    private class UpdateAPTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                Log.d("AllWifiPreference", "UpdateAPTask canceled.");
                return null;
            }
            Log.d("AllWifiPreference", "forceUpdateAPs APs doInBackground");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A task cancelled by onStop skips the rebuild, so the list is not touched after the
            // tracker has stopped.
            if (!isCancelled()) {
                Log.d("AllWifiPreference", "forceUpdateAPs APs updateAccessPointPreferences");
                updateAccessPointPreferences();
            }
        }

    }

    private void forceUpdateAPs() {
        Log.d("AllWifiPreference", "before task executed.");
        mUpdateAPTask = new UpdateAPTask();
        mUpdateAPTask.execute(null, null);
    }

    public void onDialogShowing() {
    }

    @Override
    public int getDialogMetricsCategory(int dialogId) {
        // Any value above zero keeps WifiDialogFragment.getMetricsCategory from throwing.
        return 1;
    }

    @Override
    public void onAccessPointsChanged() {
        List<AccessPoint> accessPointList;
        // The same list is read again inside updateAccessPointPreferences. This copy is used only
        // for logging.
        accessPointList = mWifiTracker.getAccessPoints();
        Log.d("AllWifiPreference", "onAccessPointsChanged AccessPoints from WifiTracker:  "
                + accessPointList.size());
        for(int i = 0; i < accessPointList.size(); i++) {
            Log.d("AllWifiPreference", "onAccessPointsChanged AccessPoints from WifiTracker:[  " + i + "]: "
                    + accessPointList.get(i).toString());
        }
        updateAccessPointPreferences();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("AllWifiPreference", "onActivityCreated start");
        // Only creates the tracker. Its scanning starts in onStart and stops in onStop.
        mWifiTracker = WifiTrackerFactory.create(getActivity(), AllWifiPreferenceFragement.this,
                true, true);
        mWiFiManager = mWifiTracker.getManager();
        // The three listeners share one pattern: nothing on success, and a short toast on failure
        // only while the fragment is still attached, since the callback can arrive after
        // getActivity() has become null.
        mConnectListener = new WifiManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                Activity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity, R.string.wifi_failed_connect_message,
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
                    Toast.makeText(activity, R.string.wifi_failed_save_message, Toast.LENGTH_SHORT)
                            .show();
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
                    Toast.makeText(activity, R.string.wifi_failed_forget_message,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        Log.d("AllWifiPreference", "onActivityCreated end");
    }

    /**
     * On click the add network button
     */
    void onAddNetworkPressed() {
        // Clearing the selection makes onSubmit save the new network without connecting, since its
        // connect step needs a selected network.
        mSelectedAccessPoint = null;
        // mode 1: add / connect
        showDialog(null, 1);
    }

    @Override
    public void onConnectedChanged() {
        Log.d("AllWifiPreference", "onConnectedChanged : ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AllWifiPreference", "onCreate START");
        addPreferencesFromResource(R.xml.wifiprefer_settings);
        // A dialog that the recreation brings back shows the network it was opened for.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_DIALOG_ACCESS_POINT)) {
            mDlgAccessPoint = new AccessPoint(getActivity(), savedInstanceState.getBundle(SAVE_DIALOG_ACCESS_POINT));
        }
        // Built once and reused. Each rebuild's removeAll takes it off the screen, and it is added
        // back at the end of the list.
        mAddPreference = new Preference(getContext());
        mAddPreference.setIcon(R.drawable.ic_add_network);
        mAddPreference.setTitle(R.string.wifi_add_network);
        // The screen that every rebuild clears and refills.
        mAccessPointsPreferenceCategory = (PreferenceScreen) findPreference(PREF_KEY_ACCESS_POINTS);
        mBgThread = new HandlerThread("wifisetupwizardfragement", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mBgThread.start();
        Log.d("AllWifiPreference", "onCreate END");
    }

    public Dialog onCreateDialog(int dialogId) {
        // A null network is expected for the add-network dialog and is passed on as is.
        if (mDlgAccessPoint == null) {
            Log.d("AllWifiPreference", "onCreateDialog ap == null");
        }
        // After the fragment is recreated, this restores the selection from the network read back
        // in onCreate, so onSubmit and onForget still act on the right network.
        mSelectedAccessPoint = mDlgAccessPoint;
        mDialog = new WifiDialog(getContext(), this, mDlgAccessPoint, dialogId /* the mode */,
                com.evenwell.SetupWizard.R.style.DialogTheme, false);
        return mDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a showing dialog with a network is saved. An add-network dialog (null network)
        // saves nothing and comes back empty.
        if (mDialogFragment != null && mDlgAccessPoint != null) {
            outState.putBundle(SAVE_DIALOG_ACCESS_POINT, mDlgAccessPoint.saveWifiState());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("AllWifiPreference", "onCreateView start");
        // Must run before onViewCreated, whose setListDivider ends in updateIPAddress, which reads
        // this context.
        mPrefContext = inflater.getContext();
        Log.d("AllWifiPreference", "onCreateView end");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Ends the looper of the thread started in onCreate.
        mBgThread.quit();
        super.onDestroy();
    }

    @Override
    public void onForget(WifiDialog dialog) {
        // forget() works on mSelectedAccessPoint, not on the dialog passed in.
        forget();
        Log.d("mSelectedAccessPoint", "onForget pressed");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("AllWifiPreference", "onStart start");
        // Starts tracking first, then feeds the current Wi-Fi state into onWifiStateChanged so the
        // list is rebuilt even if no state-change callback arrives.
        mWifiTracker.onStart();
        onWifiStateChanged(mWiFiManager.getWifiState());
        Log.d("AllWifiPreference", "onStart end");
    }

    @Override
    public void onStop() {
        super.onStop();
        mWifiTracker.onStop();
        if (mUpdateAPTask != null) {
            // true also interrupts the background step if it is running. onPostExecute then sees
            // the cancel flag and skips the rebuild.
            mUpdateAPTask.cancel(true);
        }
    }

    @Override
    public void onSubmit(WifiDialog dialog) {
        if (mDialog != null) {
            WifiConfigController configController = mDialog.getController();
            WifiConfiguration config = configController.getConfig();
            // A null config means the dialog produced no new settings, so a saved network is
            // reconnected with its stored config. An unsaved selection does nothing here.
            if (config == null) {
                // connect to user selected Wi-Fi AP
                if (mSelectedAccessPoint != null && mSelectedAccessPoint.isSaved()) {
                    Log.d("AllWifiPreference", "onSubmit:connect to saved Wi-Fi AP");
                    connect(mSelectedAccessPoint.getConfig());
                }
            } else {
                // mode 2: modify
                if (configController.getMode() == 2) {
                    Log.d("AllWifiPreference", "onSubmit: save the modify Wi-Fi AP config");
                    mWiFiManager.save(config, mSaveListener);
                } else {
                    // For the add-network dialog the selection is null (see onAddNetworkPressed),
                    // so the config is only saved. For a clicked network it is saved and then
                    // connected.
                    mWiFiManager.save(config, mSaveListener);
                    if (mSelectedAccessPoint != null) {
                        Log.d("AllWifiPreference", "onSubmit: connet to user select Wi-Fi AP:" + config.toString());
                        connect(config);
                    }
                }
            }
            // then scan
            mWifiTracker.resumeScanning();
        }
    }

    @Override
    public void onWifiStateChanged(int state) {
        Log.d("AllWifiPreference", "onWifiStateChanged : " + state);
        // Does not check the state. Every change, including Wi-Fi turning off, leads to a rebuild
        // attempt, and the rebuild returns early while Wi-Fi is disabled.
        forceUpdateAPs();
    }

    protected void connect(WifiConfiguration config) {
        mWiFiManager.connect(config, mConnectListener);
    }

    /**
     * Forget the selected network
     */
    void forget() {
        // An unsaved network can only be forgotten while it has network info in a state other than
        // DISCONNECTED. Then it is disabled by its quoted SSID instead of by network id.
        if (!mSelectedAccessPoint.isSaved()) {
            if (mSelectedAccessPoint.getNetworkInfo() != null &&
                    mSelectedAccessPoint.getNetworkInfo().getState() != State.DISCONNECTED) {
                mWiFiManager.disableEphemeralNetwork(AccessPoint.convertToQuotedString(
                        mSelectedAccessPoint
                        .getSsidStr()));
            } else {
                Log.e("", "Failed to forget invalid network " + mSelectedAccessPoint.getConfig());
                // Returning here also skips resumeScanning, which only the two successful paths
                // reach.
                return;
            }
        } else {
            // Saved networks are removed by the networkId of their stored config, and failures are
            // reported through mForgetListener.
            mWiFiManager.forget(mSelectedAccessPoint.getConfig().networkId, mForgetListener);
        }

        mWifiTracker.resumeScanning();
    }

    /**
     * The AP must be stored before show(), because the fragment creates its dialog later by
     * calling back into onCreateDialog. The mode doubles as the fragment tag and the dialog id.
     */
    private void showDialog(AccessPoint accessPoint, int dialogMode) {
        mDlgAccessPoint = accessPoint;
        // The old fragment is only logged. A new one is shown anyway, and mDialogFragment then
        // points at the newest.
        if (mDialogFragment != null) {
            Log.e("AllWifiPreference", "Old dialog fragment not null!");
        }
        mDialogFragment = WifiDialogFragment.newInstance(this, dialogMode);
        mDialogFragment.show(getChildFragmentManager(), Integer.toString(dialogMode));
    }

    private void updateAccessPointPreferences() {
        Log.d("AllWifiPreference", "updateAccessPointPreferences");

        // While Wi-Fi is off the current list is left as it is, neither cleared nor rebuilt.
        if (!mWiFiManager.isWifiEnabled()) {
            Log.d("AllWifiPreference", "updateAccessPointPreferences Wi-Fi is not eanbled ");
            return;
        }

        // Create access points
        final List<AccessPoint> accessPoints = mWifiTracker.getAccessPoints();
        // Each rebuild starts from an empty screen, which also removes the add-network entry until
        // the end of this method.
        mAccessPointsPreferenceCategory.removeAll();

        int index;
        // index is kept outside the loop so that after it ends it equals accessPoints.size(), the
        // add-network entry's order.
        for (index = 0; index < accessPoints.size(); index++) {
            AccessPoint accessPoint = accessPoints.get(index);
            // Unreachable networks are skipped but their index is still used up, so orders can
            // have gaps. With five networks where the third is unreachable, the orders are 0, 1, 3
            // and 4, and add-network gets 5.
            if (!accessPoint.isReachable()) {
                continue;
            }
            AccessPointPreference preference = new AccessPointPreference(accessPoint,
                    mPrefContext);
            // icon by signal level and security
            boolean isOpen = (accessPoint.getSecurity() == AccessPoint.SECURITY_NONE);
            // Maps signal level to one of four bars, choosing plain or lock art by isOpen: level 0
            // shows one bar, 1 shows two, 2 shows three, 3 and 4 both show four, and any other
            // value falls back to one bar.
            switch (accessPoint.getLevel()) {
                case 0:
                    preference.setIcon(isOpen ? R.drawable.ic_wifi_signal_1_dark
                            : R.drawable.ic_wifi_lock_signal_1_dark);
                    break;
                case 1:
                    preference.setIcon(isOpen ? R.drawable.ic_wifi_signal_2_dark
                            : R.drawable.ic_wifi_lock_signal_2_dark);
                    break;
                case 2:
                    preference.setIcon(isOpen ? R.drawable.ic_wifi_signal_3_dark
                            : R.drawable.ic_wifi_lock_signal_3_dark);
                    break;
                case 3:
                    preference.setIcon(isOpen ? R.drawable.ic_wifi_signal_4_dark
                            : R.drawable.ic_wifi_lock_signal_4_dark);
                    break;
                case 4:
                    preference.setIcon(isOpen ? R.drawable.ic_wifi_signal_4_dark
                            : R.drawable.ic_wifi_lock_signal_4_dark);
                    break;
                default:
                    preference.setIcon(isOpen ? R.drawable.ic_wifi_signal_1_dark
                            : R.drawable.ic_wifi_lock_signal_1_dark);
                    break;

            }
            preference.setTitle(accessPoint.getSsidStr());
            // Using the tracker's list position keeps the tracker's order on screen.
            preference.setOrder(index);
            preference.setSummary(accessPoint.getSummary());
            preference.setOnPreferenceClickListener(mUpdateWifiApListener);
            // Must run after the preference is built, since it may keep this preference as
            // mLastConnectedPreference.
            executeNextIfNeeded(accessPoint, preference);
            mAccessPointsPreferenceCategory.addPreference(preference);
        }
        // The order is at least as large as every network's order, so add-network sorts last.
        mAddPreference.setOrder(index);
        mAddPreference.setOnPreferenceClickListener(mUpdateWifiApListener);
        mAddPreference.setLayoutResource(R.layout.ap_item_layout_child_material);
        mAccessPointsPreferenceCategory.addPreference(mAddPreference);

        // The list can change when the connection changes, so the footer's IP and MAC are
        // refreshed on each rebuild.
        updateIPAddress();

    }

    /**
     * The status footer is created in setListDivider, so any call before onViewCreated does
     * nothing. An IP value of 0 means no address has been assigned. The MAC is read again too, as
     * the Wi-Fi interface may come up after the footer was built.
     */
    private void updateIPAddress() {
        if(mIPAddressTitle == null){
            return;
        }
        mMacAddressTitle.setText(getLocalMacAddressFromIp(mPrefContext));

        WifiInfo wifiInfo = ((WifiManager) mPrefContext
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if(wifiInfo != null){
            int addr = wifiInfo.getIpAddress();
            if (addr == 0) {
                mIPAddressTitle
                    .setText(R.string.ip_address_unavailable);
            } else {
                mIPAddressTitle.setText(intToIp(addr));
            }
        } else {
            mIPAddressTitle
            .setText(R.string.ip_address_unavailable);
        }
    }

    private String intToIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ListView exists only once the view is created, so the divider, header and footer are
        // added here.
        setListDivider();
    }

    private void setListDivider(){
        // Returning here leaves mIPAddressTitle null, so later calls to updateIPAddress do
        // nothing.
        if(getView() == null) {
            Log.e("AllWIFIPref", "setListDivider view is empty, return.");
            return;
        }
        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        if(listView == null) {
            Log.e("AllWIFIPref", "listView is null, do not set divider dynamically");
            return;
        }
        listView.setDivider(getContext().getDrawable(
                R.drawable.wifi_list_divider_all_ap_list));
        listView.setDividerHeight(getResources().getDimensionPixelSize(
                R.dimen.wifi_ap_list_divider_height));
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The header and footer are added as not selectable, so they ignore clicks.
        listView.addHeaderView(layoutInflater.inflate(R.layout.all_ap_list_head_view, null), null,false);
        View statusView =
                layoutInflater.inflate(R.layout.all_wifi_status_preference_item_layout, null);
        // Both labels come from the same footer view. Setting mIPAddressTitle last among the
        // checks lets updateIPAddress rely on it alone to tell whether mMacAddressTitle is also
        // set.
        mIPAddressTitle = (TextView)statusView.findViewById(R.id.ip_title);
        mMacAddressTitle = (TextView)statusView.findViewById(R.id.mac_title);
        // Fills the labels before the footer is attached, so it shows up already filled.
        updateIPAddress();
        listView.addFooterView(statusView, null, false);

    }

    /**
     * Returns the hardware address of the Wi-Fi interface, wlan0, as hex. Any failure, including
     * a missing interface or a null hardware address, is caught and printed, and the method then
     * returns "".
     */
    public String getLocalMacAddressFromIp(Context context) {
        String mac_s = "";
        try {
            byte[] mac;
            // The context argument is not read. Only the interface name picks the address.
            NetworkInterface ne = NetworkInterface.getByName("wlan0");
            mac = ne.getHardwareAddress();
            mac_s = byte2hex(mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac_s;
    }


    public String byte2hex(byte[] b) // 二进制转字符串
    {
        StringBuffer sb = new StringBuffer(b.length);
        String tmp = "";
        int length = b.length;
        for (int n = 0; n < length; n++) {
            // The mask stops sign extension. Without it the byte 0xFF would give "ffffffff"
            // instead of "ff".
            tmp = Integer.toHexString(b[n] & 0xFF);
            // Single digits get a leading zero so each byte is always two lowercase hex digits,
            // and bytes are joined by colons. For example {0x0A, 0xFF} gives "0a:ff", and an empty
            // array gives "".
            if(tmp.length() == 1){
                sb.append(0);
                sb.append(tmp);
            }else{
                sb.append(tmp);
            }
            if(n != length - 1){
                sb.append(":");
            }
        }
        return String.valueOf(sb);
    }


    private final OnPreferenceClickListener mUpdateWifiApListener = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Log.d("AllWifiPreference", "onPreferenceClick ");
            // Only network entries carry an AccessPoint. Any other preference falls through to the
            // add-network check.
            if (preference instanceof AccessPointPreference) {
                AccessPointPreference pref = (AccessPointPreference) preference;
                // Set before any branch, so onSubmit and forget see this network even if no dialog
                // ends up opening.
                mSelectedAccessPoint = pref.getAccessPoint();
                if (mSelectedAccessPoint == null) {
                    Log.d("AllWifiPreference", "onPreferenceClick mSelectedAccessPoint == null ");
                    return false;
                }
                // A connected network opens no dialog. The click is just handed to the listener.
                if (mSelectedAccessPoint.getDetailedState() == DetailedState.CONNECTED) {
                    Log.d("AllWifiPreference", "onPreferenceClick onConnectedAPClicked.");
                    if (mWifiPreferenceListener != null) {
                        mWifiPreferenceListener.onConnectedAPClicked();
                    }
                } else {
                    // An open network that is not active is connected at once with a generated
                    // open config, with no dialog.
                    if (mSelectedAccessPoint.getSecurity() == AccessPoint.SECURITY_NONE
                            && (!mSelectedAccessPoint.isActive())) {
                        mSelectedAccessPoint.generateOpenNetworkConfig();
                        Log.d("AllWifiPreference", "SECURITY_NONE && isNotActive");
                        connect(mSelectedAccessPoint.getConfig());
                    } else if (mSelectedAccessPoint.isActive()) {
                        Log.d("AllWifiPreference", "Active");
                        // mode 0: view
                        showDialog(mSelectedAccessPoint, 0);
                    } else {
                        Log.d("AllWifiPreference", "WIFI_DIALOG_ID");
                        // WIFI_DIALOG_ID has the same value as the add/connect mode, so secured or
                        // saved networks that are not active open the connect dialog.
                        showDialog(mSelectedAccessPoint, WIFI_DIALOG_ID);
                    }
                }
            } else if (preference == mAddPreference) {
                onAddNetworkPressed();
            }
            // Always false, for every branch.
            return false;
        }

    };

    /**
     * Hosts the WifiDialog in the parent's child fragment manager and hands dialog creation back
     * to the parent. Its parent references live in fields, so after recreation they are rebuilt
     * from its own saved state.
     */
    public static class WifiDialogFragment extends DialogFragment {
        private static final String KEY_DIALOG_ID = "key_dialog_id";
        private static final String KEY_PARENT_FRAGMENT_ID = "key_parent_fragment_id";

        private int mdialogId;
        private Fragment mParentFragment;
        private DialogCreatableWifi mCreatableWifi;

        /**
         * The parent and id are stored in fields, not in arguments, so only this instance has
         * them. A recreated instance gets them back in onCreateDialog.
         */
        public static WifiDialogFragment newInstance(DialogCreatableWifi parent,
                int dialogId) {
            final WifiDialogFragment dialogFragment = new WifiDialogFragment();
            dialogFragment.mCreatableWifi = parent;
            dialogFragment.mdialogId = dialogId;
            // Checked after the fields are set, but on failure the half-built instance is thrown
            // away, so nothing leaks out.
            if (!(parent instanceof Fragment)) {
                throw new IllegalArgumentException(
                        "fragment argument must be an instance of "
                                + Fragment.class.getName());
            }
            dialogFragment.mParentFragment = (Fragment) parent;
            return dialogFragment;
        }

        public int getDialogId() {
            return mdialogId;
        }

        public int getMetricsCategory() {
            // mCreatableWifi is not restored after recreation, so a recreated fragment reports 0
            // here. Otherwise a value of 0 or below from the parent throws.
            if (mCreatableWifi == null) {
                return 0;
            }
            int category = mCreatableWifi.getDialogMetricsCategory(mdialogId);
            if (category <= 0) {
                throw new IllegalStateException("Dialog must provide a metrics category");
            }
            return category;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Recreated case: the dialog id comes back from the bundle (default 0). The parent is
            // looked up first as the hosting parent fragment and then by its saved id (default
            // -1).
            if (savedInstanceState != null) {
                mdialogId = savedInstanceState.getInt(KEY_DIALOG_ID, 0);
                mParentFragment = getParentFragment();
                final int parentFragmentId = savedInstanceState.getInt(KEY_PARENT_FRAGMENT_ID, -1);
                if (mParentFragment == null) {
                    mParentFragment = getFragmentManager().findFragmentById(parentFragmentId);
                }
                if (!(mParentFragment instanceof DialogCreatableWifi)) {
                    throw new IllegalArgumentException(
                            (mParentFragment != null ? mParentFragment.getClass().getName()
                                    : parentFragmentId)
                                    + " must implement " + DialogCreatableWifi.class.getName());
                }
                // Points the parent's mDialogFragment at this new instance, so later showDialog
                // and onSaveInstanceState calls see the dialog as showing.
                if (mParentFragment instanceof AllWifiPreferenceFragement) {
                    ((AllWifiPreferenceFragement) mParentFragment).mDialogFragment = this;
                }
            }
            // The parent builds the dialog from its own mDlgAccessPoint, which must already be set
            // by showDialog or by the parent's onCreate.
            return ((AllWifiPreferenceFragement) mParentFragment).onCreateDialog(mdialogId);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            if (mParentFragment instanceof AllWifiPreferenceFragement) {
                // Clears the reference only if it still points at this instance, so an older
                // fragment that detaches late does not erase a newer dialog's reference.
                if (((AllWifiPreferenceFragement) mParentFragment).mDialogFragment == this) {
                    ((AllWifiPreferenceFragement) mParentFragment).mDialogFragment = null;
                }
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Without a parent nothing is saved, and a recreated fragment falls back to id 0 and
            // parent id -1.
            if (mParentFragment != null) {
                outState.putInt(KEY_DIALOG_ID, mdialogId);
                outState.putInt(KEY_PARENT_FRAGMENT_ID, mParentFragment.getId());
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Tells the parent each time the dialog starts. The parent's hook currently does
            // nothing.
            if (mParentFragment instanceof AllWifiPreferenceFragement) {
                ((AllWifiPreferenceFragement) mParentFragment).onDialogShowing();

            }
        }
    }

    /**
     * Can be called at any time. The stored listener is read on each connected-network rebuild and
     * on each connected-entry click.
     */
    public void setWifiPreferenceListener(
            WifiPreferenceListener preferenceListener) {
        mWifiPreferenceListener = preferenceListener;
    }

}
