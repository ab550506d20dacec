/*
 * Runs the wizard step where the user chooses location options with two checkboxes, and on Next
 * writes those choices into system settings and a partner name/value content provider before
 * moving on. The labels and buttons all route into one onClick, and nothing happens while Next is
 * disabled. The network choice sets the network location provider and an opt-in row. The services
 * choice sets the always-available Wi-Fi scan flag, and a background thread also stores it as the
 * use-location row. Two static helpers read and write single rows of the partner table by name.
 */
package com.melrolia.setupwizard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.Global;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;

public class LocationInfoSettingActivity extends BaseActivity implements OnClickListener {
	Button btnBack, btnNext;
	boolean IsCheck1, IsCheck2;
	CheckBox cbxLocation_NetWork, cbxLocation_FOR_SERVICES;
	public static final int USE_LOCATION_FOR_SERVICES_ON = 1;
	public static final String EXTRA_DISABLE_USE_LOCATION_FOR_SERVICES = "disable";
	private static int isFirstInit = 0;
	private static int isLocationChecked = 0;

	private TextView tv_network, tv2_service;

	public static final Uri CONTENT_URI =
    		Uri.parse("content://com.google.settings/partner");
	private static final String NAME = "name";
    private static final String VALUE = "value";

	private static final String GOOGLE_SETTINGS_AUTHORITY =
			"com.google.settings";

	private static final Uri GOOGLE_SETTINGS_CONTENT_URI =
			Uri.parse("content://" + GOOGLE_SETTINGS_AUTHORITY + "/partner");

	/**
	 * Key of the "Use my location" setting in the partner table.
	 */
	private static final String USE_LOCATION_FOR_SERVICES = "use_location_for_services";

	/**
	 * Returned when "Use my location" has no stored value.
	 */
	public static final int USE_LOCATION_FOR_SERVICES_NOT_SET = 2;
	/**
	 * Queries the partner table for rows whose name column equals the key and takes the value
	 * column of the first row. It returns USE_LOCATION_FOR_SERVICES_NOT_SET (2) when there is no
	 * cursor, no row, the query throws, or the text is not an integer. For example, a stored "1"
	 * gives 1 and "abc" gives 2. The cursor is closed in the finally block on every path.
	 */
	public static int getUseLocationForServices(ContentResolver resolver) {
		String result = null;
		Cursor settingsCursor = null;
		try {
			settingsCursor = resolver.query(GOOGLE_SETTINGS_CONTENT_URI,
					new String[]{VALUE}, NAME + "=?",
					new String[]{USE_LOCATION_FOR_SERVICES}, null);
			if (settingsCursor != null) {
				if (settingsCursor.moveToNext()) {
					result = settingsCursor.getString(0);
				}
			}
		} catch (Exception e) {
			Log.e("SetupWizard", "Failed to get 'Use My Location' setting", e);
		} finally {
			if (settingsCursor != null) {
				settingsCursor.close();
			}
		}

		if (result == null) {
			return USE_LOCATION_FOR_SERVICES_NOT_SET;
		}

		int value = USE_LOCATION_FOR_SERVICES_NOT_SET;
		try {
			value = Integer.parseInt(result);
		} catch (Exception e) {
			// Keep the "not set" value for unparsable content
		}

		return value;
	}

