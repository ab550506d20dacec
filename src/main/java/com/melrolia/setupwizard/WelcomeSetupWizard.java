/*
 * Runs the first welcome screen of a setup wizard. It decides from the provisioning flag and a
 * stored execute mode whether to run at all, builds the welcome layout, and picks a starting
 * language from the SIM or network country code. Lifecycle callbacks, broadcast receivers and
 * click handlers share locale state through fields such as mPickerLocale and through the
 * SharedPreferences isSetupComplete. In those preferences, sim_locale_fetched makes
 * getCurrentLocale keep trying to apply a SIM locale until one succeeds. Language buttons and a
 * two-level language/country dialog apply a chosen locale through updateForLocale and
 * LocalePicker.updateLocale. Next on the wizard-script path, six consecutive taps and a completed
 * user provisioning state each continue through done(), which asks WizardManagerHelper for the
 * next step.
 */
package com.melrolia.setupwizard;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.app.LocaleHelper;
import com.android.internal.app.LocalePicker;
import com.android.internal.app.LocaleStore;
import com.android.internal.app.SuggestedLocaleAdapter;
import com.android.internal.telephony.util.LocaleUtils;
import com.android.setupwizardlib.gesture.ConsecutiveTapsGestureDetector;
import com.android.setupwizardlib.util.WizardManagerHelper;
import com.evenwell.SetupWizard.R;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Welcome activity that is its own click listener for every button wired in onCreate. As an
 * OnItemSelectedListener it applies the locale of a selected LocalePicker.LocaleInfo. The
 * inherited flag isGoogleSetupWizardExist splits the screen in two. When it is false, three fixed
 * language buttons are shown. Otherwise a picker button opens a language dialog beside a suggest
 * button.
 */
