/*
 * Acts as the entry activity of the setup flow. On a provisioned device it sets the default
 * launcher and finishes at once; otherwise it picks the first page to show. A non-default
 * ro.boot.fac value with neither barcode package installed opens FactoryPage; otherwise
 * BootAnimation or the welcome page is started for a result. onActivityResult then chains the logo
 * page to the welcome page and the welcome page to executeNextActivity. Device-protected
 * INFOCUS_SETUP_WIZARD preferences mark one-time work: setting a default date and time and
 * restoring saved brightness.
 */
package com.melrolia.setupwizard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evenwell.SetupWizard.R;

public class BootAnimationHandler extends BaseActivity {
	/**
	 * Treated as the normal boot value; onCreate also replaces null or empty readings of
	 * RO_BOOT_FC with it.
	 */
	final String RO_BOOT_FC_DEFAULT_VALUE = "0";
	final String RO_BOOT_FC = "ro.boot.fac";
	String mBrand = null;
	String mCarrier = null;
	String mLocale = null;
	String mBase_Brand = null;
	String mBase_Carrier = null;
	String mBase_Locale = null;
	/**
	 * Set in onCreate when the CDA Brand, Carrier or Locale value appears in the matching
	 * semicolon-separated list from the config file; only bBrand and bCarrier affect the page
	 * choice.
	 */
	boolean bBrand = false;
	boolean bCarrier = false; 
	boolean bLocale = false;
	boolean hasBrandLogo = true;
	boolean isLaunchLogoPage = true;

	/**
	 * The logo and welcome launches share this request code; onActivityResult tells them apart by
	 * result code.
	 */
	protected final int ChooseFirstPageIntro = 2008;

