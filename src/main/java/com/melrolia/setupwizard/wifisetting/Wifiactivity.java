/*
 * Runs one Wi-Fi step of setup and reports how it ended through its result and two string
 * preferences. onCreate styles the window, turns Wi-Fi on, clears the see_all_wifi_networks and
 * wifi_skiped flags and wires Skip. onResume hands this activity to the list fragment with id
 * viewer as both its Wi-Fi listener and SIM callback. Every way forward ends in finish(int) with
 * RESULT_OK, and a flag set just before it tells the routing whether the user skipped or asked for
 * all networks.
 */
package com.melrolia.setupwizard.wifisetting;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evenwell.SetupWizard.R;
import com.melrolia.setupwizard.CommFunc;
import com.melrolia.setupwizard.wifisetting.inter.WifiPreferenceListener;

/**
 * The Wi-Fi step that WiFiPickerHandler starts for request 1020: the short network list, "See all
 * networks", the SIM data row and Skip. RESULT_OK goes on, RESULT_CANCELED (back) goes back.
 */
public class Wifiactivity extends Activity implements WifiPreferenceListener,
        WifiPreferenceFragement.SpecialItemClickCallback {
    private WifiManager mWiFiManager;

    Button skip_btn;

    WifiPreferenceFragement mWifiFragment;

    /**
     * Asks ConnectivityManager for the Wi-Fi network's state; no manager counts as not connected.
     */
    private boolean isWifiConnected(){
        ConnectivityManager cm = (ConnectivityManager) Wifiactivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm!=null){
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(info.isConnected()){
                return true;
            }
        }
        return false;
    }

    /**
     * A new visit starts with neither "see all networks" nor a skip from an earlier run.
     */
    private void resetPrefValues(){
        CommFunc.setValueToPreference(Wifiactivity.this, "see_all_wifi_networks", "false");
        CommFunc.setValueToPreference(Wifiactivity.this, "wifi_skiped", "false");
    }

    /**
     * Sets the result before finishing so the starting activity receives it.
     */
    public void finish(int resultCode){
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Window window = this.getWindow();

        // Clearing the translucent flags and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the bar
        // colors set below take effect; the layout flags let the content draw under the
        // transparent status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor( getResources().getColor(android.R.color.transparent));
        window.setNavigationBarColor(getResources().getColor(R.color.navigationBarColor));

        mWiFiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is enabled only when found off, so a visit with Wi-Fi already on makes no call.
        if (!mWiFiManager.isWifiEnabled()) {
            mWiFiManager.setWifiEnabled(true);
        }
        // Runs on every onCreate, recreation included, so both flags start as "false" each time.
        resetPrefValues();
        setContentView(R.layout.activity_wifi);

        skip_btn = (Button)findViewById(R.id.skip_btn);
        skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When already connected, Skip goes on without setting the skip flag.
                if(isWifiConnected()){
                    finish(RESULT_OK);
                }else{
                    // Without a connection the user confirms the skip first.
                    WifiSkipDialog.newInstance(R.string.wifi_and_mobile_skipped_message).show(getFragmentManager(), "dialog");
                }
            }
        });
        Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        // The font comes from the app's assets and is applied bold to Skip only.
        skip_btn.setTypeface(tf, Typeface.BOLD);
    }

    public static class WifiSkipDialog extends DialogFragment{

        /**
         * The message is kept in the arguments, which survive when the framework recreates the
         * fragment.
         */
        public static WifiSkipDialog newInstance(int message){
            Bundle args = new Bundle();
            args.putInt("messageRes",message);
            WifiSkipDialog fragment = new WifiSkipDialog();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int messageRes = getArguments().getInt("messageRes");
            AlertDialog alertdialog= new AlertDialog.Builder(getActivity(),R.style.DialogTheme)
                    .setMessage(messageRes)
                    .setCancelable(false)
                    .setPositiveButton(R.string.wifi_skip_anyway,
                            new DialogInterface.OnClickListener() {
                        // The cast expects the host to be Wifiactivity, the page that shows this
                        // dialog.
                        public void onClick(DialogInterface dialog, int id) {
                            // The routing then leads to date & time instead of the SIM pages.
                            CommFunc.setValueToPreference(getContext(), "wifi_skiped","true");
                            ((Wifiactivity)getActivity()).finish(RESULT_OK);
                        }
                    })
                    .setNegativeButton(R.string.wifi_dont_skip,
                        new DialogInterface.OnClickListener() {
                            // Don't skip only closes the dialog and leaves the user on the Wi-Fi
                            // list.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                 .create();
            // Dropping the title area has to happen before the dialog is shown, so it is done on
            // the built dialog here.
            alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return  alertdialog;
        }
    }

    @Override
    public void onConnectedAPClicked() {
        // Tapping the network that is already connected ends the step as going on, as a newly made
        // connection does below.
        finish(RESULT_OK);
    }

    @Override
    public void onNewAPConnected() {
        finish(RESULT_OK);
    }

    /**
     * With a SIM the page ends as going on; the routing reaches the dual-SIM step when there are
     * two.
     */
    @Override
    public void onSimItemClicked(int simCount) {
        // With no SIM the tap is ignored and the page stays open.
        if (simCount > 0) {
            finish(RESULT_OK);
        }
    }

    /**
     * The routing (BaseActivity) reads the flag and goes on to AllWiFiPickerHandler.
     */
    @Override
    public void onSeeAllNetworkClicked() {
        CommFunc.setValueToPreference(Wifiactivity.this, "see_all_wifi_networks", "true");
        finish(RESULT_OK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment comes from the layout; it is looked up again on each resume and given this
        // activity for both callbacks.
        mWifiFragment=(WifiPreferenceFragement)getFragmentManager().findFragmentById(R.id.viewer);
        mWifiFragment.setWifiPreferenceListener(this);
        mWifiFragment.setSimClickCallback(this);
    }
}
