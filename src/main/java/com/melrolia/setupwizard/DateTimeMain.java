/*
 * Hosts the date and time step of setup as a preference screen. It reports how it ended through
 * result codes instead of starting the next screen itself. onCreate styles the bars, wires Next
 * and Back to finish with SkipButtonPressed or BackButtonPressed, builds the time-zone adapter
 * once and restricts the status bar. Any fragment request from a preference opens a popup list of
 * time zones instead. Picking an entry sets the system zone through AlarmManager, refreshes the
 * DateTimeSettings fragment in R.id.viewer and closes the popup.
 */
package com.melrolia.setupwizard;

import android.app.AlarmManager;
import android.app.StatusBarManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evenwell.SetupWizard.R;

import java.util.TimeZone;

public class DateTimeMain extends PreferenceActivity implements OnItemClickListener {
	/**
	 * Static, so it is fetched once per process and then reused by every instance.
	 */
	protected static StatusBarManager mStatusBarManager;
	protected View mDecorView;
	Button next_btn, back_btn;
	static final String LOG_TAG = "SetupWizard";
    static final boolean isDebug = false;
    
    final int flags = 4610;
	
    final String PackageName = "com.evenwell.SetupWizard";
	final String className_location = ".LocationInfoSettingActivity";
	final String className_dataUsage = ".DataUsageActivity";

	// Status bar features to disable; the back button stays enabled
	final private int mMask_disable_all_but_back = 61145088;
	
	/**
	 * Result codes differ from RESULT_OK (-1) and RESULT_CANCELED (0), so the starting activity
	 * can tell which button ended the step.
	 */
	final protected int SkipButtonPressed = 0x12d;

	final protected int BackButtonPressed = 0x132;
	
	/**
	 * Built once in onCreate and reused each time the popup opens.
	 */
	private SimpleAdapter mTimeZoneAdapter;
	/**
	 * Replaced on each successful showTimezonePicker call; onItemClick dismisses the latest one.
	 */
	private ListPopupWindow mTimeZonePopup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Same bar styling as the other setup screens, plus a resource-defined navigation bar
		// colour.
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
		window.setNavigationBarColor(getResources().getColor(R.color.navigationBarColor));
		setContentView(R.layout.date_time_activity);
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Next does not save anything here; it only reports the result and
								// closes.
								setResult(SkipButtonPressed);
								finish();
							}
						});
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								setResult(BackButtonPressed);
								finish();
							}
						});
		// Loads the font from assets on every onCreate and applies it in bold to both buttons.
		Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
		next_btn.setTypeface(typeface, Typeface.BOLD);
		back_btn.setTypeface(typeface, Typeface.BOLD);
		mTimeZoneAdapter = ZonePicker.constructTimezoneAdapter(this, false, R.layout.date_time_setup_custom_list_item_2);
		initSystemUiProperty();
	}

	protected void initSystemUiProperty() {
		
		if(mStatusBarManager == null){
			mStatusBarManager = (StatusBarManager)getApplicationContext().getSystemService(Context.STATUS_BAR_SERVICE);
		}
		// The mask is applied again each time this runs, which is every onCreate.
		mStatusBarManager.disable(mMask_disable_all_but_back);
	}

	private void showTimezonePicker(int anchorViewId) {
		final View anchorView = findViewById(anchorViewId);
		// If the anchor is missing, nothing is shown and mTimeZonePopup keeps its previous value.
		if (anchorView == null) {
			Log.e(LOG_TAG, "Unable to find zone picker anchor view " + anchorViewId);
		    return;
		}

		mTimeZonePopup = new ListPopupWindow(this, null);
		mTimeZonePopup.setBackgroundDrawable(getDrawable(R.drawable.list_background));
		// The popup matches the anchor's current width, which is 0 if the anchor has not been laid
		// out yet.
		mTimeZonePopup.setWidth(anchorView.getWidth());
		mTimeZonePopup.setAnchorView(anchorView);
		mTimeZonePopup.setAdapter(mTimeZoneAdapter);
		mTimeZonePopup.setOnItemClickListener(this);
		// Modal, so outside touches dismiss the popup instead of reaching the activity.
		mTimeZonePopup.setModal(true);
		mTimeZonePopup.show();
		// getListView is null until show() runs, so the background is set afterwards and
		// null-checked.
		final ListView listView = mTimeZonePopup.getListView();
		if (listView != null) {
		    listView.setBackgroundResource(R.drawable.list_background);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The item is converted to a TimeZone, and its ID (for example America/New_York) becomes
		// the system zone.
		final TimeZone tz = ZonePicker.obtainTimeZoneFromItem(adapterView.getItemAtPosition(position));
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.setTimeZone(tz.getID());
		// The fragment at R.id.viewer must be a DateTimeSettings; any other type fails the cast,
		// and null fails the next call.
		DateTimeSettings dateTimeSettings = (DateTimeSettings)getFragmentManager().findFragmentById(R.id.viewer);
		dateTimeSettings.updateTimeAndDateDisplay(this);
		mTimeZonePopup.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.d(LOG_TAG, "Back key pressed !!");
			// Matches the Back button's result, so the caller cannot tell the key from the button.
			setResult(BackButtonPressed);
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onPreferenceStartFragment(PreferenceFragment caller,
			Preference pref) {
		// Every fragment request opens the picker whatever pref is. Returning true marks it
		// handled, so no fragment is started.
		showTimezonePicker(R.id.timezone_dropdown_anchor);
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i(LOG_TAG, "onWindowFocusChanged: " + hasFocus);
	    super.onWindowFocusChanged(hasFocus);
	}

}