	/**
	 * Started without a result, so nothing returns to onActivityResult from this page; launch
	 * failures are only printed.
	 */
	private void launchFactoryPage() {
		Log.d("SetupWizard", "[FirstPageHandler]launch Factory page!!");
		Intent intent = new Intent();
		intent.setClassName("com.evenwell.SetupWizard",
				"com.melrolia.setupwizard.FactoryPage");
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void launchLogoPage() {
		Log.d("SetupWizard", "launchLogoPage!!");
		Intent intent = new Intent();
		intent.setClassName("com.evenwell.SetupWizard", "com.melrolia.setupwizard.BootAnimation");
		try {
			startActivityForResult(intent, ChooseFirstPageIntro);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void launchWelchomePage() {
		Log.d("SetupWizard", "launchWelchomePage!!");
		Intent intent = new Intent();
		intent.setClassName("com.evenwell.SetupWizard", "com.melrolia.setupwizard.WelcomeSetupWizard");
		try {
			startActivityForResult(intent, ChooseFirstPageIntro);
			// Runs only when startActivityForResult returns without throwing, since both calls sit
			// in the same try.
			NextAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SetupWizard", "BootAnimationHandler" + "(" + requestCode
				+ ", " + resultCode + ")");
		switch(requestCode) {
			// LOGOPAGEFINISH comes from BootAnimation once its wait ends, and leads on to the welcome page.
			case ChooseFirstPageIntro:
				if(resultCode == LOGOPAGEFINISH) {
					Log.i("SetupWizard", "[BootAnimationHandler]" + "isGoogleSetupWizardExist: " + isGoogleSetupWizardExist);
					if (!isGoogleSetupWizardExist) {
						showToastIfSIMAbsent();
					}
					launchWelchomePage();
				}else if(resultCode == WELCOMEPAGEFINISH){
					executeNextActivity(WelcomeScreenComponent);
				}
				break;

			default:
				Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. "
						+ "requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data, new RuntimeException());
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate, so the inherited isCDAValid field already holds the resource
		// value while BaseActivity's onCreate runs.
		isCDAValid = getResources().getBoolean(R.bool.isCDAValid);
		Log.i("SetupWizard", "isCDAValid = " + isCDAValid);

		super.onCreate(savedInstanceState);
		boolean mDeviceProvisioned = SetupWizardUtils.isDeviceProvisioned(this);
		Log.d("SetupWizard", "mDeviceProvisioned: " + mDeviceProvisioned);
		if (mDeviceProvisioned) {
			Log.d("SetupWizard",
				"mDeviceProvisioned : 1 , disable InfocusSetupWizard !!");
			CommFunc.setDefaultLauncher(this);
			Finish_done();
			return;
		} else {
			Log.d("SetupWizard",
				"mDeviceProvisioned : 0 , continue executing InfocusSetupWizard !!");
		}
		setContentView(R.layout.handler_layout);
		Log.d("SetupWizard", "BootAnimationHandler onCreate!!");

		// Device-protected storage can be read before the user unlocks the device; the brightness
		// step below reopens the same file.
		final Context deviceContext = createDeviceProtectedStorageContext();
		final SharedPreferences prefs = deviceContext.getSharedPreferences("INFOCUS_SETUP_WIZARD", Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefsEditor = prefs.edit();

		// Runs once only: DEFAULT_TIME_IS_SET is written after the first run, so later launches
		// skip this.
		if(!isCDAValid && !isGoogleSetupWizardExist && !prefs.getBoolean("DEFAULT_TIME_IS_SET", false)) {
            Log.i("SetupWizard", "setDefaultDateTime()");
            CommFunc.setDefaultDateTime(this);
            prefsEditor.putBoolean("DEFAULT_TIME_IS_SET", true);
            prefsEditor.apply();
        }

		if(!isCDAValid){	
		    hasBrandLogo = getResources().getBoolean(R.bool.hasBrandLogo);
			Log.i("SetupWizard", "hasBrandLogo = " + hasBrandLogo);

			isLaunchLogoPage = getResources().getBoolean(R.bool.isLaunchLogoPage);
			Log.i("SetupWizard", "isLaunchLogoPage = " + isLaunchLogoPage);
		} else {
			mBrand = CommFunc.getValueFromCDA(this, "Brand");
			mCarrier = CommFunc.getValueFromCDA(this, "Carrier");
			mLocale = CommFunc.getValueFromCDA(this, "Locale");
			Log.i("SetupWizard", "Brand: " + mBrand + " Carrier: " + mCarrier + " Locale: " + mLocale);

			mBase_Brand = CommFunc.ReadExternalDefaultCfgFile(this, "/system/etc/EvenwellSetupWizardCfg.xml", "Brand");
			if (mBrand != null && "" != mBrand) {
				// Example: a base value "A;B" splits into "A" and "B"; a Brand of "B" sets bBrand,
				// while "b" does not, since equals compares whole strings case-sensitively.
				String[] arrBase_Brand_Array = mBase_Brand.split(";");
				for(int i = 0;i < arrBase_Brand_Array.length;i++) {
					if(mBrand.equals(arrBase_Brand_Array[i])){
						bBrand = true;
						break;
					}
				}
			}
			mBase_Carrier = CommFunc.ReadExternalDefaultCfgFile(this,"/system/etc/EvenwellSetupWizardCfg.xml","Carrier");
			if (mCarrier != null && "" != mCarrier) {
				String[] arrBase_Carrier_Array = mBase_Carrier.split(";");
				for(int i =0;i < arrBase_Carrier_Array.length;i++){
					if(mCarrier.equals(arrBase_Carrier_Array[i])){
						bCarrier = true;
						break;
					}
				}
			}
			mBase_Locale = CommFunc.ReadExternalDefaultCfgFile(this,"/system/etc/EvenwellSetupWizardCfg.xml","Locale");
			if (mLocale != null && "" != mLocale) {
				String[] arrBase_Locale_Array = mBase_Locale.split(";");
				for(int i = 0;i < arrBase_Locale_Array.length;i++){
					if(mLocale.equals(arrBase_Locale_Array[i])){
						bLocale = true;
						break;
					}
				}
			}
		}

		// A missing or empty reading is normalized to the default below, so the equals comparison
		// that follows cannot fail on null.
		String sRo_boot_fc = CommFunc.getPropertyValue(RO_BOOT_FC);
		boolean isBarCodeAPKExist = false;
		if(CommFunc.isPackageExisted(this,"com.melrolia.factorybarcode") || CommFunc.isPackageExisted(this,"com.evenwell.factorywizard")) {
			isBarCodeAPKExist = true;
		} else {
			isBarCodeAPKExist = false;
		}
		Log.i("SetupWizard", "BarCode property: " + sRo_boot_fc + " ," + "isBarCodeAPKExist: " + isBarCodeAPKExist);
		if(sRo_boot_fc == null) {
            sRo_boot_fc = RO_BOOT_FC_DEFAULT_VALUE;
			Log.e("SetupWizard", "mRo_boot_fc is null, set value as default!!");
		} else if(sRo_boot_fc.equals("")){
            sRo_boot_fc = RO_BOOT_FC_DEFAULT_VALUE;
			Log.e("SetupWizard", "mRo_boot_fc is null, set value as default!!");
		}

		// Example: with ro.boot.fac at "1" and no barcode package, FactoryPage opens. With "0", or
		// with a barcode package installed, the logo page opens when both resource flags are true,
		// or under CDA when brand and carrier both matched. Otherwise the welcome page opens after
		// the SIM check.
		if (sRo_boot_fc.equals(RO_BOOT_FC_DEFAULT_VALUE) || isBarCodeAPKExist) {
			if (!isCDAValid) {
				if (hasBrandLogo && isLaunchLogoPage) {
					launchLogoPage();
				} else {
					showToastIfSIMAbsent();
					launchWelchomePage();
				}
			} else {
				if (bBrand && bCarrier) {
					launchLogoPage();
				} else {
					showToastIfSIMAbsent();
					launchWelchomePage();
				}
			}
		} else {
			launchFactoryPage();
		}
		final SharedPreferences brightnessPrefs = deviceContext.getSharedPreferences("INFOCUS_SETUP_WIZARD", Context.MODE_PRIVATE);
		final SharedPreferences.Editor brightnessPrefsEditor = brightnessPrefs.edit();
		// Both flags default to true, so on a first run auto brightness is switched on and level
		// 0x66 (102) is applied. The commit of false then makes later runs skip this block.
		if(brightnessPrefs.getBoolean("BRIGHTNESS_NEED_RESTORE", true)) {
			if(brightnessPrefs.getBoolean("AUTO_BRIGHTNESS", true)) {
				android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			}
			final int brightnessLevel = brightnessPrefs.getInt("BRIGHTNESS_LEVEL", 0x66);
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightnessLevel);
			brightnessPrefsEditor.putBoolean("BRIGHTNESS_NEED_RESTORE", false);
			brightnessPrefsEditor.commit();
		}
	}

	/**
	 * Shows a long toast when CommFunc.IsSimCardReady returns false; callers run it just before
	 * launching the welcome page.
	 */
	public void showToastIfSIMAbsent() {

		if(!CommFunc.IsSimCardReady(this)){
			Toast.makeText(this, getResources().getText(R.string.sim_not_exist_toast), Toast.LENGTH_LONG).show();
		}
	}
}
