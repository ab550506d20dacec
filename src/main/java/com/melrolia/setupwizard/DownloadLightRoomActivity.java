/*
 * Shows a description screen with a Next button that starts the next wizard step through
 * WizardManagerHelper and then finishes. When isWizardScriptOverlay is false, onCreate shows a
 * toast, and the back key only shows that toast instead of leaving. initSystemUiProperty replaces
 * the base behaviour: it disables status bar features before the device is provisioned, makes the
 * status bar transparent, colours the navigation bar and loads the Roboto typeface that onCreate
 * applies to the Next button.
 */
package com.melrolia.setupwizard;

import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.evenwell.SetupWizard.R;

public class DownloadLightRoomActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toast is only a warning; the layout is still set and the screen still works.
		if (!isWizardScriptOverlay) {
			warningWrongMode();
		}
		setContentView(R.layout.setup_download_lightroom);
		
		Button nextButton = (Button) findViewById(R.id.next_btn);
		nextButton.setOnClickListener(this);
		nextButton.setTypeface(mTypeface);
		
		TextView tv = (TextView) findViewById(R.id.description_text_second);
		Resources res = getResources();
        // The model name from ro.product.model, with "PureView" when unset, is formatted into the
        // string resource, and the result is parsed as HTML so its markup is rendered.
        String description = res.getString(R.string.light_room_description, SystemProperties.get("ro.product.model", "PureView"));
        tv.setText(Html.fromHtml(description));
	}

	private void warningWrongMode() {
		Toast.makeText(this, "Only work for 00WW model", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void done(Intent data, int result) {
		// getNextIntent builds the intent for the following step from the incoming wizard intent
		// and the result code; a failure to start it is caught and printed, so onClick still
		// finishes this screen.
		Intent intent = WizardManagerHelper.getNextIntent(data, result);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected void initSystemUiProperty() {
		mDecorView = getWindow().getDecorView();
		if(mStatusBarManager == null){
    		mStatusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
    	}
		// Status bar features are disabled only while the device is not yet provisioned.
		if (!SetupWizardUtils.isDeviceProvisioned(this)) {
			//disable status bar expansion and other system bar features.
			mStatusBarManager.disable(mMask_disable_all_but_back);
		}
		
		mDecorView.setSystemUiVisibility(View.STATUS_BAR_DISABLE_BACK);
		
		Window window = getWindow();
		// Need to clear FLAG_TRANSLUCENT_STATUS set by
		// FLAG_TRANSLUCENT_NAVIGATION otherwise,
		// setting the color will not work.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | 
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
		window.setNavigationBarColor(getResources().getColor(R.color.navigationBarColor));
		
		// The font cache is tried first, and the font is loaded from assets only if the cache
		// returns null.
		mTypeface = CommFunc.FontCache.get(this, "fonts/Roboto-Regular.ttf");
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, whether it shows the toast or cancels with
		// RESULT_CANCELED and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isWizardScriptOverlay) {
				warningWrongMode();
			} else {
				setResult(RESULT_CANCELED);
				BackAnimation();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.next_btn:
			// The next step is started before the transition animation and finish, so the wizard
			// continues even though this screen closes.
			done(getIntent(), RESULT_OK);
			NextAnimation();
			finish();
			break;
		}
	}
}