public class WelcomeSetupWizard extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String LOG_TAG = "WelcomeSetupWizard";

    /**
     * Request code that done() uses for the next wizard step; onActivityResult plays BackAnimation
     * when that step returns RESULT_CANCELED.
     */
    private static final int NEXT_REQUEST_CODE = 1;
    /**
     * On RESULT_OK for this code, onActivityResult selects the picker button and greys the suggest
     * button. While the screen is in front, it also rewrites the picker label from mPickerLocale.
     */
    private static final int LANGUAGE_REQUEST_CODE = 55;

    final String STATUS_BAR_SERVICE = "statusbar";
    /**
     * The service-state and SIM-state actions build simStateReceiver's filter and are matched with
     * equals in its onReceive; the shutdown action builds the filter for ShutDownReceiver.
     */
    private static final String ACTION_SERVICE_STATE_CHANGED = "android.intent.action.SERVICE_STATE";
    private static final String ACTION_SHUT_DOWN = "android.intent.action.ACTION_SHUTDOWN";
    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    private TextView mWelcome_text;

    private Button mEmergencyButton;
    private LinearLayout mEmergencyLayout;
    private TextView mEmergencyTextView;
    private Button mStartButton;
    private ImageButton mStartImageButton;
    private boolean EmgCallButtonLock = false;
    private TextView mTerm_of_service;
    private LinearLayout mTermofServiceview;
    private String mBrand;

    private ImageView mAccessibility_drawable;
    private LinearLayout mAccessibilityLayout;
    private TextView mAccessibility_text;

    /**
     * Message code sent once to the search service as soon as SsbServiceConnection is connected.
     */
    private static final int REQUEST_UPDATE_CONFIG = 5;
    /**
     * Package, service class and action of the face service; sendFacePlusIntentIfNeeded starts it
     * only when that package is installed.
     */
    private static final String FACE_PLUS_PACKAGENAME = "com.evenwell.faceplusrecognition";
    private static final String FACE_PLUS_SERVICENAME = "com.evenwell.faceplusrecognition.FacePlusService";
    private static final String ACTION_PRE_INIT_FACE_PLUS = "action.faceservice.init.PRE_INIT_ACTION";

    /**
     * Broadcast PendingIntent behind the alarm armed in onCreate. It stays null when onCreate
     * skipped arming because isUserClick was already true. Next, startQrProvisionFlow and
     * dpmUserComplete pass it to CommFunc.cancelAlarm.
     */
    private PendingIntent pi;
    /**
     * Settings.System int key. Next, startQrProvisionFlow and dpmUserComplete set it to 1, and
     * onCreate also writes 1 before it reads the key back.
     */
    private final String USER_CLICK_NEXT = "user_click_next";
    /**
     * Settings.System key under which getCurrentLocale stores the BCP 47 tag of the SIM-derived
     * locale it applied, for example "es-MX".
     */
    private final String MCC_LOCALE_ID = "mcc_locale_id";

    private Context mContext ;
    /**
     * Set by fetchUpdateSimLocale when the SIM locale or the first active subscription's MCC
     * yielded a locale, but not when only the network operator did. getCurrentLocale then also
     * stores in_service_sim_locale_fetched. After that, a SIM READY broadcast no longer clears
     * sim_locale_fetched.
     */
    private boolean mInServiceSimLocaleFetched = false;
    
    /**
     * Picker dialog currently in front, either the language level or a country level, or null when
     * the picker is closed. While it is non-null, the consecutive-tap listener ignores taps and
     * the back key closes the dialog.
     */
    private AlertDialog mDialog = null;
    /**
     * True from onResume until onPause. updateForLocale and the label updates in getCurrentLocale
     * touch views only while it is set. onResume repeats the text refresh, so nothing is lost
     * while the screen was hidden.
     */
    private boolean mIsInFront = false;
    private Button mLanguagePickerBtn,mLanguagePickerUpBtn,mLanguageSuggestBtn;
	private View mLanguagePickerDivider;
    /**
     * Button names stored under language_btn_selected. setLanguageBtnTextStyle matches them, and
     * so does the string switch in onResume, which compares with equals.
     */
    private final String PICKER_UP_BUTTON = "language_picker_up_btn";
    private final String PICKER_BUTTON = "language_picker_btn";
    private final String SUGGEST_BUTTON = "language_suggest_btn";

    /**
     * Re-runs getCurrentLocale, which may itself detect and apply a SIM locale, then pushes the
     * result to the system with LocalePicker.updateLocale. A null result leaves the system locale
     * untouched.
     */
    final Runnable updateLocaleRunnable = new Runnable(){
        @Override
        public void run() {
			mPickerLocale = getCurrentLocale();
			Log.i(LOG_TAG,"UpdateLocaleRunnable: "+mPickerLocale);
			if(mPickerLocale!=null)
				LocalePicker.updateLocale(mPickerLocale);
        }
    };

    /**
     * Fake-bolds the text of the named button and clears bold on the other two; any other name
     * clears all three. It acts only when all three buttons exist, which happens only in the
     * layout where mLanguagePickerUpBtn was looked up because isGoogleSetupWizardExist was false.
     * The == tests compare references, so callers pass the constant fields themselves.
     */
    private void setLanguageBtnTextStyle(String buttonName){
        if(mLanguageSuggestBtn!= null && mLanguagePickerBtn!= null && mLanguagePickerUpBtn != null){
            TextPaint tp_P_U = mLanguagePickerUpBtn.getPaint();
            TextPaint tp_P = mLanguagePickerBtn.getPaint();
            TextPaint tp_S = mLanguageSuggestBtn.getPaint();
            if(tp_P_U != null && tp_P != null && tp_S != null){
                if(buttonName == PICKER_UP_BUTTON){
                    tp_P_U.setFakeBoldText(true);
                    tp_P.setFakeBoldText(false);
                    tp_S.setFakeBoldText(false);
                }else if(buttonName == PICKER_BUTTON){
                    tp_P_U.setFakeBoldText(false);
                    tp_P.setFakeBoldText(true);
                    tp_S.setFakeBoldText(false);
                }else if(buttonName == SUGGEST_BUTTON){
                    tp_P_U.setFakeBoldText(false);
                    tp_P.setFakeBoldText(false);
                    tp_S.setFakeBoldText(true);
                }else{
                    tp_P_U.setFakeBoldText(false);
                    tp_P.setFakeBoldText(false);
                    tp_S.setFakeBoldText(false);
                }
            }
        }
    }

	/**
	 * When non-null, onItemSelected does not reapply a locale equal to it.
	 */
	private Locale mInitialLocale;
	/**
	 * Locale last applied by updateForLocale or returned by getCurrentLocale. The picker button
	 * label is rendered from it with LocaleHelper.getDisplayName, and the Locale.UK tests that
	 * hide the suggest button read it.
	 */
	private Locale mPickerLocale;
	/**
	 * Supported language tags from LocalePicker.getSupportedLocales, filled in onCreate just
	 * before the first getCurrentLocale. checkIfSetMexicoLocale and chk_locale_supported loop over
	 * it without a null check, so the detection path of getCurrentLocale needs it loaded.
	 */
	private String[] mLocaleIdArray = null;
	/**
	 * Settings.System key set to 1 when Next is pressed.
	 */
	private static final String KEY_SETUPWIZRD_USE_NETWORK = "setupwizard_use_network";
	/**
	 * Last ServiceState decoded from a service-state broadcast; updateServiceState logs it and
	 * re-runs locale detection.
	 */
	private ServiceState mServiceState;

	private Handler mHandler = new Handler();

	TelephonyManager mTelephonyMgr;

	/**
	 * Value of the ro.cda.skuid.id_final property, read in onCreate. The value "600RU" makes
	 * filterSimLocale return ru-RU whatever the SIM reports.
	 */
	private String mSkuId = null;

	/**
	 * Result codes handed to done(), so WizardManagerHelper.getNextIntent can choose the next step
	 * for the QR provisioning path and the completed-provisioning path.
	 */
	private static final int RESULT_QR_PROVISION = 101;
	private static final int RESULT_DPM_USER_COMPLETE = 111;

	/**
	 * Created in onCreate only when isQrProvisionSupported returns true. dispatchTouchEvent feeds
	 * it, onResume resets its count, and it reports to mOnConsecutiveTapsListener.
	 */
	private ConsecutiveTapsGestureDetector mConsecutiveTapsGestureDetector = null;
	private Toast mQrProvisionToast = null;
	/**
	 * Resources of the external setup wizard package and the ID of its qr_provision_toast plurals.
	 * An ID of 0 means the lookup failed, and the tap listener then toasts the bare countdown
	 * number.
	 */
	private Resources mGoogleSuwResources = null;
	private int mQrProvisionToastResID = 0;
	boolean isEvenwellStyleUI = false;
	/**
	 * isSupportCircularQSB comes from a boolean resource. isCircularQSBReady mirrors the
	 * CIRCULAR_QSB preference, which onCreate sets 2 seconds after binding the search service.
	 * Next waits 2 seconds on the script path while it is still false.
	 */
	private boolean isSupportCircularQSB = false;
	private boolean isCircularQSBReady = false;
	private SsbServiceConnection mSsbServiceConnection = null;
	/**
	 * Binds to the search service with BIND_AUTO_CREATE; once connected, SsbServiceConnection
	 * sends it one REQUEST_UPDATE_CONFIG message. The connection is kept in a field so onDestroy
	 * can unbind it.
	 */
	private void supportingSearchWidget() {
		Log.i(LOG_TAG,"supportingSearchWidget");
		final Intent intent = new Intent("com.google.android.ssb.action.SSB_SERVICE").setPackage("com.google.android.googlequicksearchbox");
		mSsbServiceConnection = new SsbServiceConnection();
		bindService(intent, mSsbServiceConnection, Context.BIND_AUTO_CREATE);
	}

	// MCCs for which the Mexican Spanish locale is used
	private final int[] MEXICO_LOCALE_MCC_LIST = new int[] {
		330,
		334,
		338,
		340,
		342,
		344,
		346,
		348,
		352,
		354,
		356,
		358,
		360,
		362,
		363,
		365,
		366,
		368,
		370,
		372,
		374,
		376,
		702,
		704,
		706,
		708,
		710,
		712,
		714,
		716,
		722,
		730,
		732,
		734,
		736,
		738,
		740,
		744,
		746,
		748
	};

	/**
	 * Starting text of the suggest button. When the external setup wizard exists, that button
	 * applies en-GB, and the picker locale is compared with Locale.UK to decide whether the button
	 * shows.
	 */
	private String DEFAULT_LANGUAGE_STRING = "ENGLISH (UNITED KINGDOM)";

	/**
	 * True only when es-MX is among the supported tags and mcc is in MEXICO_LOCALE_MCC_LIST. The
	 * first loop needs an exact Locale match, so a supported tag carrying a script or extension
	 * does not count. Example: a supported list holding "es-MX" and mcc 334 gives true. Mcc 0,
	 * used when no active subscription was found, gives false.
	 */
	private boolean checkIfSetMexicoLocale(int mcc){
	   Locale mxLocale = new Locale("es", "MX");
	   
	   boolean isSupportMexicoLocale = false;
	   
	   for(int i=0 ; i<mLocaleIdArray.length ; i++){
		   Locale mLocale = Locale.forLanguageTag(mLocaleIdArray[i]);
		   if(mLocale.equals(mxLocale)){// if matched
       	       isSupportMexicoLocale = true;
               break;
 		   }		
	   }
	   		
	   Log.v(LOG_TAG, "isSupportMexicoLocale = "+isSupportMexicoLocale);
	   
	   if(!isSupportMexicoLocale) return false;
	   
	   boolean match = false;
	   for(int item : MEXICO_LOCALE_MCC_LIST){
		   if(item == mcc){
			  match = true;
			  break;
		   }
	   }
	   Log.v(LOG_TAG, "match = "+match);
	   return match;
	}
	
	/**
	 * True when some supported tag has the same language and country as the given locale. Both
	 * sides are rebuilt with the three-argument constructor, which drops script and variant.
	 * Example: zh_TW matches a supported "zh-Hant-TW". Null gives false, and so does an empty
	 * mLocaleIdArray.
	 */
	private boolean chk_locale_supported(Locale mLocale){
		if(mLocale==null){
			Log.i(LOG_TAG,"Locale = null");
			return false;
		}

		Locale mCustomLocale = null;
		for(int i=0 ; i<mLocaleIdArray.length ; i++){
			mCustomLocale = Locale.forLanguageTag(mLocaleIdArray[i]);
			Locale mReplaceCustomLocale = new Locale(mCustomLocale.getLanguage(), mCustomLocale.getCountry(),"");
			Locale _mLocale = new Locale(mLocale.getLanguage(), mLocale.getCountry(),"");

			if(mReplaceCustomLocale.equals(_mLocale)){
				Log.d(LOG_TAG,"chk_locale_supported matched");
				return true;
			}
		}

		return false;
	}

	/**
	 * Applies fixed overrides before the support check. SKU 600RU forces ru-RU, even for null
	 * input. Any locale whose country is BE, or that is exactly en_IE, becomes en-GB; for example
	 * nl_BE and fr_BE both become en_GB. Other values, null included, pass through unchanged.
	 */
	private Locale filterSimLocale(Locale simLocale){
		if(mSkuId != null && mSkuId.equals("600RU")){
			return new Locale("ru", "RU");
		}
		else if( simLocale != null && ( simLocale.getCountry().equals("BE") || simLocale.toString().equals("en_IE") ) ){
			Log.i(LOG_TAG, "filter locale : " + simLocale);
			return new Locale("en", "GB");
		}
		return simLocale;
	}

	/**
	 * Replaces the SIM locale with es-MX whenever checkIfSetMexicoLocale accepts the MCC, whatever
	 * the input was. Example: with es-MX supported and mcc 722 from the list, es_ES comes back as
	 * es_MX. Otherwise simLocale is returned unchanged, possibly null.
	 */
	private Locale filterSpanishLocal(Locale simLocale ,int mcc){
		if(checkIfSetMexicoLocale(mcc)){
			Log.d(LOG_TAG, "filterSpanishLocal success:"+mcc);
			return new Locale("es", "MX");
		}
		return simLocale;
	}

	/**
	 * Snapshots taken by onCreate and getCurrentLocale: the locale returned at creation, the
	 * system locale before SIM detection, and the raw SIM locale. onClick only logs them.
	 */
	private Locale mOnCreateCurrentLocale = null;
	private Locale mCheckBeforeSimLocale = null;
	private Locale mCheckAfterSimLocale = null;

	/**
	 * Returns the system configuration locale, falling back to Locale.getDefault when the
	 * activity-manager call throws. While neither sim_locale_fetched nor is_during_shutdown is
	 * set, it first tries a SIM-derived locale. If that locale is supported and the external setup
	 * wizard exists, it applies the locale, records the flags and returns it instead. onCreate,
	 * onResume, onPause, onConfigurationChanged and both broadcast paths call it, so any of them
	 * may switch the language.
	 */
	private Locale getCurrentLocale() {
        Locale locale;
        try {
	        locale = ActivityManagerNative.getDefault().getConfiguration().locale;
	    } catch (Exception e) {
	    	locale = Locale.getDefault();
	    }

	    Log.i(LOG_TAG,"Current Locale: "+locale);

		// Once a SIM locale has been applied, or a shutdown is under way, detection is skipped.
		// Each later call then keeps the locale now in force rather than re-applying the SIM
		// locale.
		if(isSetupComplete.getBoolean("sim_locale_fetched", false)|| isSetupComplete.getBoolean("is_during_shutdown", false)){
			return locale;
		}

		Log.v(LOG_TAG,"sim_locale_fetched = false");

		mCheckBeforeSimLocale = locale;

		Locale simLocale = fetchUpdateSimLocale();
		Log.w(LOG_TAG,"simLocale = "+simLocale);
		mCheckAfterSimLocale = simLocale;

		simLocale = filterSimLocale(simLocale);

		Log.w(LOG_TAG,"simLocale 1 = "+simLocale);
		// A null or unsupported SIM locale, or a missing external setup wizard, returns the system
		// locale without setting sim_locale_fetched, so the next call repeats the detection.
		if(simLocale != null && chk_locale_supported(simLocale)){
			if(!isGoogleSetupWizardExist){
				return locale;
			}
			// Widens language-country to the supported tag with its script, for example zh_TW to
			// zh-Hant-TW. The result is then applied to this activity's resources and to the
			// system.
			simLocale = getMappingLocale(simLocale);
			Log.w(LOG_TAG,"simLocale 2 = "+simLocale);
			updateForLocale(simLocale);
			LocalePicker.updateLocale(simLocale);

			// Mirrors a manual pick: the picker button becomes the selected one and
			// language_picker_btn_selected is stored. onCreate reads that preference to restore
			// the selection after a restart.
			if(mLanguagePickerBtn!=null) {
				mLanguagePickerBtn.setSelected(true);
				isSetupComplete.edit().putBoolean("language_picker_btn_selected",true).apply();
				mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_color));
				mLanguageSuggestBtn.setSelected(false);
				mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_gray_color));

				// mPickerLocale was just set by updateForLocale. The suggest button and its
				// divider are hidden when the new locale is en_GB, the same locale the suggest
				// button would apply on this path.
				if(mIsInFront){
					mLanguagePickerBtn.setText(LocaleHelper.getDisplayName(mPickerLocale,true));
					isSetupComplete.edit().putString("language_picker_btn_str",(String)mLanguagePickerBtn.getText()).apply();
					Log.d(LOG_TAG,"mPickerLocale.equals(Locale.UK) = "+mPickerLocale.equals(Locale.UK));
					if(mLanguageSuggestBtn != null && mLanguagePickerDivider != null){
						if(mPickerLocale.equals(Locale.UK)){
							mLanguageSuggestBtn.setVisibility(View.GONE);
							mLanguagePickerDivider.setVisibility(View.GONE);
						}else{
							mLanguageSuggestBtn.setVisibility(View.VISIBLE);
							mLanguagePickerDivider.setVisibility(View.VISIBLE);
						}
					}
				}

			}

			Log.w(LOG_TAG,"update locale by MCC mechanism");

			SharedPreferences.Editor editor = isSetupComplete.edit();
			// Both branches set sim_locale_fetched. in_service_sim_locale_fetched is added only
			// when the first or second source in fetchUpdateSimLocale succeeded, which keeps a
			// later SIM READY from clearing the result.
			if(mInServiceSimLocaleFetched){
				editor.putBoolean("sim_locale_fetched", true);
				editor.putBoolean("in_service_sim_locale_fetched", true);
				editor.apply();
				Log.v(LOG_TAG,"sim_locale_fetched = true");
				Log.v(LOG_TAG,"in_service_sim_locale_fetched = true");
			}
			else{
				editor.putBoolean("sim_locale_fetched", true);
				editor.apply();
				Log.v(LOG_TAG,"sim_locale_fetched = true");
			}

			/* use language tag */
			Settings.System.putString(getContentResolver(), MCC_LOCALE_ID,simLocale.toLanguageTag());
			Log.i(LOG_TAG,"set MCC_LOCALE_ID : "+simLocale.toLanguageTag());
			return simLocale;
		}

		return locale;
	}

	/**
	 * Counts the hyphen-separated subtags of the BCP 47 form: "en-GB" gives 2, "zh-Hant-TW" gives
	 * 3. Null gives 0.
	 */
	private int getTokenNumOfLocale(Locale mLocale){
		Log.i(LOG_TAG,"### getTokenNumOfLocale ###");
		if(mLocale == null){
			return 0;
		}
		String localeStr = mLocale.toLanguageTag();
		Log.i(LOG_TAG,"localeStr : "+localeStr);
		String[] tokenArr = localeStr.split("\\-");
		Log.i(LOG_TAG,"tokenArr.length : "+tokenArr.length);
		return tokenArr.length;
	}

	/**
	 * Tags with three or more subtags, or a null supported list, return the input as it is.
	 * Otherwise the first supported tag with the same language and country is returned, keeping
	 * its script: zh_TW becomes zh-Hant-TW. With no match the input comes back.
	 */
	private Locale getMappingLocale(Locale mLocale){
		Log.w(LOG_TAG,"getMappingLocale()");
		final int MINIMUM_TOKEN_NUMBER = 3;
		if(getTokenNumOfLocale(mLocale) >= MINIMUM_TOKEN_NUMBER){
			return mLocale;
		}else if(mLocaleIdArray == null){
			Log.i(LOG_TAG,"mLocaleIdArray = null");
			return mLocale;
		}
		Locale returnLocale = mLocale;
		for(int i=0 ; i<mLocaleIdArray.length; i++){
			Locale anotherLocale = Locale.forLanguageTag(mLocaleIdArray[i]);
			String country = anotherLocale.getCountry();
			Locale replaceCountryLocale = new Locale(anotherLocale.getLanguage(),anotherLocale.getCountry(),"");
			if(replaceCountryLocale.equals(new Locale(mLocale.getLanguage(),mLocale.getCountry(),""))){
				returnLocale = anotherLocale;
				// Hong Kong uses the Traditional Chinese script
				if(country != null && country.equals("HK") && anotherLocale.getLanguage().equals("zh")) {
					// Whatever form the supported list holds for Chinese in HK, it is replaced by
					// the explicit tag zh-Hant-HK.
					returnLocale = new Locale.Builder()
									.setLanguage("zh")
									.setScript("Hant")
									.setRegion("HK")
									.build();
				}
				Log.d(LOG_TAG,"find system locale : "+returnLocale);
				break;
			}
		}
		return returnLocale;
	}

	/**
	 * Two-level picker click. A LocaleInfo with a parent is a country entry, so it is applied and
	 * both dialogs close. One without a parent is a language, and showPickerDialog opens its
	 * country list on top.
	 */
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks at a position beyond the adapter's count are ignored. The clicked list is read,
			// not mAdapter: back at the language level after Cancel, mAdapter holds the countries.
			if (parent.getCount() < position) {
				Log.d(LOG_TAG, "Adapter size error, ignore item click.");
				return;
			}
			final LocaleStore.LocaleInfo localeInfo = (LocaleStore.LocaleInfo) parent.getItemAtPosition(position);
			// LocalePicker.updateLocale changes the system setting. updateForLocale updates this
			// activity's resources and mPickerLocale, which the label below reads.
			if (localeInfo.getParent() != null) {

				LocalePicker.updateLocale(localeInfo.getLocale());
				updateForLocale(localeInfo.getLocale());

				if(mLanguagePickerBtn!=null) {
					mLanguagePickerBtn.setSelected(true);
					isSetupComplete.edit().putBoolean("language_picker_btn_selected",true).apply();
					mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_color));
					mLanguageSuggestBtn.setSelected(false);
					mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_gray_color));

					if(mLanguagePickerBtn!=null&&mIsInFront&&mLanguagePickerBtn.isSelected()){
						mLanguagePickerBtn.setText(LocaleHelper.getDisplayName(mPickerLocale,true));
						isSetupComplete.edit().putString("language_picker_btn_str",(String)mLanguagePickerBtn.getText()).apply();
					}
				}

				closePickerDialog(true);
			}else{
				showPickerDialog(localeInfo);
			}
		}
	};

    /**
     * Sets NumberPicker's private mSelectionDividerHeight field by reflection. Returns true only
     * when a field of that name exists and the write succeeded. On a platform whose NumberPicker
     * lacks the field, it returns false and changes nothing.
     */
    private boolean setNumberPickerDividerHeight(NumberPicker picker,int height){
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        boolean isSetDividerHeight = false;
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, height);
                    isSetDividerHeight = true;
                } catch (Exception e) {
                    Log.w(LOG_TAG,"setNumberPickerDividerHeight : "+e);
                }
                break;
            }
        }

        return isSetDividerHeight;
    }

    /**
     * Same reflective approach for the private mSelectionDivider field, replacing the divider with
     * a solid ColorDrawable of the given ARGB color. Returns false when the field is absent or the
     * write fails.
     */
    private boolean setNumberPickerDividerColor(NumberPicker picker,int color) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        boolean isSetDividerColor = false;
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                ColorDrawable colorDrawable = new ColorDrawable(color);
                try {
                    pf.set(picker, colorDrawable);
                    isSetDividerColor = true;
                } catch (Exception e) {
                    Log.w(LOG_TAG,"setNumberPickerDividerColor : "+e);
                }
                break;
            }
        }

        return isSetDividerColor;
    }

    /**
     * Shared by both picker dialogs; Back acts on the key-down event only. Returning false leaves
     * the event to the dialog. Being non-cancelable, the dialog does not dismiss itself, so this
     * listener decides what closes.
     */
    private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Back closes the open level of the picker, as Cancel does.
                if (mDialog != null) {
                    closePickerDialog(false);
                }
                if (mByPassDialog != null && mByPassDialog.isShowing()){
                    mByPassDialog.dismiss();
                }
            }
            return false;
        }
    };
    /**
     * The language LocaleInfo whose country list is showing, or null at the language level.
     * closePickerDialog reads it to decide whether to fall back to mLanguageDialog.
     */
    private LocaleStore.LocaleInfo mParent = null;
    /**
     * The language-level dialog, kept while a country level is on top so that Cancel can return to
     * it and a final pick can close it.
     */
    private AlertDialog mLanguageDialog = null;
    /**
     * Rolling record of the last 20 press times, in uptime milliseconds, for the bypass gesture in
     * showBypassDialogIfNeeded.
     */
    private long[] mHints = new long[20];
    /**
     * View ID of the language button last passed to showBypassDialogIfNeeded. It starts at 0, so
     * the first press always counts as a change of button.
     */
    private int mLastClickButton;

    /**
     * Closes the picker's open dialog. At the country level the language list under it shows
     * again, unless a locale was chosen (all), which closes the language list too.
     */
    private void closePickerDialog(boolean all) {
        // Requires mDialog to be non-null, and mLanguageDialog to be non-null when all is true.
        // Trace with a country level open and mParent set, then Cancel: the country dialog closes
        // and mDialog points again at the still-showing language dialog. With the language level
        // open, Cancel closes it and mDialog becomes null.
        mDialog.dismiss();
        if (all) mLanguageDialog.dismiss();
        mDialog = (mParent != null && !all) ? mLanguageDialog : null;
        mParent = null;
    }

    /**
     * Opens the language level when parent is null and that language's country level otherwise.
     * Locales already in the system list are passed to LocaleStore as tags to leave out.
     */
    private void showPickerDialog(LocaleStore.LocaleInfo parent) {

        boolean isCountryMode;
        if (parent != null)
            isCountryMode = true;
        else {
            isCountryMode = false;
        }
        mParent = parent;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.locale_picker_with_region_activity, null);
        ListView listView = null;

        HashSet<String> ignoreSet = new HashSet<String>();
        // toLanguageTags joins the current system locales with commas, for example "en-GB,fr-FR",
        // and splitting turns them back into single tags.
        String[] ignoreList = LocalePicker.getLocales().toLanguageTags().split(",");
        Collections.addAll(ignoreSet,ignoreList);
        Log.e(LOG_TAG, "showPicker, tags size:" + ignoreList.length + " ignore length:" + ignoreSet.size());
        Set localeSet = LocaleStore.getLevelLocales(this, ignoreSet, parent,false);

        // A country level holding exactly one locale is applied at once without showing a dialog,
        // the same way a country click is.
        if(localeSet.size()<=1 && localeSet.size()>0 && isCountryMode) {
            LocaleStore.LocaleInfo localeInfo = (LocaleStore.LocaleInfo) localeSet.iterator().next();
			LocalePicker.updateLocale(localeInfo.getLocale());
			updateForLocale(localeInfo.getLocale());

			if(mLanguagePickerBtn!=null) {
				mLanguagePickerBtn.setSelected(true);
				isSetupComplete.edit().putBoolean("language_picker_btn_selected",true).apply();
				mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_color));
				mLanguageSuggestBtn.setSelected(false);
				mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_gray_color));

				if(mLanguagePickerBtn!=null&&mIsInFront&&mLanguagePickerBtn.isSelected()){
					mLanguagePickerBtn.setText(LocaleHelper.getDisplayName(mPickerLocale,true));
					isSetupComplete.edit().putString("language_picker_btn_str",(String)mLanguagePickerBtn.getText()).apply();
				}
			}

			// The language-level dialog is closed once a locale has been applied.
			if(mDialog != null){
				closePickerDialog(true);
			}
            return;
        }

        Log.e(LOG_TAG,"showPicker, size:"+localeSet.size()+" countryMode:"+isCountryMode);
		Locale target;
        // The comparator orders entries relative to the parent's locale at country level and to
        // the default locale at language level.
        if(isCountryMode){
			target = parent.getLocale();
		}else{
			target = Locale.getDefault();
		}
		// mAdapter is replaced for each level, so once a country level opens it no longer backs
		// the language list underneath.
		mAdapter = new SuggestedLocaleAdapter(localeSet,isCountryMode);
		LocaleHelper.LocaleInfoComparator comp = new LocaleHelper.LocaleInfoComparator(target, isCountryMode);
		mAdapter.sort(comp);

        // Cancel goes back one level through closePickerDialog(false).
        Button leftButton = (Button) dialogView.findViewById(R.id.cancel_btn);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closePickerDialog(false);
			}
		});
		listView = (ListView) dialogView.findViewById(R.id.locale_picker_content_view);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(mItemListener);
		listView.setVisibility(View.VISIBLE);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.requestFocus();

        TextView titleView = (TextView)dialogView.findViewById(R.id.locale_picker_title);
        if (isCountryMode)
            titleView.setText(parent.getFullNameNative());
        else {
            titleView.setText(R.string.language_selection_title);
        }
        builder.setView(dialogView);
        mDialog = builder.create();
        // Only the language-level dialog is remembered, so closePickerDialog can return to it from
        // a country level.
        if (!isCountryMode) mLanguageDialog = mDialog;
        // Neither a touch outside nor the default back handling closes the dialog. Only Cancel, a
        // completed pick or mOnKeyListener closes it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setOnKeyListener(mOnKeyListener);
        mDialog.show();
    }

	/**
	 * Refreshes the texts and the language button for the new locale
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// getCurrentLocale is re-run here and may apply a SIM locale, which can cause another
		// configuration change. Once detection succeeds, its flag stops further re-application.
		// The label is written with commit, which is synchronous.
		super.onConfigurationChanged(newConfig);
		Log.d(LOG_TAG,"onConfigurationChanged locale: "+newConfig.locale);
		updateForLocale(newConfig.locale);

		mPickerLocale = getCurrentLocale();
		if(mLanguagePickerBtn!=null&&mIsInFront&&mLanguagePickerBtn.isSelected()&&isGoogleSetupWizardExist){
			mLanguagePickerBtn.setText(LocaleHelper.getDisplayName(mPickerLocale,true));

			isSetupComplete.edit().putString("language_picker_btn_str",(String)mLanguagePickerBtn.getText()).commit();
		}
	}

	/**
	 * Updates the base context's resource configuration, so the string lookups below return text
	 * in the new language at once, and records the locale in mPickerLocale. The text refresh is
	 * skipped while the screen is not in front; onResume performs the same refresh.
	 */
	private void updateForLocale(Locale locale) {
		Log.d(LOG_TAG, "updateForLocale(" + locale +")");
		Resources res = getBaseContext().getResources();
		Configuration newConfig = new Configuration(res.getConfiguration());
		newConfig.setLocale(locale);
		res.updateConfiguration(newConfig,null);
		mPickerLocale = locale;

		if(!mIsInFront)
			return;

		// On Android 7.1 and later the emergency text view is used, matching the views onCreate
		// looked up for that version. Older versions use the emergency button.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ){
			mEmergencyTextView.setText(R.string.emergency_dial_hmd_message);
		}else{
			mEmergencyButton.setText(R.string.emergency_dial_hmd_message);
		}
		mStartButton.setText(R.string.next_btn_lebel);
		mWelcome_text.setText(R.string.welcome_message);
		mWelcome_text.setSelected(true);
		mAccessibility_text.setText(R.string.welcome_vision_settings_button_label);

		// The base terms string has its literal brand text replaced by the watermark brand name
		// when isWatermark is set. On 7.1 and later that result is discarded for variant 5 or 4,
		// chosen by isGoogleSetupWizardExist, which gets the same replacement. [BRAND_NAME] is
		// filled last so every variant gets it. Links in the HTML are clickable through the
		// LinkMovementMethod set in onCreate.
		String mText = getString(R.string.welcome_hmd_term_of_use_2);
		if(getResources().getBoolean(R.bool.isWatermark)){
			mText = mText.replace("HMD", getString(R.string.brand_name_watermark));
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ) {
			mStartButton.setText(R.string.welcome_lets_go_button_label);
			if(isGoogleSetupWizardExist)    {
				mText = getString(R.string.welcome_hmd_term_of_use_5);
			} else{
				mText = getString(R.string.welcome_hmd_term_of_use_4);
			}
			if(getResources().getBoolean(R.bool.isWatermark)){
				mText = mText.replace("HMD", getString(R.string.brand_name_watermark));
			}
		}
		mText = mText.replace("[BRAND_NAME]", getString(R.string.brand_name));
		mTerm_of_service.setText(Html.fromHtml(mText));
	}

	private BroadcastReceiver mSimStateReceiver = null;
	private BroadcastReceiver mShutDownReceiver = null;
	
	private AlarmReceiver mAlarmReceiver = null;
	/**
	 * Subscription ID from the last service-state broadcast's "subscription" extra, default -1.
	 * fetchUpdateSimLocale uses it to ask for that subscription's network operator.
	 */
	private int mSubId = -1;

	/**
	 * SIM READY clears sim_locale_fetched, unless the in-service flag is already set, and re-runs
	 * getCurrentLocale. That way a SIM that becomes ready while this screen is open can still set
	 * the language. A service-state change stores the decoded state and re-runs detection through
	 * updateServiceState. Other actions do nothing.
	 */
	private final BroadcastReceiver simStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(LOG_TAG, "action: "+action);
			if (action.equals(ACTION_SIM_STATE_CHANGED)) {
				int simStat =  mTelephonyMgr.getSimState();
				if(simStat == TelephonyManager.SIM_STATE_READY){
					Log.i(LOG_TAG,"Sim State ready");

					if(!isSetupComplete.getBoolean("in_service_sim_locale_fetched", false)){
						SharedPreferences.Editor editor = isSetupComplete.edit();
						editor.putBoolean("sim_locale_fetched", false);
						editor.commit();
						Log.v(LOG_TAG,"change : sim_locale_fetched = false");
					}
					
					mPickerLocale = getCurrentLocale();
				}
			}else if(action.equals(ACTION_SERVICE_STATE_CHANGED)){
				Bundle extras = intent.getExtras();
				ServiceState state = ServiceState.newFromBundle(extras);
				Log.i(LOG_TAG,"serviceState = "+state);
				// may be -1 for a single SIM
				mSubId = intent.getIntExtra("subscription",-1);
				if(state!=null){
		    		mServiceState = state;
					updateServiceState();
		    	}
			}
	    }
	};

	
	/**
	 * The release methods check for null and clear the field, so a repeated call does nothing, and
	 * the create methods' null checks then allow registering again.
	 */
	private void releaseShutDownReceiver(){
		if(mShutDownReceiver!=null){
			Log.i(LOG_TAG, "unregisterShutDownReceiver: ");
			unregisterReceiver(mShutDownReceiver);
			mShutDownReceiver = null;
		}
	}
	
	private void releaseSimStateReceiver(){
		if(mSimStateReceiver!=null){
			Log.i(LOG_TAG, "releaseSimStateReceiver()");
			unregisterReceiver(mSimStateReceiver);
			mSimStateReceiver = null;
		}
	}
	
	private void releaseAlarmReceiver(){
		if (mAlarmReceiver != null) {
			Log.i(LOG_TAG, "releaseAlarmReceiver()");
			unregisterReceiver(mAlarmReceiver);
			mAlarmReceiver = null;
		}
	}

	/**
	 * Registers ShutDownReceiver for the system shutdown broadcast at most once until onDestroy
	 * releases it.
	 */
	private void createShutDownReceiver(){
		if(mShutDownReceiver==null){
			Log.i(LOG_TAG, "registerShutDownReceiver: ");
			IntentFilter filter = new IntentFilter(ACTION_SHUT_DOWN);
			mShutDownReceiver = new ShutDownReceiver();
			registerReceiver(mShutDownReceiver, filter);
		}
	}

	/**
	 * Registers the shared simStateReceiver for SIM-state and service-state changes. onCreate and
	 * onResume both call this; the null check keeps it to one registration. After Next releases
	 * it, returning to the screen registers it again.
	 */
	private void createSimStateReceiver(){
		if(mSimStateReceiver==null){
			Log.i(LOG_TAG, "createSimStateReceiver()");
			IntentFilter simFilter = new IntentFilter(ACTION_SIM_STATE_CHANGED);
			simFilter.addAction(ACTION_SERVICE_STATE_CHANGED);
			mSimStateReceiver = simStateReceiver;
			registerReceiver(mSimStateReceiver, simFilter);
		}
	}
	
	/**
	 * Returns early on debug builds, leaving mAlarmReceiver null. The alarm broadcast armed in
	 * onCreate is then not received by this activity, and releaseAlarmReceiver does nothing.
	 */
	private void createAlarmReceiver(){

		if(SetupWizardUtils.isDebugVersion(this))
			return;

		if (mAlarmReceiver == null) {
			Log.i(LOG_TAG, "createAlarmReceiver()");
			final IntentFilter alarmFilter = new IntentFilter();
			alarmFilter.addAction("com.melrolia.InfocusSetupWizard.SHUTDOWN");
			mAlarmReceiver = new AlarmReceiver();
			registerReceiver(mAlarmReceiver, alarmFilter);
		}
	}


	/**
	 * Handles returns from the next step, the language activity and the emergency dialer. Any
	 * other request code is logged with a new RuntimeException, which serves only to capture a
	 * stack trace.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LOG_TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
        switch(requestCode) {
        case NEXT_REQUEST_CODE:
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(LOG_TAG, "WelcomeSetupWizard NEXT_REQUEST_CODE, Activity.RESULT_CANCELED");
				BackAnimation();
            }
            break;
        case LANGUAGE_REQUEST_CODE:
            if (resultCode == Activity.RESULT_OK) {
				mLanguagePickerBtn.setSelected(true);
				isSetupComplete.edit().putBoolean("language_picker_btn_selected",true).apply();
				mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_color));
				mLanguageSuggestBtn.setSelected(false);
				mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_gray_color));

				if(mLanguagePickerBtn!=null&&mIsInFront&&mLanguagePickerBtn.isSelected()){
					mLanguagePickerBtn.setText(LocaleHelper.getDisplayName(mPickerLocale,true));
					isSetupComplete.edit().putString("language_picker_btn_str",(String)mLanguagePickerBtn.getText()).apply();
				}
            }
            break;
        // The emergency button works again once the dialer returns, whatever its result code.
        case LAUNCH_EMERGENCY_CALL:
            EmgCallButtonLock = false;
            Log.d(LOG_TAG,"LAUNCH_EMERGENCY_CALL");
            break;
        default:
            Log.e(LOG_TAG, "onActivityResult() is called with unsupported requestCode. requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data, new RuntimeException());
        }
	}

	@Override
	public void onClick(View view) {
        Log.d(LOG_TAG, "onClick()");
		switch (view.getId()) {
			case R.id.start_button:
				try {
					Log.i(LOG_TAG,"mOnCreateCurrentLocale = "+mOnCreateCurrentLocale);
					Log.i(LOG_TAG,"mCheckBeforeSimLocale = "+mCheckBeforeSimLocale);
					Log.i(LOG_TAG,"mCheckAfterSimLocale = "+mCheckAfterSimLocale);
					// The SIM receiver is dropped before leaving, so SIM or service changes no
					// longer re-run locale detection behind the next screens.
					releaseSimStateReceiver();
					// On the wizard-script path the next step starts after 0 ms. It waits 2000 ms
					// when the circular search box is supported but CIRCULAR_QSB is not yet
					// stored. The alarm cancel and the settings writes below run at once, before
					// that delayed step.
					if(isWizardScriptOverlay){
						isCircularQSBReady = isSetupComplete.getBoolean("CIRCULAR_QSB", false);
						int delay = 0;
						if(isSupportCircularQSB){
							if(!isCircularQSBReady){
								delay = 2000;
							}
						}
						Log.i(LOG_TAG,"delay next Animation for CircularQSB time ="+delay);
						new Handler().postDelayed(
								new Runnable(){
									@Override
									public void run(){
										// Debug builds: when the launch intent carries a
										// wizardBundle, its stack bytes are logged as an array
										// literal. Otherwise a bundle with
										// SetupWizardUtils.WIZARD_STACK_DATA, the raw custom
										// wizard script URI and action ID "welcome" is attached
										// before done() runs.
										if(SetupWizardUtils.isDebugVersion(WelcomeSetupWizard.this)){
											Intent mIntent = getIntent();
											Log.i(LOG_TAG, "intent:" + mIntent);
											Bundle wizardBundle = mIntent.getBundleExtra("wizardBundle");
											if(null!=wizardBundle)
											{
												Log.d(LOG_TAG, "b: " + wizardBundle);
												byte[] stack = wizardBundle.getByteArray("stack");
												if ((null != stack)) {
													int length = stack.length;
													Log.d(LOG_TAG, "var4 length:" + length);

													StringBuffer sb = new StringBuffer();
													sb.append("final static byte var4[] = { \n");
													// Formats the bytes as comma-separated decimals with
													// a line break after every 30th value and no comma
													// after the last. For example, 31 bytes give one
													// line of 30 and one line of 1.
													for (int i = 1; i <= length; i++) {
														sb.append(stack[i - 1] + "");
														if (i == length) {
															break;
														}
														sb.append(",");
														if (i % 30 == 0) {
															sb.append("\n");
														}
													}
													sb.append("\n }");
													Log.i(LOG_TAG, sb.toString());
												}
												else
												{
													Log.d(LOG_TAG, " var4 is null");
												}
											}
											else
											{
												Log.d(LOG_TAG, " b is null");
												Bundle bundle = new Bundle();
												bundle.putByteArray("stack",SetupWizardUtils.WIZARD_STACK_DATA);
												mIntent.putExtra("scriptUri", "android.resource://com.evenwell.SetupWizard/raw/custom_wizard_script");
												mIntent.putExtra("actionId", "welcome");
												mIntent.putExtra("wizardBundle", bundle);
											}
											done(mIntent, Activity.RESULT_OK);
											NextAnimation();
										} else{
											done(getIntent(), Activity.RESULT_OK);
											NextAnimation();
										}
									}
								}, delay);
					} else{
						// Without the wizard script, executeNextActivity moves on to
						// WelcomeScreenComponent at once.
						executeNextActivity(WelcomeScreenComponent);
					}
					// Cancels the alarm armed in onCreate. The press is then recorded in
					// isUserClick, which the alarm arming in onCreate checks, and in
					// USER_CLICK_NEXT.
					CommFunc.cancelAlarm(mContext, pi);
					isUserClick = true;
					Settings.System.putInt(getContentResolver(), USER_CLICK_NEXT, 1);
					Settings.System.putInt(getContentResolver(), KEY_SETUPWIZRD_USE_NETWORK, 1);
					enableCellularDataIfNeeded();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case R.id.text_accessibility_layout:
			case R.id.text_accessibility:
				Log.i(LOG_TAG,"text_accessibility onClick");
				launch_accessibility();
				break;
			case R.id.emergency_call_layout:
			case R.id.emergency_call:
			Log.i(LOG_TAG,"EmgCallButtonLock: "+EmgCallButtonLock);
			// The lock stops repeated taps from opening several dialers. It is released when
			// request 1001 returns, at once in resumeCall, or when no dialer could start.
			if(!EmgCallButtonLock){
				try {
					EmgCallButtonLock = true;
					takeEmergencyCallAction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// These checkpoints do not affect the behavior.
			Log.i(LOG_TAG,"mOnCreateCurrentLocale = "+mOnCreateCurrentLocale);
			Log.i(LOG_TAG,"mCheckBeforeSimLocale = "+mCheckBeforeSimLocale);
			Log.i(LOG_TAG,"mCheckAfterSimLocale = "+mCheckAfterSimLocale);

			break;
			case R.id.language_picker_btn:
			// Without the external setup wizard, this button applies the supported tag mapped from
			// Locale.CHINA (zh_CN) directly. With it, the button opens the language level of the
			// picker.
			if(!isGoogleSetupWizardExist){
				isSetupComplete.edit().putString("language_btn_selected",PICKER_BUTTON).commit();
				if( mLanguagePickerBtn!= null &&mLanguagePickerUpBtn!= null && mLanguageSuggestBtn != null){
					mLanguagePickerBtn.setSelected(true);
					mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.blue_button_color));
					mLanguagePickerUpBtn.setSelected(false);
					mLanguagePickerUpBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
					mLanguageSuggestBtn.setSelected(false);
					mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
				}
				setLanguageBtnTextStyle(PICKER_BUTTON);
				updateForLocale(getMappingLocale(Locale.CHINA));
				LocalePicker.updateLocale(getMappingLocale(Locale.CHINA));
				// Each language-button press also feeds the bypass gesture record.
				showBypassDialogIfNeeded(R.id.language_picker_btn);
				break;
			}
			showPickerDialog(null);
			showBypassDialogIfNeeded(R.id.language_picker_btn);
				break;
			// Handled like the picker button without the external wizard, but for Locale.TAIWAN
			// (zh_TW) mapped to its supported tag.
			case R.id.language_picker_up_btn:
				isSetupComplete.edit().putString("language_btn_selected",PICKER_UP_BUTTON).commit();
				if( mLanguagePickerBtn!= null &&mLanguagePickerUpBtn!= null && mLanguageSuggestBtn != null){
					mLanguagePickerBtn.setSelected(false);
					mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
					mLanguagePickerUpBtn.setSelected(true);
					mLanguagePickerUpBtn.setTextColor(mContext.getResources().getColor(R.color.blue_button_color));
					mLanguageSuggestBtn.setSelected(false);
					mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
				}

				setLanguageBtnTextStyle(PICKER_UP_BUTTON);
				updateForLocale(getMappingLocale(Locale.TAIWAN));
				LocalePicker.updateLocale(getMappingLocale(Locale.TAIWAN));
				showBypassDialogIfNeeded(R.id.language_picker_up_btn);
				break;
			// Suggest applies en-US when the external setup wizard is absent and en-GB when it is
			// present. Storing language_picker_btn_selected as false lets onCreate restore the
			// suggest button as selected after a restart.
			case R.id.language_suggest_btn:

				mLanguagePickerBtn.setSelected(false);
				isSetupComplete.edit().putBoolean("language_picker_btn_selected",false).commit();
				mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_gray_color));
				mLanguageSuggestBtn.setSelected(true);
				mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_color));

				if(!isGoogleSetupWizardExist){
					isSetupComplete.edit().putString("language_btn_selected",SUGGEST_BUTTON).commit();
					if( mLanguagePickerBtn!= null && mLanguagePickerUpBtn!= null && mLanguageSuggestBtn != null){
						mLanguagePickerUpBtn.setSelected(false);
						mLanguagePickerUpBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
						mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
						mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.blue_button_color));
					}

					setLanguageBtnTextStyle(SUGGEST_BUTTON);
					Locale currentLocale = new Locale("en", "US");
					updateForLocale(currentLocale);
					LocalePicker.updateLocale(currentLocale);
					showBypassDialogIfNeeded(R.id.language_suggest_btn);
					break;
				}

				Locale suggestLang = new Locale("en", "GB");
				updateForLocale(suggestLang);
				LocalePicker.updateLocale(suggestLang);
				showBypassDialogIfNeeded(R.id.language_suggest_btn);
				break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	 	// Both flags are read from resources before super.onCreate runs.
	 	isCDAValid = getResources().getBoolean(R.bool.isCDAValid);
		Log.i(LOG_TAG,"isCDAValid = "+isCDAValid);
		isSupportCircularQSB = getResources().getBoolean(R.bool.isSupportCircularQSB);
		Log.i(LOG_TAG,"isSupportCircularQSB = "+isSupportCircularQSB);
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "WelcomeSetupWizard onCreate!!");
		ContentResolver contentResolver = getContentResolver();
		mContext = this;
		// Device-protected storage keeps these preferences readable before the user unlocks the
		// device. Every later read and write of wizard state in this class goes through this
		// object.
		isSetupComplete = createDeviceProtectedStorageContext().getSharedPreferences("INFOCUS_SETUP_WIZARD", Context.MODE_PRIVATE);
		createShutDownReceiver();
		// EXECUTE_MODE 0 on an unprovisioned device sets the provisioned flag to 0 and moves to 1.
		// Mode 1 clears the flag again on each start, and mode 2 leaves it. Any other case,
		// including 0 on a provisioned device, stores 3. Example: mode 0 on a provisioned device
		// stores 3, and Finish_done runs below.
		int execute_mode = isSetupComplete.getInt("EXECUTE_MODE", 0);
		SharedPreferences.Editor editor = isSetupComplete.edit();
		// isExecuteComplete is reset on every creation.
		editor.putBoolean("isExecuteComplete", false);
		editor.commit();

		boolean mDeviceProvisioned = SetupWizardUtils.isDeviceProvisioned(this);
		Log.d(LOG_TAG, "mDeviceProvisioned:" + mDeviceProvisioned + " execute_mode:" + execute_mode);

		// Debug builds always run as a fresh, unprovisioned first start.
		if (SetupWizardUtils.isDebugVersion(this)) {
			mDeviceProvisioned = false;
			execute_mode = 0;
		}

		mSkuId = SystemProperties.get("ro.cda.skuid.id_final");
		if (execute_mode == 0 && mDeviceProvisioned == false) {
			SetupWizardUtils.setDeviceProvisioned(this,0);
			editor.putInt("EXECUTE_MODE", 1);
			editor.commit();
			Log.d(LOG_TAG, "isSetupComplete : 0 ,set DEVICE_PROVISIONED = 0  !!!");
		} else if (execute_mode == 1) {
			SetupWizardUtils.setDeviceProvisioned(this,0);
			Log.d(LOG_TAG, "isSetupComplete : 1 ,set DEVICE_PROVISIONED = 0  !!!");
		} else if (execute_mode == 2) {
			Log.d(LOG_TAG, "isSetupComplete : 2 , Don't care !!!");
		} else {
			editor.putInt("EXECUTE_MODE", 3);
			editor.commit();
			Log.d(LOG_TAG, "isSetupComplete : 0 ,set DEVICE_PROVISIONED = 1  !!!");
		}

		// always_finish_activities is read from Settings.Global on API 17 and later, and from
		// Settings.System before that. When it is set, it is switched off, so activities are not
		// destroyed as soon as they leave the screen.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isImmediatelyDestroy = (Settings.Global.getInt(contentResolver, "always_finish_activities", 0) != 0);
		} else {
			isImmediatelyDestroy = (Settings.System.getInt(contentResolver, "always_finish_activities", 0) != 0);
		}

		Log.d(LOG_TAG, "isImmediatelyDestroy:" + isImmediatelyDestroy);
		if (isImmediatelyDestroy) {
			try {
				ActivityManagerNative.getDefault().setAlwaysFinish(false);
			} catch (Exception e) {
				Log.d(LOG_TAG, "Exception");
			}
		}

		// A provisioned device skips the whole UI: no layout is set and Finish_done runs.
		if (mDeviceProvisioned) {
			Log.d(LOG_TAG, "mDeviceProvisioned : 1 , disable InfocusSetupWizard !!");
			Finish_done();
		} else {
			Log.d(LOG_TAG, "mDeviceProvisioned : 0 , continue executing InfocusSetupWizard !!");
			// On 7.1 and later, variant 2 with a light status bar is used when the external setup
			// wizard exists, else variant 3. Older versions use the base layout. The view lookups
			// below follow the same split.
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
				Log.d(LOG_TAG, "Android 7.1 Up");
				if(isGoogleSetupWizardExist){
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					setContentView(R.layout.welcom_setupwizard_nokia_2);
				} else{
					setContentView(R.layout.welcom_setupwizard_nokia_3);
				}
			}else{
				setContentView(R.layout.welcom_setupwizard_nokia);
			}
			// USER_CLICK_NEXT is written as 1 here, before the check below reads it. That check
			// therefore depends only on language_picker_btn_selected, and the -1 test further down does
			// not pass in this branch.
			Settings.System.putInt(getContentResolver(), USER_CLICK_NEXT, 1);
			isSetupComplete.edit().putBoolean("is_during_shutdown",false).commit();

			mWelcome_text = (TextView)findViewById(R.id.oobe_welcome);
			mWelcome_text.setSelected(true);
			Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
			Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
			mWelcome_text.setTypeface(robotoLight);

			mStartButton = (Button)findViewById(R.id.start_button);
			mStartButton.setTypeface(robotoRegular);
			mStartButton.setOnClickListener(this);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ){
				mEmergencyTextView = (TextView)findViewById(R.id.emergency_call_textview);
				mEmergencyTextView.setTypeface(robotoRegular);
				mEmergencyLayout = (LinearLayout)findViewById(R.id.emergency_call_layout);
				mEmergencyLayout.setOnClickListener(this);
			}else {
				mEmergencyButton = (Button) findViewById(R.id.emergency_call);
				mEmergencyButton.setTypeface(robotoRegular);
				mEmergencyButton.setOnClickListener(this);
			}

			// The picker button starts selected; the block below may move the selection to the
			// suggest button from saved state.
			mLanguagePickerBtn = (Button)findViewById(R.id.language_picker_btn);
			mLanguagePickerBtn.setTypeface(robotoRegular);
        	mLanguagePickerBtn.setOnClickListener(this);
			mLanguagePickerBtn.setSelected(true);
			mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_color));

			mLanguageSuggestBtn = (Button)findViewById(R.id.language_suggest_btn);
			mLanguageSuggestBtn.setTypeface(robotoRegular);
			mLanguageSuggestBtn.setOnClickListener(this);
			mLanguageSuggestBtn.setSelected(false);
			mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_gray_color));
			mLanguageSuggestBtn.setText(DEFAULT_LANGUAGE_STRING);

			// The third language button exists only in the layout without the external setup
			// wizard, and setLanguageBtnTextStyle and onResume need it there.
			if(!isGoogleSetupWizardExist){

				mLanguagePickerUpBtn = (Button)findViewById(R.id.language_picker_up_btn);
				mLanguagePickerUpBtn.setTypeface(robotoRegular);
				mLanguagePickerUpBtn.setOnClickListener(this);
				mLanguagePickerUpBtn.setSelected(false);
				mLanguagePickerUpBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
			}

			mLanguagePickerDivider = findViewById(R.id.language_picker_divider_view);

			// user has already selected the suggested language
			if(Settings.System.getInt(getContentResolver(), USER_CLICK_NEXT, -1) == 1 && !isSetupComplete.getBoolean("language_picker_btn_selected",true) ){
				mLanguagePickerBtn.setSelected(false);
				mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_gray_color));
				mLanguagePickerBtn.setText(isSetupComplete.getString("language_picker_btn_str","ENGLISH (UNITED STATES)"));
				mLanguageSuggestBtn.setSelected(true);
				mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.locale_picker_text_color));
			}

			// The terms view ID differs between the two variants; its HTML is refreshed on every
			// resume.
			if(isGoogleSetupWizardExist){
				mTerm_of_service = (TextView)findViewById(R.id.term_of_use);
			} else{
				mTerm_of_service = (TextView)findViewById(R.id.term_of_use_cn);
			}
			mTerm_of_service.setMovementMethod(LinkMovementMethod.getInstance());

			String mText = getString(R.string.welcome_hmd_term_of_use_2);
			if(getResources().getBoolean(R.bool.isWatermark))
				mText = mText.replace("HMD", getString(R.string.brand_name_watermark));
			mText = mText.replace("[BRAND_NAME]", getString(R.string.brand_name));
			mTerm_of_service.setText(Html.fromHtml(mText));
			mTerm_of_service.setOnClickListener(this);

			// Without CDA, the isTGStyleUI resource decides; with CDA, the "Brand" value does. For
			// the TG case both paths swap the title logo and hide the terms view, and
			// launchEmergencyDialer uses the same test.
			if(!isCDAValid){
				boolean isTGStyleUI = getResources().getBoolean(R.bool.isTGStyleUI);
				Log.i(LOG_TAG,"isTGStyleUI = "+isTGStyleUI);
				if(isTGStyleUI){
					ImageView img = (ImageView)findViewById(R.id.title_content);
					img.setImageResource(R.drawable.luna_logo);
					mTermofServiceview = (LinearLayout)findViewById(R.id.termofserviceview);
					mTermofServiceview.setVisibility(View.INVISIBLE);
				}
			}else{
				mBrand = CommFunc.getValueFromCDA(this, "Brand");
				Log.i(LOG_TAG,"Brand is: "+mBrand);
				if(mBrand!=null&&!mBrand.equals("")){
					if(mBrand.equals("TG")){
						ImageView img = (ImageView)findViewById(R.id.title_content);
						img.setImageResource(R.drawable.luna_logo);
						mTermofServiceview = (LinearLayout)findViewById(R.id.termofserviceview);
						mTermofServiceview.setVisibility(View.INVISIBLE);
					}
				}
			}


			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ){

				mAccessibility_text = (TextView )findViewById(R.id.text_accessibility);
				mAccessibility_text.setTypeface(robotoRegular);
				mAccessibilityLayout = (LinearLayout)findViewById(R.id.text_accessibility_layout);
				mAccessibilityLayout.setOnClickListener(this);
			}else{
				mAccessibility_text = (TextView )findViewById(R.id.text_accessibility);
				mAccessibility_text.setOnClickListener(this);
			}
			mAccessibility_drawable = (ImageView)findViewById(R.id.accessibility_drawable);

			// The accessibility entry is hidden when no activity answers the setup-wizard
			// accessibility settings action.
			boolean isAccessibilityExist = CommFunc.isIntentAvailable(this, "android.settings.ACCESSIBILITY_SETTINGS_FOR_SUW");
			Log.i(LOG_TAG, "isAccessibilityExist: "+isAccessibilityExist);
			if (!isAccessibilityExist){
				mAccessibility_text.setVisibility(View.GONE);
				mAccessibility_drawable.setVisibility(View.GONE);
			}


			if(Settings.System.getInt(getContentResolver(), USER_CLICK_NEXT, -1) == -1){
				Log.i(LOG_TAG,"set USER_CLICK_NEXT to 0");
				Settings.System.putInt(getContentResolver(), USER_CLICK_NEXT, 0);
			}

			mTelephonyMgr = (TelephonyManager)getSystemService("phone");
			// Must load before getCurrentLocale, whose support checks iterate this array.
			mLocaleIdArray = LocalePicker.getSupportedLocales(this);
			// On a fresh start this may apply a SIM-derived locale, which the picker label below
			// then shows.
			mPickerLocale = getCurrentLocale(); // fetch mccLocal
			mOnCreateCurrentLocale = mPickerLocale;

			if(mLanguagePickerBtn!=null && mLanguagePickerBtn.isSelected()){
				mLanguagePickerBtn.setText(LocaleHelper.getDisplayName(mPickerLocale,true));
				isSetupComplete.edit().putString("language_picker_btn_str",(String)mLanguagePickerBtn.getText()).apply();
			}

			createAlarmReceiver();
			// Unless Next has already been pressed, a broadcast alarm is armed using the action
			// registered in createAlarmReceiver. Request code PI_TYPE and FLAG_UPDATE_CURRENT reuse
			// the same PendingIntent each time. The Next and provisioning paths cancel it through
			// pi.
			if (!isUserClick) {
				Intent intent = new Intent("com.melrolia.InfocusSetupWizard.SHUTDOWN");
				pi = PendingIntent.getBroadcast(mContext,SetupWizardConst.PITYPE.PI_TYPE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				CommFunc.setAlarm(mContext,pi);
				Log.i(LOG_TAG,"set alarm start");
			}
			// The SIM receiver is registered after the first detection, so later SIM and service
			// events can redo it.
			createSimStateReceiver();

			CommFunc.setDefaultLauncher(WelcomeSetupWizard.this);

			// On the wizard-script path, the BootAnimationHandler component is disabled without
			// killing this app's process.
			if(isWizardScriptOverlay){
				ComponentName receiver = new ComponentName(WelcomeSetupWizard.this, BootAnimationHandler.class);
				PackageManager pm = WelcomeSetupWizard.this.getPackageManager();
				pm.setComponentEnabledSetting(receiver,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
			}

			// Six taps start QR provisioning. The countdown text comes from the external setup
			// wizard's plurals when that lookup succeeds.
			if(isQrProvisionSupported()) {//if support rear/front camera
				mConsecutiveTapsGestureDetector = new ConsecutiveTapsGestureDetector(
					mOnConsecutiveTapsListener, findViewById(android.R.id.content));
				Log.i(LOG_TAG, "mConsecutiveTapsGestureDetector = " + mConsecutiveTapsGestureDetector);

				mGoogleSuwResources = CommFunc.getGoogleSuwResources(this);
				if(mGoogleSuwResources != null){
					mQrProvisionToastResID = mGoogleSuwResources.getIdentifier(
						"qr_provision_toast", "plurals", "com.google.android.setupwizard");
					if(mQrProvisionToastResID == 0){
						Log.i(LOG_TAG,"mQrProvisionToastResID = 0, getIdentifier failed !");
					}
				}
			}

			// disable auto rotation while the wizard runs
			try {
				Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The search service is bound at most once per device state. CIRCULAR_QSB is set 2
			// seconds later and is not cleared here, so later creations skip the bind.
			if(isSupportCircularQSB&&isGoogleSetupWizardExist){
				isCircularQSBReady = isSetupComplete.getBoolean("CIRCULAR_QSB", false);
				if(!isCircularQSBReady){
					supportingSearchWidget();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isSetupComplete.edit().putBoolean("CIRCULAR_QSB", true).commit();
						}
					}, 2000);
				}
			}

			// Pre-initialises the face service on each creation when its package is installed.
			sendFacePlusIntentIfNeeded();
		}
	}

	private void sendFacePlusIntentIfNeeded() {
		if (CommFunc.isPackageExisted(this, FACE_PLUS_PACKAGENAME))
			sendFacePlusPreInitIntent();
	}

	/**
	 * Starts the service by explicit component; any failure is logged and swallowed.
	 */
	private void sendFacePlusPreInitIntent() {
		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(FACE_PLUS_PACKAGENAME,
					FACE_PLUS_SERVICENAME));
			intent.setAction(ACTION_PRE_INIT_FACE_PLUS);
			startService(intent);
			Log.e(LOG_TAG,"send intent to faceplus finish.");
		} catch (Exception e) {
			Log.e(LOG_TAG,"send intent to faceplus error.");
			e.printStackTrace();
		}
	}

	/**
	 * QR provisioning needs the wizard script overlay and at least one camera, back or front.
	 */
	private boolean isQrProvisionSupported(){
		final PackageManager packageManager = mContext.getPackageManager();
		boolean isBackFacingCameraSupported = packageManager.hasSystemFeature(
			PackageManager.FEATURE_CAMERA);
		boolean isFrontFacingCameraSupported = packageManager.hasSystemFeature(
			PackageManager.FEATURE_CAMERA_FRONT);
		Log.i(LOG_TAG,"isBackFacingCameraSupported = "+isBackFacingCameraSupported);
		Log.i(LOG_TAG,"isFrontFacingCameraSupported = "+isFrontFacingCameraSupported);
		Log.i(LOG_TAG,"isWizardScriptOverlay = "+isWizardScriptOverlay);
		boolean isQrProvisionSupported = isWizardScriptOverlay&&
			(isBackFacingCameraSupported||isFrontFacingCameraSupported);

		return isQrProvisionSupported;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	   super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Clears mIsInFront first, so the getCurrentLocale call below does not rewrite the picker
	 * label. The detected locale is pushed to the system so it stays in force while other screens
	 * are in front; errors are logged.
	 */
	@Override
	protected void onPause() {
        mIsInFront = false;
		Log.d(LOG_TAG,"onPause update using mPickerLocale");

		try {
			mPickerLocale = getCurrentLocale();
			if(mPickerLocale!=null)
				LocalePicker.updateLocale(mPickerLocale);
        } catch (Exception e) {
			Log.w(LOG_TAG, "updateLocale Exception : " + e);
			e.printStackTrace();
        }
		if(mQrProvisionToast != null)
			mQrProvisionToast.cancel();
		super.onPause();
	}

    /**
     * Adapter of the picker level opened last.
     */
    private SuggestedLocaleAdapter mAdapter = null;
	/**
	 * Rebuilds all language-dependent text each time the screen comes forward, because
	 * updateForLocale skipped views while it was hidden. A completed user provisioning state makes
	 * it continue at once through dpmUserComplete.
	 */
	@Override
	protected void onResume() {
        Log.d(LOG_TAG, "WelcomeSetupWizard onResume!!");
		Log.d(LOG_TAG,"isQrProvisionSupported() = "+isQrProvisionSupported());
		Log.d(LOG_TAG,"Build.VERSION.SDK_INT = "+Build.VERSION.SDK_INT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			Log.d(LOG_TAG,"Android 7.1 Up");
		}

		// Completed provisioning sends the flow forward with RESULT_DPM_USER_COMPLETE; the rest of
		// onResume still runs.
		DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		int state = dpm.getUserProvisioningState();
		if (state == DevicePolicyManager.STATE_USER_SETUP_COMPLETE) {
			dpmUserComplete();
		}

		mIsInFront = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ){
			mEmergencyTextView.setText(R.string.emergency_dial_hmd_message);
		} else{
			mEmergencyButton.setText(R.string.emergency_dial_hmd_message);
		}
        mStartButton.setText(R.string.next_btn_lebel);
        mWelcome_text.setText(R.string.welcome_message);
		mAccessibility_text.setText(R.string.welcome_vision_settings_button_label);

		String mText = getString(R.string.welcome_hmd_term_of_use_2);
		if(getResources().getBoolean(R.bool.isWatermark))
			mText = mText.replace("HMD", getString(R.string.brand_name_watermark));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ){
			mStartButton.setText(R.string.welcome_lets_go_button_label);
			if(isGoogleSetupWizardExist)    {
				mText = getString(R.string.welcome_hmd_term_of_use_5);
			} else    {
				mText = getString(R.string.welcome_hmd_term_of_use_4);
			}
			if(getResources().getBoolean(R.bool.isWatermark))
				mText = mText.replace("HMD", getString(R.string.brand_name_watermark));
		}
		mText = mText.replace("[BRAND_NAME]", getString(R.string.brand_name));
		mTerm_of_service.setText(Html.fromHtml(mText));
		// Re-detects and reapplies the locale so this screen and LocalePicker agree.
		mPickerLocale = getCurrentLocale(); // sync mPickerLocale and localePicker

		LocalePicker.updateLocale(mPickerLocale);

		// With the external setup wizard, the picker label follows mPickerLocale. The suggest
		// button and divider hide only when the picker is selected and the locale is en_GB;
		// otherwise both show.
		if(mLanguagePickerBtn!=null&&mIsInFront&&isGoogleSetupWizardExist){
			if(mLanguagePickerBtn.isSelected()){
				mLanguagePickerBtn.setText(LocaleHelper.getDisplayName(mPickerLocale,true));
				isSetupComplete.edit().putString("language_picker_btn_str",(String)mLanguagePickerBtn.getText()).commit();
			}

			Log.d(LOG_TAG,"Locale.UK = "+Locale.UK);
			Log.d(LOG_TAG,"mPickerLocale.equals(Locale.UK) = "+mPickerLocale.equals(Locale.UK));


			if(mLanguageSuggestBtn != null && mLanguagePickerDivider != null){
				if(mPickerLocale.equals(Locale.UK)&&mLanguagePickerBtn.isSelected()){
					mLanguageSuggestBtn.setVisibility(View.GONE);
					mLanguagePickerDivider.setVisibility(View.GONE);
				}else{
					mLanguageSuggestBtn.setVisibility(View.VISIBLE);
					mLanguagePickerDivider.setVisibility(View.VISIBLE);
				}
			}
		}

		// Without the external setup wizard, the labels are fixed. The stored choice in
		// language_btn_selected, default PICKER_BUTTON, is restored and reapplied to the system on
		// every resume. Only LocalePicker is called here, not updateForLocale.
		if(!isGoogleSetupWizardExist && mLanguageSuggestBtn != null
		   && mLanguagePickerUpBtn != null && mLanguagePickerBtn != null){
			mLanguagePickerUpBtn.setText(getString(R.string.zh_tw));
			mLanguagePickerBtn.setText(getString(R.string.zh_cn));
			mLanguageSuggestBtn.setAllCaps(false);
			mLanguageSuggestBtn.setText("English");

			// A stored value matching none of the three names falls to the default branch, which
			// behaves like PICKER_BUTTON.
			switch(isSetupComplete.getString("language_btn_selected",PICKER_BUTTON)){
			case PICKER_UP_BUTTON:
				mLanguagePickerUpBtn.setSelected(true);
				mLanguagePickerUpBtn.setTextColor(mContext.getResources().getColor(R.color.blue_button_color));
				mLanguagePickerBtn.setSelected(false);
				mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
				mLanguageSuggestBtn.setSelected(false);
				mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
				setLanguageBtnTextStyle(PICKER_UP_BUTTON);
				LocalePicker.updateLocale(getMappingLocale(Locale.TAIWAN));
				break;
			case PICKER_BUTTON:
				mLanguagePickerUpBtn.setSelected(false);
				mLanguagePickerUpBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
				mLanguagePickerBtn.setSelected(true);
				mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.blue_button_color));
				mLanguageSuggestBtn.setSelected(false);
				mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
				setLanguageBtnTextStyle(PICKER_BUTTON);
				LocalePicker.updateLocale(getMappingLocale(Locale.CHINA));
				break;
			case SUGGEST_BUTTON:
				mLanguagePickerUpBtn.setSelected(false);
				mLanguagePickerUpBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
				mLanguagePickerBtn.setSelected(false);
				mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
				mLanguageSuggestBtn.setSelected(true);
				mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.blue_button_color));
				setLanguageBtnTextStyle(SUGGEST_BUTTON);
				LocalePicker.updateLocale(Locale.US);
				break;
			default:
				mLanguagePickerUpBtn.setSelected(false);
				mLanguagePickerUpBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
				mLanguagePickerBtn.setSelected(true);
				mLanguagePickerBtn.setTextColor(mContext.getResources().getColor(R.color.blue_button_color));
				mLanguageSuggestBtn.setSelected(false);
				mLanguageSuggestBtn.setTextColor(mContext.getResources().getColor(R.color.text_gray_color_cn));
				setLanguageBtnTextStyle(PICKER_BUTTON);
				LocalePicker.updateLocale(getMappingLocale(Locale.CHINA));
				break;
			}


		}
		// reset for click count
		if(mConsecutiveTapsGestureDetector != null)
			mConsecutiveTapsGestureDetector.resetCounter();

		// Re-registers the SIM receiver if Next released it and the user came back.
		createSimStateReceiver();
		super.onResume();
	}

	/**
	 * super.onDestroy runs first. The three receivers are then unregistered, and the search
	 * service is unbound if it was bound.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG,"WelcomeSetupWizard onDestroy");
		releaseSimStateReceiver();
		releaseAlarmReceiver();
		releaseShutDownReceiver();
		if (mSsbServiceConnection != null) {
			unbindService(mSsbServiceConnection);
		}
	}

	/**
	 * When user_setup_complete is set and the build is not debug, the home screen starts in a
	 * cleared new task and this activity finishes.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG,"WelcomeSetupWizard onStart");
		boolean setupcomplete = Settings.Secure.getInt(getContentResolver(), "user_setup_complete", 0) != 0;
		Log.i(LOG_TAG, "completed = " + setupcomplete);
        if (SetupWizardUtils.isDebugVersion(this)) {
            setupcomplete = false;
        }
		if (setupcomplete) {
			try {
				startActivity(new Intent("android.intent.action.MAIN", null)
						.addCategory("android.intent.category.HOME")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
								| Intent.FLAG_ACTIVITY_CLEAR_TASK));
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG,"WelcomeSetupWizard onStop");
	}

	/**
	 * Applies the selected item's locale unless it equals mInitialLocale. Items must be
	 * LocalePicker.LocaleInfo, not the LocaleStore type used by the picker dialog.
	 */
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		Log.d(LOG_TAG, "onItemSelected");
		Log.d(LOG_TAG,"onItemSelected paramInt :"+position);
		Locale locale = ((LocalePicker.LocaleInfo) adapterView.getItemAtPosition(position)).getLocale();
		Log.d(LOG_TAG,"localLocale: "+locale);
		if(mInitialLocale != null) {
			Log.d(LOG_TAG,"mInitialLocale: "+mInitialLocale);
		}
		if( mInitialLocale == null || !mInitialLocale.equals(locale)) {
			Log.d(LOG_TAG, "onItemSelected updateLocale: "+locale);
			LocalePicker.updateLocale(locale);
		}
	}

	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	/**
	 * Builds the next-step intent from the incoming wizard intent and resultCode, then starts it
	 * for NEXT_REQUEST_CODE so a cancelled return replays BackAnimation. A failed start is only
	 * printed.
	 */
	public void done(Intent intent,int resultCode) {
	    intent = WizardManagerHelper.getNextIntent(intent, resultCode);
	    try {
			startActivityForResult(intent, NEXT_REQUEST_CODE);
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	}

	/**
	 * Window in milliseconds within which 20 presses of one language button must fall to open the
	 * bypass dialog.
	 */
	private final static long DOUBLE_CLICK_TIME_DELTA_BypassWelcome = 10000;
	/**
	 * Bypass dialog last built, or null; mOnKeyListener also dismisses it on back.
	 */
	private AlertDialog mByPassDialog = null;

	/**
	 * Back dismisses this dialog and consumes the key; Cancel only dismisses it.
	 */
	private void showBypassDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        // A non-cancelable dialog whose Skip button stores bypass_setupwizard=true and continues
        // with executeNextActivity(WelcomeScreenComponent).
        builder.setTitle(R.string.bypass_setup_tip_title);
        builder.setMessage(R.string.bypass_setup_tip_text);
        builder.setCancelable(false);
        mByPassDialog = builder.create(); 
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			private static final int CANCEL = DialogInterface.BUTTON_NEGATIVE; //-2
			private static final int SKIP = DialogInterface.BUTTON_POSITIVE;//-1

			@Override
			public void onClick(DialogInterface dialog,int which) {
				switch (which) {
				case CANCEL:
					mByPassDialog.dismiss();
					break;
				case SKIP:
					CommFunc.setValueToPreference(WelcomeSetupWizard.this, "bypass_setupwizard","true");
					executeNextActivity(WelcomeScreenComponent);
					break;
				default:
					Log.d(LOG_TAG, "clickOthers");
				}
			}
		};
        mByPassDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.wifi_skip_anyway), l);
        mByPassDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.wifi_cancel), l);
        mByPassDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (dialog != null && keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		mByPassDialog.show();
	}
	/**
	 * Returns at once when the external setup wizard package is installed. Pressing a different
	 * button restarts the record with only this press; pressing the same button shifts the record
	 * and appends the time. The dialog opens when the oldest of the last 20 stamps lies within 10
	 * seconds. For example, 20 taps on one button in 8 s open it, while 19 taps still leave a zero
	 * in the oldest slot.
	 */
	private void showBypassDialogIfNeeded(final int language_btn_ID) {
        if (CommFunc.isPackageExisted(this, "com.google.android.setupwizard")) {
            return;
        }
        if (this.mLastClickButton != language_btn_ID) {
			this.mLastClickButton = language_btn_ID;
			mHints = new long[20];
			System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
			mHints[(mHints.length - 1)] = SystemClock.uptimeMillis();
			return;
		}
		System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
		mHints[(mHints.length - 1)] = SystemClock.uptimeMillis();
		// After showing, the record is cleared, so another full run of presses is needed.
		if (SystemClock.uptimeMillis() - mHints[0] <= DOUBLE_CLICK_TIME_DELTA_BypassWelcome) {
			showBypassDialog();
			mHints = new long[20];
		}
    }

	/**
	 * While a call is off-hook, the in-call screen is brought up instead of a new dialer.
	 */
	private void takeEmergencyCallAction() {
		Log.i(LOG_TAG, "TelephonyManager CallState: " + TelephonyManager.getDefault().getCallState());

		if(TelephonyManager.getDefault().getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
			resumeCall();
		} else {
			launchEmergencyDialer();
		}
	}

	/**
	 * Releases the emergency lock at once, because no result comes back from the in-call screen.
	 */
	private void resumeCall(){
		EmgCallButtonLock = false;
		TelecomManager tm = getTelecommManager();
		tm.showInCallScreen(false);
	}

	private TelecomManager getTelecommManager() {
		return (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
	}

	/**
	 * The brand test mirrors onCreate: without CDA the isTGStyleUI resource, with CDA a Brand
	 * value of "TG". That brand gets the phone app's emergency call-list activity in a cleared new
	 * task; every other case gets the emergency dialer action. Each start uses
	 * LAUNCH_EMERGENCY_CALL, and each failure releases the lock.
	 */
	private void launchEmergencyDialer() {
		if (isCDAValid == false) {
			boolean isTGStyleUI = getResources().getBoolean(R.bool.isTGStyleUI);
			Log.i(LOG_TAG,"isTGStyleUI = "+isTGStyleUI);
			if(isTGStyleUI){
				try {
					Intent intent_emergencycallTG = new Intent();
					intent_emergencycallTG.setClassName("com.android.phone", "com.android.phone.SKTEmergencyCallList");
					intent_emergencycallTG.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivityForResult(intent_emergencycallTG, LAUNCH_EMERGENCY_CALL);
				} catch (Exception er) {
					// If the TG call-list activity cannot start, a toast is shown and the button
					// works again.
					EmgCallButtonLock = false;
					Log.e(LOG_TAG, "Activity not found!");
					Toast.makeText(this, "Cannot start emergency call",
							Toast.LENGTH_SHORT).show();
				}
			}else {
				Intent intent_emergencycall = new Intent("com.android.phone.EmergencyDialer.DIAL");
				try {
					startActivityForResult(intent_emergencycall, LAUNCH_EMERGENCY_CALL);
				} catch (Exception e) {
					EmgCallButtonLock = false;
					e.printStackTrace();
				}
			}
		} else{
			if (mBrand != null && !mBrand.equals("")) {
				if (mBrand.equals("TG")) {
					try {
						Intent intent_emergencycallTG = new Intent();
						intent_emergencycallTG.setClassName("com.android.phone", "com.android.phone.SKTEmergencyCallList");
						intent_emergencycallTG.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivityForResult(intent_emergencycallTG, LAUNCH_EMERGENCY_CALL);
					} catch (Exception er) {
						EmgCallButtonLock = false;
						Log.e(LOG_TAG, "Activity not found!");
						Toast.makeText(this, "Cannot start emergency call",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent_emergencycall = new Intent("com.android.phone.EmergencyDialer.DIAL");
					try {
						startActivityForResult(intent_emergencycall, LAUNCH_EMERGENCY_CALL);
					} catch (Exception e) {
						EmgCallButtonLock = false;
						e.printStackTrace();
					}
				}
			} else {
				Intent intent_emergencycall = new Intent("com.android.phone.EmergencyDialer.DIAL");
				try {
					startActivityForResult(intent_emergencycall, LAUNCH_EMERGENCY_CALL);
				} catch (Exception e) {
					EmgCallButtonLock = false;
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the setup-wizard accessibility settings for result; a failure is only printed.
	 */
	private void launch_accessibility(){
		Intent intent  = new Intent();
		intent.setAction("android.settings.ACCESSIBILITY_SETTINGS_FOR_SUW");
		try {
			startActivityForResult(intent, LAUNCH_ACCISSIBILITY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same bookkeeping as Next after continuing with RESULT_DPM_USER_COMPLETE, but
	 * without the forward animation.
	 */
	private void dpmUserComplete() {
		Log.i(LOG_TAG, "dpmUserComplete()");
		try {
			done(getIntent(), RESULT_DPM_USER_COMPLETE);
			CommFunc.cancelAlarm(mContext, pi);
			isUserClick = true;
			Settings.System.putInt(getContentResolver(), USER_CLICK_NEXT, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Continues with RESULT_QR_PROVISION and plays the forward animation, then cancels the alarm
	 * and records the click as Next does.
	 */
	private void startQrProvisionFlow(){
		Log.i(LOG_TAG, "startQrProvisionFlow()");
		try {
			done(getIntent(), RESULT_QR_PROVISION);
			NextAnimation();
			CommFunc.cancelAlarm(mContext, pi);
			isUserClick = true;
			Settings.System.putInt(getContentResolver(), USER_CLICK_NEXT, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns on the device_provisioning_mobile_data global setting only when the external setup
	 * wizard is absent; errors are logged.
	 */
	private void enableCellularDataIfNeeded(){
		try {
			if (!isGoogleSetupWizardExist) {
				Settings.Global.putInt(getContentResolver(), "device_provisioning_mobile_data", 1);
				Log.e(LOG_TAG,"cellularData enabled by SetupWizard. ");
			}
		} catch (Exception e) {
			Log.e(LOG_TAG,"enableCellularDataIfNeeded error");
			e.printStackTrace();
		}
	}

	/**
	 * Context of the phone package, created with its code and with security checks ignored. It is
	 * null when it cannot be created, in which case fetchUpdateSimLocale falls back to this
	 * activity.
	 */
	private Context getPhoneContext(){
		Context phoneContext = null;
		try {
			phoneContext = createPackageContext("com.android.phone",
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.w(LOG_TAG,"phoneContext = "+phoneContext);
		return phoneContext;
	}

	/**
	 * Tries three sources in order and stops at the first non-null locale. They are the SIM locale
	 * from TelephonyManager, a locale from the first active subscription's MCC, and one from the
	 * MCC in the network operator code. Each result passes through filterSpanishLocal, and only
	 * the first two set mInServiceSimLocaleFetched. Returns null when none yields a locale.
	 */
	private Locale fetchUpdateSimLocale(){
		TelephonyManager _telephonyMgr = (TelephonyManager)mContext.getSystemService("phone");
		Locale defaultSimLocale = _telephonyMgr.getSimLocale();
		String localeString = defaultSimLocale == null ? null : defaultSimLocale.toLanguageTag();
		Log.w(LOG_TAG,"localeString= "+localeString);
		Locale simLocale = null;
		if(localeString != null){
			int mcc = 0;
			SubscriptionManager mSubscriptionManager = SubscriptionManager.from(mContext);
			// The MCC for the es-MX override comes from the default subscription. With no active
			// subscription it stays 0, which matches nothing in the list.
			int subId = SubscriptionManager.getDefaultSubscriptionId();

			SubscriptionInfo activeSub = mSubscriptionManager.getActiveSubscriptionInfo(subId);
			Log.w(LOG_TAG,"activeSub = "+activeSub);
			if(activeSub!=null){
				mcc = activeSub.getMcc();
			}
			simLocale = Locale.forLanguageTag(localeString);
			simLocale = filterSpanishLocal(simLocale,mcc);
			Log.w(LOG_TAG,"1. locale = "+simLocale);

			if( simLocale != null ){
				mInServiceSimLocaleFetched = true;
			}
		}
		// the MCC table is read with the phone package context when available
		Context phoneContext = getPhoneContext();
		if(phoneContext == null){
			phoneContext = mContext;
		}

		if(simLocale == null){
			SubscriptionManager mSubscriptionManager = SubscriptionManager.from(mContext);
			List<SubscriptionInfo> subList = mSubscriptionManager.getActiveSubscriptionInfoList();

			if(subList!=null&&!subList.isEmpty()){
				int mcc = subList.get(0).getMcc();
				Log.w(LOG_TAG,"mcc = "+mcc);
				simLocale = LocaleUtils.getLocaleFromMcc(phoneContext,mcc,null);
				simLocale = filterSpanishLocal(simLocale,mcc);
				Log.w(LOG_TAG,"2. locale = "+simLocale);
				if( simLocale != null ){
					mInServiceSimLocaleFetched = true;
				}
			}
		}

		if(simLocale == null){

			// Falls back to the operator of mSubId when the default operator string is null or
			// empty.
			String networkOperator = _telephonyMgr.getNetworkOperator();
			Log.i(LOG_TAG,"networkOperator = "+networkOperator);
			if ((networkOperator == null) ||
				(networkOperator.equals("")))
			{
				Log.i(LOG_TAG,"mSubId = "+mSubId);
				if(mSubId != -1){

					networkOperator = _telephonyMgr.getNetworkOperator(mSubId);
					Log.i(LOG_TAG,"networkOperator 2 = "+networkOperator);
				}
			}

			if (networkOperator != null && networkOperator.length() != 0) {
				// The MCC is the first three digits of the operator code: "310260" gives 310. A
				// shorter or non-numeric string makes substring or parseInt throw, and the
				// exception reaches the caller.
				int mcc = Integer.parseInt(networkOperator.substring(0, 3));
				Log.i(LOG_TAG,"mcc = "+mcc);

				simLocale = LocaleUtils.getLocaleFromMcc(phoneContext,mcc,null);
				simLocale = filterSpanishLocal(simLocale,mcc);
				Log.w(LOG_TAG,"3. locale = "+simLocale);
			}
		}

		return simLocale;
	}

	/**
	 * Logs the state and then, for every state including unlisted ones, re-runs getCurrentLocale,
	 * so a network change can still set the language.
	 */
	private void updateServiceState(){
		if(mServiceState!=null){
			switch(mServiceState.getState()){
				case ServiceState.STATE_POWER_OFF:
					Log.i(LOG_TAG, "updateServiceState : power off");
					break;
				case ServiceState.STATE_EMERGENCY_ONLY:
					Log.i(LOG_TAG, "updateServiceState : emergency only");
					break;
				case ServiceState.STATE_IN_SERVICE:
					Log.i(LOG_TAG, "updateServiceState : in service");
					break;
				case ServiceState.STATE_OUT_OF_SERVICE:
					Log.i(LOG_TAG, "updateServiceState : out of service");
					break;
			}

			mPickerLocale = getCurrentLocale();
		}
	}



	/**
	 * Every touch reaches the detector after the normal dispatch; when no view handled the event,
	 * the count is reset first. The dispatch result is returned unchanged.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isProcessed = super.dispatchTouchEvent(ev);
		Log.i(LOG_TAG,"dispatchTouchEvent : bool = "+isProcessed);
		if(mConsecutiveTapsGestureDetector != null){
			if(!isProcessed)
				mConsecutiveTapsGestureDetector.resetCounter();
			mConsecutiveTapsGestureDetector.onTouchEvent(ev);
		}
        return isProcessed;
    }

	/**
	 * Ignores taps while the screen is not in front or a picker dialog is open. Six or more taps
	 * start QR provisioning. Three to five show how many remain, 6 minus the count, so 4 taps show
	 * 2. The text uses the external plurals with that number as quantity and argument, or else the
	 * bare number. Any earlier toast is cancelled first.
	 */
	private final ConsecutiveTapsGestureDetector.OnConsecutiveTapsListener mOnConsecutiveTapsListener = new ConsecutiveTapsGestureDetector.OnConsecutiveTapsListener() {
		@Override
		public void onConsecutiveTaps(int tapCount) {
			Log.i(LOG_TAG,"onConsecutiveTaps paramAnonymousInt = "+tapCount);
			if(!mIsInFront || mDialog!=null){
				return;
			}

			if(tapCount >= 6){
				startQrProvisionFlow();
			}else if(tapCount >= 3){
				int countDowm = 6- tapCount;
				if(mGoogleSuwResources != null && mQrProvisionToastResID != 0){
					String toastStr = mGoogleSuwResources.getQuantityString(
							mQrProvisionToastResID, countDowm, countDowm);
					Log.i(LOG_TAG,"QrProvisionToast String = "+toastStr);
					if(toastStr!=null){
						if(mQrProvisionToast != null){
							mQrProvisionToast.cancel();
						}
						mQrProvisionToast = Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT);
						mQrProvisionToast.show();
					}
				}else{
					if(mQrProvisionToast != null){
						mQrProvisionToast.cancel();
					}
					mQrProvisionToast = Toast.makeText(mContext, String.valueOf(countDowm), Toast.LENGTH_SHORT);
					mQrProvisionToast.show();
				}
			}
		}
	};

	/**
	 * Static nested class, so it holds no reference to the activity. On connection it sends one
	 * REQUEST_UPDATE_CONFIG message through a Messenger on the returned binder, and a send failure
	 * is printed. Disconnection does nothing.
	 */
	private static class SsbServiceConnection implements ServiceConnection{
		public void onServiceConnected(final ComponentName className, final IBinder service) {
			Log.i(LOG_TAG,"onServiceConnected");
			Messenger ssbServiceMessenger = new Messenger(service);
			try{
				ssbServiceMessenger.send(Message.obtain(null,REQUEST_UPDATE_CONFIG));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	}

}
