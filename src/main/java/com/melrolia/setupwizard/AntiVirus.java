/*
 * Shows the anti-virus page with next and back buttons and reacts to their clicks. Next sets the
 * default launcher, switches Wi-Fi off when CommFunc.isExistWifi returns false and the radio is
 * on, then calls the inherited Finish_done. Back returns through executeBackActivity with
 * AntiVirusComponent.
 */
package com.melrolia.setupwizard;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.evenwell.SetupWizard.R;

public class AntiVirus extends BaseActivity implements OnClickListener{
	private Button mSkipButton;
    private Button mBackButton;

	@Override
	public void onClick(View v) {
		Log.d("SetupWizard","onClick()");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        switch (v.getId()) 
        {
            case R.id.next_btn:
                CommFunc.setDefaultLauncher(AntiVirus.this);
                if(!CommFunc.isExistWifi(AntiVirus.this))
                {
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    if(wifiManager.isWifiEnabled())
                    {
                        wifiManager.setWifiEnabled(false);
                    }
                }           	
                Finish_done();
                break;
                
            case R.id.back_btn:
                executeBackActivity(AntiVirusComponent);
                break;
            default:
                Log.e("SetupWizard","Unknown resource id passed in onClick() !!");
                break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
        Log.d("SetupWizard","AntiVirus onCreate!!");
        setContentView(R.layout.anti_virus);
        
        // Both buttons share this activity as listener, so onClick dispatches on the view id, and
        // any other id only logs an error. mTypeface comes from BaseActivity and is applied to
        // both buttons.
        mSkipButton = (Button)findViewById(R.id.next_btn);
        mSkipButton.setOnClickListener(this);
        mBackButton = (Button)findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(this);
        mSkipButton.setTypeface(mTypeface);
        mBackButton.setTypeface(mTypeface);
   }

	@Override
	protected void onResume() {
		super.onResume();		
	}

}
