/*
 * Drives the network step of the setup flow: unless the device is already provisioned, onCreate
 * sets the layout and keeps the content resolver, a light theme and the Wi-Fi manager. When the
 * Google setup wizard is absent, it also opens a Wi-Fi picker and switches Wi-Fi on. Picker and
 * Google wizard results come back through onActivityResult, which advances, returns to the
 * previous step or lifts status bar restrictions. Two non-cancelable dialogs let the user either
 * retry the picker or move on. The fields are set only on onCreate's non-provisioned path, so the
 * dialogs and the picker rely on that path having run.
 */
package com.melrolia.setupwizard;

import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.evenwell.SetupWizard.R;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class WiFiPickerHandler extends BaseActivity {
	private ContentResolver cr;
	private WifiManager wiFiManager;
	private ContextThemeWrapper themedContext;

	private static final String FAREASTONE = "Far EasTone";

	/**
	 * The result comes back under request code GOOGLE_SETUP_WIZARD, which is handled in onActivityResult.
	 */
	private void executeGoogleSetupWizad() {
		// The extras name the Google wizard's script, start it at its welcome action and pass
		// RESULT_OK under the ResultCode key.
		Intent intent = new Intent("com.android.wizard.NEXT");
		intent.putExtra("scriptUri",
				"android.resource://com.google.android.setupwizard/xml/wizard_script");
		intent.putExtra("actionId", "welcome");
		intent.putExtra("theme", "material_light");
		intent.putExtra("com.android.setupwizard.ResultCode", RESULT_OK);
		try {
			startActivityForResult(intent, GOOGLE_SETUP_WIZARD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The transition animation runs even when the launch failed and only a stack trace was
		// printed.
		NextAnimation();
	}

	private boolean haveNetwork() {
		// True when either a mobile or a Wi-Fi connection is in the CONNECTED state.
		if (isExistMobileNetwork() || isExistWifi())
			return true;
		else
			return false;
	}

	private boolean isExistMobileNetwork() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo means the device reports no mobile network type, which counts as no
		// connection; states such as CONNECTING also give false.
		if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null) {
			return false;
		} else if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
				.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isExistWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same rule as for mobile applies: missing Wi-Fi info or any state other than
		// CONNECTED gives false.
		if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null) {
			return false;
		} else if (connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	protected final int mMask_disable_all = 0x3e50000;

	private void show_connection_msg() {
		AlertDialog.Builder create_dialog = new AlertDialog.Builder(
				themedContext);
		create_dialog.setTitle(R.string.wifi_picker_connection_title);
		create_dialog.setMessage(R.string.wifi_picker_connection_des_text);
		create_dialog.setPositiveButton(R.string.wifi_picker_connection_positive,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive choice advances past the picker step and then turns Wi-Fi
						// off if it is on.
						executeNextActivity(WifiPickerComponent);
						if (wiFiManager.isWifiEnabled()) {
							wiFiManager.setWifiEnabled(false);
						}
					}
				});
		// The negative button takes its label from getWifistring and reopens the picker.
		create_dialog.setNegativeButton(getWifistring(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showWiFiPicker();
					}
				});
		AlertDialog alertdialog = create_dialog.create();
		alertdialog.setCanceledOnTouchOutside(false);
		// Neither a touch outside nor back dismisses the dialog, and the flag on its decor view
		// disables the status bar back control, so only the two buttons close it.
		alertdialog.setCancelable(false);
		alertdialog.show();
		alertdialog.getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_DISABLE_BACK);
	}

	private void show_warning_msg() {
		AlertDialog.Builder create_dialog = new AlertDialog.Builder(
				themedContext);
		create_dialog.setTitle(R.string.wifi_picker_warning_title);
		create_dialog.setMessage(R.string.wifi_picker_warning_des_text);
		create_dialog.setPositiveButton(R.string.wifi_picker_warning_positive,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showWiFiPicker();
					}
				});
		create_dialog.setNegativeButton(R.string.wifi_picker_warning_negative,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The negative choice skips to the Google account step instead of retrying
						// the picker.
						executeNextActivity(GoogleAccountComponent);
					}
				});
		AlertDialog alertdialog = create_dialog.create();
		alertdialog.setCanceledOnTouchOutside(false);
		alertdialog.setCancelable(false);
		alertdialog.show();
		alertdialog.getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_DISABLE_BACK);
	}

	public String getWifistring() {
		return (String) getResources().getText(
				R.string.wifi_picker_connection_negative_prc);
	}

	/**
	 * Returns true only when the resource flag isCDAValid coerces to exactly "true" and the text
	 * of the first Carrier element in the profile XML equals FAREASTONE. For example, a Carrier of
	 * "Far EasTone" gives true, while "far eastone" gives false because the comparison is
	 * case-sensitive. Missing resources, an empty profile string, unparsable XML or a missing
	 * Carrier element all end in an explicit or caught false.
	 */
	public boolean isCarrierFET(Context context) {
		TypedValue cdaOneImage = new TypedValue();
		Resources res = context.getResources();
		try {
			// The value is looked up by name string rather than by resource id; a missing entry
			// throws into the outer catch and gives false.
			res.getValue("@FIHCDAOneImage@isCDAValid", cdaOneImage, false);
			if (!cdaOneImage.coerceToString().equals("true")) {
				return false;
			} else {
				res.getValue("@FIHCDAOneImage@getProfileInfo", cdaOneImage,
						false);
				String xmlStr = cdaOneImage.coerceToString().toString();

				Log.i("SetupWizard", "@FIHCDAOneImage@getProfileInfo xmlstr:"
						+ xmlStr);
				if (xmlStr == null || xmlStr.equals("")) {
					return false;
				} else {
					InputSource xmlStrIS = new InputSource(new StringReader(
							xmlStr));

					Document presetInfoDoc = DocumentBuilderFactory
							.newInstance().newDocumentBuilder()
							.parse(xmlStrIS);
					Element presetInfoXmlElement = presetInfoDoc
							.getDocumentElement();

					try {
						// An empty Carrier element has no first child, so this chain throws and
						// the inner catch returns false.
						String profileValue = presetInfoXmlElement
								.getElementsByTagName("Carrier").item(0)
								.getFirstChild().getNodeValue();
						Log.i("SetupWizard", "Carrier: " + profileValue);
						if (profileValue.equals(FAREASTONE)) {
							return true;
						} else {
							return false;
						}

					} catch (Exception e) {
						e.printStackTrace();
						Log.e("SetupWizard", "get Carrier value failed");
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SetupWizard", "Wifi onActivityResult(" + requestCode + ", "
				+ resultCode + ")");
		boolean mDeviceProvisioned;

		switch (requestCode) {
		case ForceConnectNetwork: {
			// RESULT_OK and RESULT_FIRST_USER both advance past the picker and RESULT_CANCELED
			// goes back; any other result code does nothing.
			switch (resultCode) {
			case RESULT_OK:
			case RESULT_FIRST_USER:
				executeNextActivity(WifiPickerComponent);
				break;
			case RESULT_CANCELED:
				executeBackActivity(WifiPickerComponent);
				break;
			}
			break;
		}
		case GOOGLE_SETUP_WIZARD: {
			mDeviceProvisioned = SetupWizardUtils.isDeviceProvisioned(this);
			Log.i("SetupWizard", "WiFiPickerHandler mDeviceProvisioned: "
					+ mDeviceProvisioned);
			// Returning from the Google wizard without provisioning sends the flow back; once
			// provisioned, DISABLE_NONE lifts the status bar restrictions if the manager exists.
			if (!mDeviceProvisioned) {
				executeBackActivity(WifiPickerComponent);
			} else {
				if (mStatusBarManager != null) {
					mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
				}
			}
			break;
		}
		default:
			// The RuntimeException is only handed to the log, so the entry carries a stack trace
			// of this call.
			Log.e("SetupWizard",
					"onActivityResult() is called with unsupported requestCode. requestCode: "
							+ requestCode + " resultCode: " + resultCode
							+ " data: " + data, new RuntimeException());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SetupWizard", "onCreate!!");
		// A provisioned device skips all setup here: no layout is set and the fields stay null,
		// though the activity is not finished.
		if (SetupWizardUtils.isDeviceProvisioned(this)) {
			return;
		}
		setContentView(R.layout.wifipicker);
		cr = getContentResolver();
		themedContext = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light);
		wiFiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// When the Google setup wizard is present, no picker is opened here.
		if (!isGoogleSetupWizardExist) {
			showWiFiPicker();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void showWiFiPicker() {
		// Prefers the app's own Wifiactivity with type 1. The catch path's platform picker action
		// and extras are used only if building the explicit intent throws.
		Intent tmpintent = new Intent();
		try {
			tmpintent.setClassName(this,
					"com.melrolia.setupwizard.wifisetting.Wifiactivity");
			tmpintent.putExtra("type", 1);
		} catch (Exception ex) {
			ex.printStackTrace();
			/**
			 * note a screen of .Settings.WifiSettings.
			 */
			tmpintent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
			/**
			 * Configuration flag. Indicates whether *next* should be shown
			 * enabled after the user connects to a network.
			 */
			tmpintent.putExtra("wifi_enable_next_on_connect", true);
			/**
			 * Button Bar
			 */
			tmpintent.putExtra("extra_prefs_show_button_bar", true);
			tmpintent.putExtra("extra_prefs_set_back_text", "");
			/**
			 * Mandatory Skip option
			 */
			tmpintent.putExtra("extra_prefs_show_skip", true);
		}

		try {
			// The result arrives under request code ForceConnectNetwork.
			startActivityForResult(tmpintent, ForceConnectNetwork);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Wi-Fi is switched on after the launch attempt, whether or not the launch succeeded.
		if (wiFiManager.isWifiEnabled() == false) {
			wiFiManager.setWifiEnabled(true);
		}
	}
}