	/**
	 * Inserts one name/value row at the given URI. It returns false only when the insert throws,
	 * and logs the exception instead of propagating it, so callers can ignore failures.
	 */
	public static boolean putString(ContentResolver resolver, Uri contentUri,
            String name, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(NAME, name);
            values.put(VALUE, value);
            resolver.insert(contentUri, values);
        } catch (Exception e) {
            Log.e("SetupWizard", "Can't set key " + name + " in " + contentUri, e);

            return false;
        }
        return true;
    }

	private static boolean isPopup = false;
	@Override
	public void onClick(View v) {
		// This check covers every view, so back and label taps are dropped too whenever Next is
		// disabled.
		if(!btnNext.isEnabled()){
			return;
		}
		switch(v.getId()) {
		case R.id.back_btn:
		    executeBackActivity(LocationInfoSettingsComponent);
			break;

		// Tapping a text label flips its checkbox, so each label and its box behave as one
		// control.
		case R.id.location_Network:
			cbxLocation_NetWork.setChecked(!cbxLocation_NetWork.isChecked());
			break;

		case R.id.location_SERVICES:
			cbxLocation_FOR_SERVICES.setChecked(!cbxLocation_FOR_SERVICES.isChecked());
			break;

		case R.id.next_btn:
			// Any exception thrown before executeNextActivity is logged at debug level, and the
			// wizard stays on this screen.
			try {
                ContentResolver cr = getContentResolver();

                boolean networkChecked = cbxLocation_NetWork.isChecked();
		        boolean servicesChecked = cbxLocation_FOR_SERVICES.isChecked();

		        Settings.Secure.isLocationProviderEnabled(cr,
	                    LocationManager.NETWORK_PROVIDER);
		        getUseLocationForServices(cr);

		        // When the box is checked, an opt-in value of "1" is written and the network
		        // provider is enabled. When unchecked, only the provider is disabled, and any
		        // opt-in row written earlier stays as it was.
		        if(networkChecked){
                	putString(getContentResolver(), CONTENT_URI,"network_location_opt_in", "1");
					Settings.Secure.setLocationProviderEnabled(getContentResolver(),
                            LocationManager.NETWORK_PROVIDER, true);
                } else {
                	Settings.Secure.setLocationProviderEnabled(getContentResolver(),
                            LocationManager.NETWORK_PROVIDER, false);
                }
                // The second checkbox maps to the Wi-Fi scan flag as 1 or 0 and, in the thread
                // below, to the use-location value of 1 or 0.
                if(servicesChecked){
					Global.putInt(getContentResolver(), Global.WIFI_SCAN_ALWAYS_AVAILABLE, 1);
                }else{
					Global.putInt(getContentResolver(), Global.WIFI_SCAN_ALWAYS_AVAILABLE, 0);
                }

                // These writes run off the UI thread and are not awaited, so the next screen may
                // start before they finish. "Use my location" follows the second checkbox.
                new Thread(new Runnable(){
                    @Override
                    public void run(){
                        Secure.putString(getContentResolver(), Settings.Secure.ALLOWED_GEOLOCATION_ORIGINS, "http://www.google.co.uk http://www.google.com");
                        putString(getContentResolver(), CONTENT_URI,
                            USE_LOCATION_FOR_SERVICES, "" + (servicesChecked ? USE_LOCATION_FOR_SERVICES_ON : 0));
                    }
                }).start();

		        executeNextActivity(LocationInfoSettingsComponent);
		    } catch (Exception e){
                Log.d("SetupWizard", "Unexpected exception in next button.", e);
		    }
			break;

		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_info_settings);

		cbxLocation_NetWork = (CheckBox)findViewById(R.id.cbxLocation_Network);
		cbxLocation_FOR_SERVICES = (CheckBox)findViewById(R.id.cbxLocation_FOR_SERVICES);
		// Both options start checked each time the activity is created; no earlier choice is read
		// back, so accepting the defaults opts in to both.
		cbxLocation_NetWork.setChecked(true);
		cbxLocation_FOR_SERVICES.setChecked(true);


		btnBack = (Button)this.findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);

		btnNext = (Button)this.findViewById(R.id.next_btn);
		btnNext.setOnClickListener(this);


		btnBack.setTypeface(mTypeface);
		btnNext.setTypeface(mTypeface);

		// The labels share this activity's listener, which is how their taps reach the toggle
		// cases in onClick.
		tv_network = (TextView)this.findViewById(R.id.location_Network);
		tv_network.setOnClickListener(this);

		tv2_service = (TextView)this.findViewById(R.id.location_SERVICES);
		tv2_service.setOnClickListener(this);
	}

	@Override
	public void onResume(){
		super.onResume();
	}
}
