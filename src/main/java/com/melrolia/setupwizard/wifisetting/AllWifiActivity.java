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

public class AllWifiActivity extends Activity implements WifiPreferenceListener {
    private WifiManager mWiFiManager;

    Button skip_btn;

    AllWifiPreferenceFragement mWifiFragment;

    /**
     * Intent extra "type" equal to 1 marks an internal launch; a missing extra defaults to 0,
     * meaning external.
     */
    private boolean isStartFromInternel(){
        int type = this.getIntent().getIntExtra("type", 0);
        return (type==1)?true:false;
    }

    private boolean isWifiConnected(){
        ConnectivityManager cm = (ConnectivityManager) AllWifiActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm!=null){
            // Assumes a Wi-Fi NetworkInfo is returned; a null here would throw on isConnected.
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(info.isConnected()){
                return true;
            }
        }
        return false;
    }

    private void resetPrefValues(){
        CommFunc.setValueToPreference(AllWifiActivity.this,"all_wifi_skiped", "false");
    }

    public void finish(int resultCode){
        setResult(resultCode);
        finish();
    }
    /**
     * Only internal launches record the skip, pairing with the reset done in onCreate.
     */
    public  void markSkipIfNeeded(){
        if(isStartFromInternel()){
            CommFunc.setValueToPreference(AllWifiActivity.this,"all_wifi_skiped", "true");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Window window = this.getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor( getResources().getColor(android.R.color.transparent));
        window.setNavigationBarColor(getResources().getColor(R.color.navigationBarColor));

        mWiFiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on before the layout loads so the access point list has something to
        // scan.
        if (!mWiFiManager.isWifiEnabled()) {
            mWiFiManager.setWifiEnabled(true);
        }
        setContentView(R.layout.activity_wifi_all_ap);


        skip_btn = (Button)findViewById(R.id.skip_btn);
        skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isWifiConnected()){
                    // Connected skip reports RESULT_OK only when launched with type 1, otherwise
                    // RESULT_CANCELED; the dialog path always reports RESULT_FIRST_USER.
                    AllWifiActivity.this.setResult(isStartFromInternel()?RESULT_OK:RESULT_CANCELED);
                    markSkipIfNeeded();
                    finish();
                }else{
                   // Without a connection the user must confirm the skip, keeping an accidental
                   // tap from leaving setup offline.
                   WifiSkipDialog.newInstance(R.string.wifi_and_mobile_skipped_message).show(getFragmentManager(), "dialog");
                }
            }
        });
        Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        skip_btn.setTypeface(tf, Typeface.BOLD);
        // Internal launches start with "all_wifi_skiped" cleared so a skip from an earlier run
        // does not carry over.
        if(isStartFromInternel()){
            resetPrefValues();
            }


    }

    /**
     * Message resource is passed through arguments so the dialog can be rebuilt after recreation.
     */
    public static class WifiSkipDialog extends DialogFragment{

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
                        public void onClick(DialogInterface dialog, int id) {
                            AllWifiActivity activity = (AllWifiActivity)getActivity();
                            // Records that Wi-Fi was skipped while unconnected, separate from the
                            // "all_wifi_skiped" flag.
                            CommFunc.setValueToPreference(getContext(), "wifi_skiped","true");
                            // Result is set and finish requested before the skip mark is written;
                            // the mark still lands because finish only schedules teardown.
                            activity.finish(RESULT_FIRST_USER);
                            activity.markSkipIfNeeded();
                        }
                    })
                    .setNegativeButton(R.string.wifi_dont_skip,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                 .create();
            alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return  alertdialog;

        }
    }


	
    /**
     * Choosing the already connected network or joining a new one both end this step as success.
     */
    @Override
    public void onConnectedAPClicked() {
        setResult(Activity.RESULT_OK);
        finish();
    }
	
    @Override
     public void onNewAPConnected() { 
        setResult(Activity.RESULT_OK); 
        finish();
     }
    

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is reattached on every resume because the fragment may be recreated;
        // assumes R.id.viewer is an AllWifiPreferenceFragement.
        mWifiFragment=(AllWifiPreferenceFragement)getFragmentManager().findFragmentById(R.id.viewer);
        mWifiFragment.setWifiPreferenceListener(this);
    }

    
}
