/*
 * Base class for the pages of a device setup wizard. It locks down the system UI while the device
 * is not yet provisioned, checks which optional account, cloud and launcher packages are
 * installed, and routes the user between pages. A page calls executeNextActivity or
 * executeBackActivity with its own component code. A fall-through switch then walks the page order
 * from that point, checking each neighbouring page's conditions until one is launched through
 * launchHandler, and then finishes the current page. The detection results sit in static fields
 * filled during onCreate, so every page in the process reads the same flags. Finish_done ends the
 * wizard: it disables the wizard components, marks setup complete, restores the status bar and, in
 * release builds, may kill the process.
 */
package com.melrolia.setupwizard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.KeyguardManager;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.evenwell.SetupWizard.R;
import com.melrolia.setupwizard.simsetting.DualSIMCallSettings;
import com.melrolia.setupwizard.simsetting.DualSIMDataSettings;
import com.melrolia.setupwizard.wifisetting.AllWifiActivity;
import com.melrolia.setupwizard.wifisetting.Wifiactivity;

import java.util.List;
import java.util.Locale;

public class BaseActivity extends Activity {

	public static final String LOG_TAG = "SetupWizard";
	public static final boolean isDebug = true;
	
	/**
	 * Values for the inOut argument of launchHandler, which picks the slide-forward or slide-back
	 * transition from them. Any other value still starts the page, but it applies no transition
	 * override and logs an error. ANIMATION_NEXT shares the value 1 with chooseFeelUX, so the two
	 * groups must never be mixed in one switch.
	 */
	public final int ANIMATION_NEXT = 1;
	public final int ANIMATION_BACK = 2;

    /**
     * Both flags are set in onCreate. isWizardScriptOverlay becomes true only when the other setup
     * wizard package exists and the SDK is N or later. While it is true,
     * checkAdditionalAccuontIsExisted leaves that wizard's activity enabled, and the fallback
     * finish at the end of Finish_done is skipped. Because the flags are static, onCreate never
     * resets them to false.
     */
    public static boolean isGoogleSetupWizardExist = false;
    public static boolean isWizardScriptOverlay = false;
	
    public static boolean isUserClick = false;
    /**
     * Stays empty until checkAdditionalAccuontIsExisted reads the Brand value, which it does only
     * while isCDAValid is true. The routing tests require mBrand to be non-null and non-empty
     * before comparing it with "TG", so an empty brand makes both the "TG" and the non-"TG"
     * branches fail, and no brand-gated page launches.
     */
    public static String mBrand="";
	//LauncherSwitch page
	protected final int chooseFeelUX = 1;				//for setting FeelUX as default launcher
	/**
	 * Modes accepted by enableChoosedLauncher. chooseLauncher2 and chooseSharpLauncher register
	 * the same foxlauncher component, chooseTelecomLauncher (9001) registers the seniorlauncher
	 * activity, and any other mode logs an error and returns false without registering anything.
	 */
	protected final int chooseLauncher2 = 2;			//for setting Launcher2 as default launcher
    protected final int chooseSharpLauncher = 3;
    protected final int    AddSugarSyncAccount = 4;
    protected final int		AddBaiduServiceAccount = 5;
    protected final int chooseTelecomLauncher = 9001;							//for setting the telecom launcher as default launcher
    
    protected final int    UploadAgentDone = 6;
	protected final int LAUNCH_EMERGENCY_CALL = 1001;
	protected final int DateTimeSetup = 1002;
	protected final int LockScreenComponent = 10021;
	protected final int LockScreenRequest = 10022;
	protected final int NoSimCardDetected = 1003;
    protected final int    AddInfocusServiceAccount = 0;
    protected final int    AddGoogleServiceAccount = 1004;
    protected final int    AddDropBoxServiceAccount = 1012;
    
    // status bar disable flags used while the device is not provisioned
    protected final int mMask_disable_all_but_back = 61145088;
    /**
     * Zero clears every status bar disable flag. Finish_done restores the bar with
     * StatusBarManager.DISABLE_NONE, which has the same effect as this value.
     */
    protected final int mMask_enable = 0;
    /**
     * Immersive-sticky flags that hide the navigation bar. initSystemUiProperty ORs them into the
     * decor view's visibility both at once and before every draw, so the bar goes hidden again
     * whenever something clears these bits.
     */
    public static final int hide_mask =
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * Detection flags written by checkAdditionalAccuontIsExisted during onCreate and read by the
     * two routing switches. They are static, so a value outlives the activity that wrote it. A
     * flag that a particular run does not probe keeps its earlier value, which starts as false.
     */
    protected static boolean isInfocusCloudExist = false; 
    protected static boolean isAccountProxyServiceExist = false;
    protected static boolean isAmazonAccountExist = false;
    protected static boolean isDropBoxExist = false;
    protected static boolean isDropBoxFIHExist = false;
    protected static boolean isUploadAgentNeed = false;
    protected static boolean isLauncherSwitchNeed = false;
    protected static boolean isGMSExist = false; 
    protected static boolean isBaiduExist = false;
    protected boolean isFIHAccountExist = false;
	protected static boolean isLocationInfoSettingNeed = false;
	protected static int mLauncherChoosed = 0;
	/**
	 * Request code for the startActivityForResult call in done().
	 */
	private static final int NEXT_REQUEST_CODE = 1;
    protected static final int PhoneCloneRequest = 10034;
    protected static final int FacePlusRequest = 10032;

	
    /**
     * Regular font loaded by initSystemUiProperty, first from CommFunc.FontCache and, when that
     * returns null, straight from the app assets.
     */
    protected Typeface mTypeface;
    protected View mDecorView;
	/**
	 * Account types passed to isAccountCreated. The FIH dropbox type and the Baidu type are
	 * answered from a preference flag instead of from AccountManager. The Infocus type and the
	 * three proxy types are always checked together before the Infocus account page is offered.
	 */
	protected final String ACCOUNTPROXY_ACCOUNT_TYPE = "com.melrolia.account2";
	protected final String ACCOUNTPROXY_SHARP_ACCOUNT_TYPE = "com.sharp.account";
	protected final String ACCOUNTPROXY_NOKIA_ACCOUNT_TYPE = "com.nokia.account";
	protected final String INFOCUS_ACCOUNT_TYPE = "com.melrolia.account";
	protected final String GOOGLE_ACCOUNT_TYPE = "com.google";
	protected final String DROPBOX_ACCOUNT_TYPE = "com.dropbox.android.account";
	protected final String SUGARSYNC_ACCOUNT_TYPE = "com.melrolia.cloud.sugarsync";
	protected final String BAIDU_ACCOUNT_TYPE = "com.melrolia.cloudagent2.node.baidu";
	protected final String FIH_DROPBOX_ACCOUNT_TYPE = "com.melrolia.cloudagent2.node.dropbox";
    public static final int GOOGLE_SETUP_WIZARD = 1026;
    public static final int LAUNCH_ACCISSIBILITY = 1025;
    // set preference 
    protected final static String IS_EXECUTE_COMPLETE = "isExecuteComplete";
	/**
	 * Preference key read by executeNextToLockScreenHandler. Only the exact string "true" counts
	 * as a completed lock setup, and any other or missing value lets the lock screen page appear
	 * again on fingerprint devices.
	 */
	protected final static String KEY_LOCK_SET_COMPLETELY = "lock_set_completely";
    protected static SharedPreferences isGoogleHandlerComplete;
    /**
     * Device-protected preferences named INFOCUS_SETUP_WIZARD, opened in onCreate and opened again
     * in Finish_done. Device-protected storage stays readable before the user unlocks the device.
     * isAccountCreated reads FIH_ACCOUNT_EXIST from this object, so onCreate must have run before
     * that call.
     */
    protected static SharedPreferences isSetupComplete;
    /**
     * Fetched once by initSystemUiProperty and then shared by every page. Finish_done calls
     * disable on it without fetching it, so it relies on initSystemUiProperty having already run
     * in this process.
     */
    protected static StatusBarManager mStatusBarManager ;   //for disable status bar 
    /**
     * Starts as true. While it is true, page choices come from CDA values (Carrier and Brand).
     * While it is false, they come from the R.bool resource switches such as isLaunchDateTimePage
     * and isLaunchCloudPage.
     */
    protected static boolean isCDAValid = true;
    
    //component list
	protected final int WelcomeScreenComponent = 1008;
	/**
	 * Codes each page passes as currentActivity to executeNextActivity or executeBackActivity. The
	 * page order comes from the case order in those switches, not from these numbers.
	 */
	protected final int WifiPickerComponent = 1019;
	protected final int DeviceCheckingComponent = 1013;
	protected final int DataUsageComponent = 1009;
	protected final int GoogleAccountComponent = 1005;
	protected final int LocationInfoSettingsComponent = 1014;
	protected final int InfocusAccountComponent = 1006;
	protected final int AccountProxyServiceComponent = 1033;
	protected final int AmazonAccountComponent = 1034;
	protected final int DropBoxAccountComponent = 1007;
	protected final int UploadAgentComponent = 1018;
	protected final int LauncherSwitchComponent = 1010;
	protected final int NavigationChooseComponet = 1021;
	protected final int SetupCompleteComponet = 1023;
	protected final int PhoneModeSelectComponent = 1024;
	protected final int EndUserLegalAgreement = 1027;
	protected final int TStoreComponent = 1028;
	protected final int AntiVirusComponent = 1029;
	protected final int AddDropBoxAccount = 1011;
    protected final int SuggestAppComponent = 1035;
    protected static final int PhoneCloneComponent = 10033;
    protected static final int FacePlusComponent = 10031;
    protected static final int DualSIMDataComponent = 10035;
    protected static final int DualSIMCallComponent = 10036;
    protected static final int AllWifiPickerComponent = 10037;

	/**
	 * LOGOPAGEFINISH shares the value 1021 with NavigationChooseComponet, so these two codes must
	 * never be handled as cases of the same switch.
	 */
	protected static final int WELCOMEPAGEFINISH = 1022;
	protected static final int LOGOPAGEFINISH = 1021;

	/**
	 * message
	 */
	protected final int SkipButtonPressed = 0x12d;
	/**
	 * Message codes in the 0x12d to 0x134 range (301 to 308). They do not overlap any of the
	 * decimal page or request codes declared in this class.
	 */
	protected final int BackButtonPressed = 0x132;
	protected final int SkipButtonPressed_SKT = 0x134;
	
	protected final int AddAccountPressed = 0x12e;
	protected final int CreateAccountBtnPressed = 0x12f;
	protected final int SignInBtnPressed = 0x130;
	protected final int SignUpBtnPressed = 0x133;
	
	protected final int CloudStorageComponet = 1017;
	
	protected final int UseInfocusAccountButtonPressed = 0x131;
	protected final int ForceConnectNetwork = 1020;
	
	protected final int DiagnosticSettingsComponent = 1015;

	protected final int SelectRestoreAction = 1016;
	
	protected static Boolean isImmediatelyDestroy = false;
	
	/**
	 * SystemClock.uptimeMillis() at the latest onResume. That clock does not advance during deep
	 * sleep, so differences taken from it count only the time the device was awake.
	 */
	protected long resumeTime = 0; 
    protected final String INFOCUS_PACKAGE_NAME="com.melrolia.setupwizard";

	/**
	 * The order of steps matters. isWizardScriptOverlay must be settled before
	 * checkAdditionalAccuontIsExisted reads it to decide whether to disable the other wizard's
	 * activity. isSetupComplete must be opened before any isAccountCreated call for the FIH
	 * account types, because those calls read it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "BaseActivity onCreate");
		isGoogleSetupWizardExist = CommFunc.isPackageExisted(this, "com.google.android.setupwizard");
		Log.d(LOG_TAG, "isGoogleSetupWizardExist : " + isGoogleSetupWizardExist);
		if (isGoogleSetupWizardExist && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Log.d(LOG_TAG, "VERSION >= Android N");
			isWizardScriptOverlay = true;
		}
		isSetupComplete = createDeviceProtectedStorageContext().getSharedPreferences("INFOCUS_SETUP_WIZARD", Context.MODE_PRIVATE);
		initSystemUiProperty();
		checkAdditionalAccuontIsExisted();
	}

	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "BaseActivity onResume");
		super.onResume();
        // Recorded after super.onResume(), so the value marks the point at which the page became
        // active.
        resumeTime=SystemClock.uptimeMillis();
	}

	@Override
	protected void onDestroy() {
		Log.d(LOG_TAG,this.getClass().toString() + " onDestroy!!");
		super.onDestroy();
	}

	/**
	 * Swallows the back key on every page except SimCheckActivity, so going back happens only when
	 * a page calls executeBackActivity itself. Every other key is passed to the default handling,
	 * and so is the back key on SimCheckActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || this instanceof SimCheckActivity) {
			return super.onKeyDown(keyCode, event);
		}
		Log.d(LOG_TAG, "Back key pressed but do nothing!!");
		return true;
	}

	/**
	 * Hands control back to the setup wizard manager. WizardManagerHelper builds the next intent
	 * from the intent this page was launched with plus resultCode, and that intent is started with
	 * NEXT_REQUEST_CODE. If the launch fails, the exception is only printed and the current page
	 * stays open.
	 */
	public void done(Intent intent, int resultCode) {
		Intent nextIntent = WizardManagerHelper.getNextIntent(intent, resultCode);
		try{
			startActivityForResult(nextIntent, NEXT_REQUEST_CODE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Called from onCreate before any page layout is built. The status bar manager is fetched only
	 * on the first call in the process, because the field holding it is static.
	 */
	protected void initSystemUiProperty() {
		this.mDecorView = getWindow().getDecorView();
		if (mStatusBarManager == null) {
			mStatusBarManager = (StatusBarManager) getSystemService("statusbar");
		}
		// The status bar is restricted only before the device is provisioned. Finish_done later
		// passes DISABLE_NONE to the same manager to lift the restriction.
		if (!SetupWizardUtils.isDeviceProvisioned(this)) {
			mStatusBarManager.disable(mMask_disable_all_but_back);
		}
		getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_DISABLE_BACK);
		Window window = getWindow();
		// drop translucent status/navigation and draw the system bar backgrounds ourselves
		window.clearFlags(201326592);
		window.getDecorView().setSystemUiVisibility(1280);
		// setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which
		// is why the flag is added first. A transparent colour lets the page content show under
		// the status bar.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
		getWindow().getDecorView();
		final View decorView = getWindow().getDecorView();
		// keep the navigation bar hidden whenever the decor view is redrawn
		decorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Returning true lets the draw go ahead. The hide flags and the fullscreen layout
				// flag are ORed back in on every pass, so any of them cleared since the last frame
				// is restored before drawing.
				int systemUiVisibility = decorView.getSystemUiVisibility();
				decorView.setSystemUiVisibility(systemUiVisibility | hide_mask | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				return true;
			}
		});
		// Applies the same flags at once, so they are already in place when the decor view's first
		// pre-draw callback arrives.
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | hide_mask | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// FontCache is tried first so pages can share one Typeface. createFromAsset is the
		// fallback when the cache hands back null.
		mTypeface = CommFunc.FontCache.get(this, "fonts/Roboto-Regular.ttf");
		if (mTypeface == null) {
			Log.e(LOG_TAG, "mTypeface is null, create again");
			mTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		}
	}

	/**
	 * Disable all wizard components once setup is finished.
	 */
	private void disableAllComponent()
	{
		// Each call switches one page, handler or receiver of this app to disabled. DONT_KILL_APP
		// keeps this process alive while its own components are turned off one after another. A
		// disabled activity can no longer be started and a disabled receiver gets no broadcasts
		// until the component is enabled again. A page class that is not listed here stays enabled
		// after setup.
		PackageManager pkgManager = getPackageManager();
			
		pkgManager.setComponentEnabledSetting(new ComponentName(this, BootAnimationHandler.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);
		
		pkgManager.setComponentEnabledSetting(new ComponentName(this, BootAnimation.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);

		pkgManager.setComponentEnabledSetting(new ComponentName(this, WelcomeSetupWizard.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);
		
		pkgManager.setComponentEnabledSetting(new ComponentName(this, WiFiPickerHandler.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);
		
		pkgManager.setComponentEnabledSetting(new ComponentName(this, AllWiFiPickerHandler.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);
		
		pkgManager.setComponentEnabledSetting(new ComponentName(this, DualSIMCallHandler.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);
		
		pkgManager.setComponentEnabledSetting(new ComponentName(this, DualSIMDataSettings.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);
		
		pkgManager.setComponentEnabledSetting(new ComponentName(this, DualSIMDataHandler.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);
		
		pkgManager.setComponentEnabledSetting(new ComponentName(this, DualSIMCallSettings.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);
		
		pkgManager.setComponentEnabledSetting(new ComponentName(this, DataUsageActivity.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);
		
		pkgManager.setComponentEnabledSetting(new ComponentName(this, DeviceChecking.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);

		pkgManager.setComponentEnabledSetting(new ComponentName(this, GoogleAccountIntro.class) ,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		
		pkgManager.setComponentEnabledSetting(new ComponentName(this, LocationInfoSettingActivity.class) ,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );

		pkgManager.setComponentEnabledSetting(new ComponentName(this, AddInfocusAccountHandler.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );

		pkgManager.setComponentEnabledSetting(new ComponentName(this, AddAccountProxyServiceSetupHandler.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );

		pkgManager.setComponentEnabledSetting(new ComponentName(this, InfocusAccountIntro.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );

		pkgManager.setComponentEnabledSetting(new ComponentName(this, DateTimeSetupHandler.class) ,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );			

		pkgManager.setComponentEnabledSetting(new ComponentName(this, DateTimeMain.class) ,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );		

		pkgManager.setComponentEnabledSetting(new ComponentName(this, AddBaiduHandler.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );

		pkgManager.setComponentEnabledSetting(new ComponentName(this, BaiduIntro.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pkgManager.setComponentEnabledSetting(new ComponentName(this, AddDropBoxFIHHandler.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );

		pkgManager.setComponentEnabledSetting(new ComponentName(this, DropboxFIHIntro.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		
		
		pkgManager.setComponentEnabledSetting(new ComponentName(this, AddUploadAgentHandler.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );

		pkgManager.setComponentEnabledSetting(new ComponentName(this, UploadAgentIntro.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );

		pkgManager.setComponentEnabledSetting(new ComponentName(this, AddNaviSelectionHandler.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );

		pkgManager.setComponentEnabledSetting(new ComponentName(this, NavigationSelect.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		
		pkgManager.setComponentEnabledSetting(new ComponentName(this, TermOfServiceActivity.class) ,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
		pkgManager.setComponentEnabledSetting(new ComponentName(this, EndUserLA.class) ,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
		
		//TStore
		
		pkgManager.setComponentEnabledSetting(new ComponentName(this, TstoreHandler.class) , 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		
		
		//antivirus
		pkgManager.setComponentEnabledSetting(new ComponentName(this, AntiVirus.class) ,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
		pkgManager.setComponentEnabledSetting(new ComponentName(this, FactoryPage.class) ,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
		//disable receivers
        pkgManager.setComponentEnabledSetting(new ComponentName(this, SetupWizardReceiver.class) ,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
        pkgManager.setComponentEnabledSetting(new ComponentName(this, ShutDownReceiver.class) ,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
        //disable FacePlusHandler
        pkgManager.setComponentEnabledSetting(new ComponentName(this, FacePlusHandler.class) ,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
        pkgManager.setComponentEnabledSetting(new ComponentName(this, PhoneCloneHandler.class) , 
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		
        pkgManager.setComponentEnabledSetting(new ComponentName(this, Wifiactivity.class) , 
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
        
        pkgManager.setComponentEnabledSetting(new ComponentName(this, AllWifiActivity.class) , 
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );

        pkgManager.setComponentEnabledSetting(new ComponentName(this, SuggestAppHandler.class) ,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
	}
	/**
	 * Decides whether the lock screen page comes next and launches it if so. With no secure
	 * keyguard it always launches. With a secure keyguard it launches only on devices with
	 * fingerprint hardware whose lock_set_completely preference is not "true". Example: a PIN is
	 * set, a fingerprint sensor is present and the preference is unset, so the page is shown
	 * again. On the same device after the preference becomes "true", the method returns false.
	 */
	private boolean executeNextToLockScreenHandler() {
		boolean iSHasFingerPrintDevice = false;
    	// getSystemService returns null when the device lacks the fingerprint feature. That case
    	// counts as having no fingerprint hardware.
    	FingerprintManager mFingerPrintMgr = this.getSystemService(FingerprintManager.class);
    	if (mFingerPrintMgr != null) {
    	    if (mFingerPrintMgr.isHardwareDetected()) {
    	    	iSHasFingerPrintDevice = true;
    	    }
    	}
		// A null KeyguardManager skips the secure-lock branch and falls through to the
		// unconditional launch at the end.
		KeyguardManager mKeyguardManager = this.getSystemService(KeyguardManager.class);
		
        if (mKeyguardManager != null && mKeyguardManager.isKeyguardSecure()) {
            // a lock is already set; only show the page again for fingerprint devices not yet completed
            if (iSHasFingerPrintDevice && !"true".equals(CommFunc.getValueFromPreference(this, KEY_LOCK_SET_COMPLETELY))) {
                launchHandler( "LockScreenHandler", ANIMATION_NEXT);
                return true;	
            }else{
                return false;
            }
        }
        launchHandler( "LockScreenHandler", ANIMATION_NEXT);
        return true;
	}
	/**
	 * Backward twin of executeNextToDateTime, with the same conditions and a back transition. The
	 * date-time page counts only when the other setup wizard is absent. If isCDAValid is false,
	 * the isLaunchDateTimePage resource must also be true. If isCDAValid is true, the CDA Carrier
	 * value must differ from the single carrier name compared here.
	 */
	private boolean executeBackToDataTimeSetup() {
		boolean isLaunchDateTimePage = true;
        if(!isCDAValid){
            isLaunchDateTimePage = getResources().getBoolean(R.bool.isLaunchDateTimePage);
            Log.i(LOG_TAG, "isLaunchDateTimePage = " + isLaunchDateTimePage);
            if (isLaunchDateTimePage && isGoogleSetupWizardExist == false) {
                Log.d(LOG_TAG, this.getClass().toString() + "launch DateTimeSetupHandler(). !!");
                launchHandler("DateTimeSetupHandler" ,ANIMATION_BACK);
                return true; 
            }
        }else{
            if(!CommFunc.getValueFromCDA(this, "Carrier").equals("China Telecom") && isGoogleSetupWizardExist == false){
                Log.d(LOG_TAG, this.getClass().toString() + "launch DateTimeSetupHandler(). !!" );
                Log.i(LOG_TAG,CommFunc.getValueFromCDA(this, "Carrier"));
                launchHandler("DateTimeSetupHandler" ,ANIMATION_BACK);
                return true;
            }
        }
		return false;
	}
	/**
	 * currentActivity is used only in the log line. The decision depends only on isCDAValid, the
	 * resource or CDA carrier value, and isGoogleSetupWizardExist.
	 */
	private boolean executeNextToDateTime(int currentActivity) {
		boolean isLaunchDateTimePage = true;
        if(!isCDAValid){
            isLaunchDateTimePage = getResources().getBoolean(R.bool.isLaunchDateTimePage);
            Log.i(LOG_TAG, "isLaunchDateTimePage = " + isLaunchDateTimePage);
            if (isLaunchDateTimePage && isGoogleSetupWizardExist == false) {
                Log.d(LOG_TAG, this.getClass().toString() + "launch: " + currentActivity);
                launchHandler("DateTimeSetupHandler" , ANIMATION_NEXT);
                return true;
            }
        }else{
            if(!CommFunc.getValueFromCDA(this, "Carrier").equals("China Telecom")  && isGoogleSetupWizardExist == false){
                Log.i(LOG_TAG,CommFunc.getValueFromCDA(this, "Carrier"));
                Log.d(LOG_TAG, this.getClass().toString() + "launch: " + currentActivity );
                launchHandler("DateTimeSetupHandler" ,ANIMATION_NEXT);
                return true;
            }
        }
		return false;
	}
	/**
	 * True when either Wi-Fi page stored its skip preference as the exact string "true". Any other
	 * value, including a missing key, counts as not skipped.
	 */
	private boolean isWifiAreSkipped() {
		boolean isSkipped=false;
        if("true".equals(CommFunc.getValueFromPreference(this, "wifi_skiped"))||
        		"true".equals(CommFunc.getValueFromPreference(this, "all_wifi_skiped"))){
        	isSkipped=true;
        }
        return isSkipped;
	}
	/**
	 * The face page is offered only when CommFunc finds both the face service and its activity and
	 * the face data is not yet registered. The next-direction method below applies the same test
	 * and differs only in the transition.
	 */
	private boolean isExecuteBackToFacePlus() {
		if (CommFunc.getFaceService(this) != null && CommFunc.getFaceServiceActivity(this) != null
            && CommFunc.isFaceplusRegistered(this) == false) {
            launchHandler("FacePlusHandler", ANIMATION_BACK);
            return true;
        } else {
            Log.d(LOG_TAG, "no face plus action matched or face plus was registered");
            return false;
        }
	}
	private boolean isExecuteNextToFacePlus() {
		if (CommFunc.getFaceService(this) != null && CommFunc.getFaceServiceActivity(this) != null
            && CommFunc.isFaceplusRegistered(this) == false) {
            launchHandler("FacePlusHandler", ANIMATION_NEXT);
            return true;
        } else {
            Log.d(LOG_TAG, "no face plus action matched or face plus was registered");
            return false;
        }
	}
	/**
	 * Picks the page before the lock screen. When Wi-Fi was skipped, the date-time page is tried
	 * first. Otherwise, with two or more SIM cards, the dual-SIM call page is chosen. Failing
	 * that, the all-networks picker is used if the user opened it, else the basic Wi-Fi picker.
	 * Every path that gets past the first check launches a page, so the method always returns
	 * true.
	 */
	private boolean executeLockScreenBack() {
		//when wifi was skipped, don't show dual sim card page
        if(isWifiAreSkipped()){
        	if(executeBackToDataTimeSetup()){
        		return true;
        	} 
        }
        // The repeated isWifiAreSkipped check means a run that skipped Wi-Fi never reaches the
        // dual-SIM page, even when the date-time page was not shown. Such a run goes back to a
        // Wi-Fi picker instead.
        if(( SetupWizardUtils.getSIMCardCount(getApplicationContext()) > 1 && !isWifiAreSkipped())){
            launchHandler("DualSIMCallHandler" ,ANIMATION_BACK);
            return true;	
        }else{
        	if ("true".equals(CommFunc.getValueFromPreference(this, "see_all_wifi_networks"))) {
                launchHandler("AllWiFiPickerHandler" ,ANIMATION_BACK);
                return true;
            }
            launchHandler( "WiFiPickerHandler" ,ANIMATION_BACK);
            return true;
        }
	}
	/**
	 * Runs after the all-networks picker. If that picker was skipped, the date-time page and then
	 * the lock screen are tried. After that, skipped or not, two or more SIMs lead to the dual-SIM
	 * data page, and the lock screen is tried once more. Example: picker skipped, the other setup
	 * wizard present, one SIM and a secure lock without fingerprint. Every check is false, so
	 * false is returned and the caller's switch moves on.
	 */
	private boolean handleAllWifiPickerNext(int currentActivity) {
		if ("true".equals(CommFunc.getValueFromPreference(this, "all_wifi_skiped"))) {
			if(executeNextToDateTime(currentActivity)){
				return true;
			}
			if (executeNextToLockScreenHandler()) {
				return true;
			}
        }
        if (SetupWizardUtils.getSIMCardCount(this) > 1) {
            launchHandler( "DualSIMDataHandler" ,ANIMATION_NEXT);
            return true;
        }
        if(executeNextToLockScreenHandler()){
			return true;
		}
        return false;
	}
	/**
	 * With two or more SIM cards the call page follows the data page; otherwise the lock screen
	 * page is tried. The SIM count is read fresh on every call, so the route follows the cards
	 * present at that moment.
	 */
	private boolean handleSIMDataNext() {
		if (SetupWizardUtils.getSIMCardCount(getApplicationContext()) > 1) {
			launchHandler("DualSIMCallHandler" ,ANIMATION_NEXT);
			return true;
	    }
        Log.d("BaseActivity","SIM count is less than 2.");
        if(executeNextToLockScreenHandler()){
			return true;
		}
        return false;
	}
	/**
	 * Back from the completion page. A "true" bypass_setupwizard means the welcome page jumped
	 * straight to completion (see handleWelcomeNext). In that case the welcome page is launched
	 * and the flag is reset to "false", so the next forward step from welcome goes to the Wi-Fi
	 * picker. Otherwise the antivirus page is chosen when its resource switch (isCDAValid false)
	 * or the brand "TG" (isCDAValid true) calls for it.
	 */
	private boolean handleCompleteBack() {
		Log.d(LOG_TAG, this.getClass().toString() + "launch SetupCompleteComponet(). !!");
        if("true".equals(CommFunc.getValueFromPreference(this, "bypass_setupwizard"))){
            launchHandler("WelcomeSetupWizard" ,ANIMATION_BACK);    
            CommFunc.setValueToPreference(this, "bypass_setupwizard", "false");
            return true;
        }else{
        	boolean isLaunchAntiVirusPage=true;
            if(!isCDAValid){
            	isLaunchAntiVirusPage = getResources().getBoolean(R.bool.isLaunchAntiVirusPage);
            	Log.i(LOG_TAG, "isLaunchAntiVirusPage = " + isLaunchAntiVirusPage);
            	if(isLaunchAntiVirusPage){
            		launchHandler( "AntiVirus" ,ANIMATION_BACK);
            		return true;	
            	}
            }else{
            	if(mBrand != null && !mBrand.equals("") && mBrand.equals("TG")){
            		launchHandler( "AntiVirus", ANIMATION_BACK);
            		return true;	
            	}
            }
            
        }
		return false;
	}
	/**
	 * Next step from the basic Wi-Fi picker. If the picker was skipped, only the date-time page is
	 * tried, and a false result lets the caller's switch continue into the all-networks case. If
	 * it was not skipped, the all-networks picker comes next when requested, else the dual-SIM
	 * data page with two or more SIMs, else the lock screen. Any exception raised while deciding
	 * is printed and counted as no page launched.
	 */
	private boolean handleWIFIPickerNext(int currentActivity) {
		boolean handleResult=false;
		try{
			if("true".equals(CommFunc.getValueFromPreference(this, "wifi_skiped"))){
				if(executeNextToDateTime(currentActivity)){
					handleResult=true;
				}
			}else{
			    if("true".equals(CommFunc.getValueFromPreference(this, "see_all_wifi_networks"))){
			        launchHandler( "AllWiFiPickerHandler" ,ANIMATION_NEXT);
			        handleResult=true;
			    }else if(SetupWizardUtils.getSIMCardCount(getApplicationContext()) > 1){
	                launchHandler("DualSIMDataHandler" ,ANIMATION_NEXT);
	                handleResult=true;
			    }else if(executeNextToLockScreenHandler()){
					handleResult=true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
		return handleResult;
	}
	/**
	 * The welcome and data-usage pages both lead here. A "true" bypass_setupwizard preference goes
	 * straight to SetupCompleteActivity, and any other value starts the Wi-Fi picker.
	 */
	private void handleWelcomeNext(int currentActivity) {
		Log.d(LOG_TAG, this.getClass().toString() + "launch: " + currentActivity );
		if("true".equals(CommFunc.getValueFromPreference(this, "bypass_setupwizard"))){
		    launchHandler("SetupCompleteActivity" , ANIMATION_NEXT);
		}else{
		    launchHandler("WiFiPickerHandler" , ANIMATION_NEXT);
		}
	}
	/**
	 * The SKT phone mode step, between the legal agreement and the Infocus account in both
	 * directions. Returns true when it launched PhoneModeSelectionHandler with inOut.
	 */
	private boolean executeToPhoneModeSelection(int inOut) {
		// Both the phone activity and the dialer activity must be installed. If either is missing,
		// no setting is written and false is returned.
		boolean isSKTDialerExist = CommFunc.isPackageExist(this, "com.skt.prod.dialer/com.skt.prod.dialer.activities.main.MainActivity");
		boolean isSKTPhoneExist = CommFunc.isPackageExist(this, "com.skt.prod.phone/com.skt.prod.phone.activities.phone.TPhoneActivity");
		if(isSKTDialerExist && isSKTPhoneExist){
			String currentMNCMCC = CommFunc.getMNCMCC(this);
			boolean isCardReady = CommFunc.IsSimCardReady(this);
			// -1 means phone_call_app_mode has not been set yet. Each branch below writes a
			// default only in that case, so a value stored earlier is never overwritten. Example:
			// a ready SIM with the one operator code checked here and no stored value, so 0 is
			// written and the page launches. A ready SIM with any other code gets 1 and returns
			// false. A SIM that is not ready gets 0 and returns false.
			int isHaveDefaultValue = Settings.System.getInt(getContentResolver(), "phone_call_app_mode", -1);
			Log.d(LOG_TAG, "sim card state: "+isCardReady+ " Current MNC MCC is: "+currentMNCMCC +" isHaveDefaultValue: " + isHaveDefaultValue);
			if(isCardReady){
				if(currentMNCMCC != null && currentMNCMCC.equals("45005")){
					if(isHaveDefaultValue == -1){
						Settings.System.putInt(getContentResolver(), "phone_call_app_mode", 0);
					}
					launchHandler("PhoneModeSelectionHandler" , inOut);
					return true;
				}
				if(isHaveDefaultValue == -1){
					Settings.System.putInt(getContentResolver(), "phone_call_app_mode", 1);
				}
			}else{
				if(isHaveDefaultValue == -1){
					Settings.System.putInt(getContentResolver(), "phone_call_app_mode", 0);
				}
			}
		}
		return false;
	}
	// each case falls through to the check for the previous page in the flow
	protected void executeBackActivity(int currentActivity)
	{
		// Entered at the case of the current page. Each case tries one earlier page and breaks
		// once that page is launched; when its check fails, control runs on into the case for the
		// page before it. Going backward from completion, the chain passes antivirus, navigation,
		// cloud account, phone clone, the account pages, phone mode, face, the lock screen, dual
		// SIM and the Wi-Fi pickers. finish() runs after the switch in every case.
		switch (currentActivity){
		case WifiPickerComponent:
			// Without the GMS account-intro activity the welcome page is launched here. With it,
			// control falls into the next case, which launches the same page, so both outcomes
			// reach WelcomeSetupWizard.
			if(!isGMSExist){
				Log.d(LOG_TAG, this.getClass().toString() + "launch DataUsageActivity(). !!");
				launchHandler( "WelcomeSetupWizard", ANIMATION_BACK);
				break;
			}
		case DataUsageComponent:
			Log.d(LOG_TAG, this.getClass().toString() + "launch WelcomeSetupWizard(). !!");
			launchHandler( "WelcomeSetupWizard" ,ANIMATION_BACK);
			break;
			
		case SetupCompleteComponet:
		    if(handleCompleteBack()){
		        break;
		    }
		// The suggest-app switches are only read and logged in the backward direction. Control
		// always continues into the AntiVirusComponent case, which checks navigation support.
		case SuggestAppComponent:
		    Log.d(LOG_TAG, this.getClass().toString() + " do launch SuggestAppHandler(). !!");

			boolean projectSupportSuggestApp = getResources().getBoolean(R.bool.config_project_SupportSuggestApp);
		    boolean skuidSupportSuggestApp = getResources().getBoolean(R.bool.config_skuid_SupportSuggestApp);
		    
		    Log.i(LOG_TAG, "projectSupportSuggestApp = " + projectSupportSuggestApp);
		    Log.i(LOG_TAG, "skuidSupportSuggestApp = " + skuidSupportSuggestApp);
		case AntiVirusComponent:
			Log.d(LOG_TAG, "isSupportDynamicNavigation(): " + CommFunc.isSupportDynamicNavigation(this));
            if(CommFunc.isSupportDynamicNavigation(this)){
                launchHandler("AddNaviSelectionHandler", ANIMATION_BACK);
                break;
            }
		// The cloud page choice mirrors the forward path. With the GMS account intro present, the
		// FIH dropbox page is considered; without it, the Baidu page. Either one counts only when
		// installed and while the FIH_ACCOUNT_EXIST flag is not 1. In CDA mode the brand must also
		// be set and differ from "TG".
		case NavigationChooseComponet:
			if(!isCDAValid){
				boolean isLaunchCloudPage = getResources().getBoolean(R.bool.isLaunchCloudPage);
				Log.i(LOG_TAG, "isLaunchCloudPage = " + isLaunchCloudPage);
				if(isLaunchCloudPage){
					if(isGMSExist){
						if(isDropBoxFIHExist && isAccountCreated(this.FIH_DROPBOX_ACCOUNT_TYPE) == false){
							Log.d(LOG_TAG, this.getClass().toString() + "launch DropBox_FIH_Handler(). !!");
							launchHandler("AddDropBoxFIHHandler" ,ANIMATION_BACK);
							break;
						}
					}else{
						if(isBaiduExist && isAccountCreated(this.BAIDU_ACCOUNT_TYPE) == false){
							Log.d(LOG_TAG, this.getClass().toString() + "launch AddBaiduHandler(). !!");           
							launchHandler("AddBaiduHandler" ,ANIMATION_BACK);
							break;
						}
					}
				}
			}else{
				if(mBrand != null && !mBrand.equals("") && !mBrand.equals("TG")){
					if(isGMSExist){
		                if(isDropBoxFIHExist && isAccountCreated(this.FIH_DROPBOX_ACCOUNT_TYPE) == false){
		                    Log.d(LOG_TAG, this.getClass().toString() + "launch DropBox_FIH_Handler(). !!");
		                    launchHandler("AddDropBoxFIHHandler" ,ANIMATION_BACK);
		                    break;
			            }
			        }else{
			            if(isBaiduExist && isAccountCreated(this.BAIDU_ACCOUNT_TYPE) == false){
			                Log.d(LOG_TAG, this.getClass().toString() + "launch AddBaiduHandler(). !!");           
		                    launchHandler("AddBaiduHandler" ,ANIMATION_BACK);
		                    break;
			            }
			        }
				}
			}
		// Both cases begin by offering the phone clone page when the data transfer package is
		// installed. Otherwise control falls on to the account checks.
		case CloudStorageComponet:
		case AccountProxyServiceComponent:
		    // no phone clone app , don't launch	
		    if(CommFunc.isPackageExisted(this, "com.nbc.datatransfer")){
		        launchHandler("PhoneCloneHandler" , ANIMATION_BACK);
		        break;
		    }else{
		        Log.d(LOG_TAG, "no Phone Clone action matched");
		    }
		// Account step before phone clone. When the account proxy service is installed and not
		// every service reports connected, the Infocus account page is chosen if that cloud is
		// installed and none of the four related account types exists; otherwise the proxy setup
		// page is chosen, so this branch always breaks. In the other two branches only the Infocus
		// page can launch, and a failed check falls through.
		case PhoneCloneComponent:
		    if(isAccountProxyServiceExist){
                if (isAccountServiceAllConnected() == false ) {
                    if (isInfocusCloudExist && 
                        isAccountCreated(this.INFOCUS_ACCOUNT_TYPE) == false &&
                        isAccountCreated(this.ACCOUNTPROXY_ACCOUNT_TYPE) == false &&
                        isAccountCreated(this.ACCOUNTPROXY_SHARP_ACCOUNT_TYPE) == false &&
                        isAccountCreated(this.ACCOUNTPROXY_NOKIA_ACCOUNT_TYPE ) == false ) {
                        Log.d(LOG_TAG, this.getClass().toString() + "launch AddInfocusAccountHandler(). !!");
                        launchHandler( "AddInfocusAccountHandler" ,ANIMATION_BACK);
                        break;
                    }else{
                        Log.d(LOG_TAG, this.getClass().toString() + "launch AddAccountProxyServiceSetupHandler(). !!");
                        launchHandler( "AddAccountProxyServiceSetupHandler" ,ANIMATION_BACK);
                        break;
                    }
                }else{
                    if (isInfocusCloudExist && 
                            isAccountCreated(this.INFOCUS_ACCOUNT_TYPE) == false &&
                            isAccountCreated(this.ACCOUNTPROXY_ACCOUNT_TYPE) == false &&
                            isAccountCreated(this.ACCOUNTPROXY_SHARP_ACCOUNT_TYPE) == false &&
                            isAccountCreated(this.ACCOUNTPROXY_NOKIA_ACCOUNT_TYPE ) == false ) {
                            Log.d(LOG_TAG, this.getClass().toString() + "launch AddInfocusAccountHandler(). !!");
                            launchHandler( "AddInfocusAccountHandler" ,ANIMATION_BACK);
                            break;
                        }
                    
                }
              }else{
                  if (isInfocusCloudExist && 
                          isAccountCreated(this.INFOCUS_ACCOUNT_TYPE) == false &&
                          isAccountCreated(this.ACCOUNTPROXY_ACCOUNT_TYPE) == false &&
                          isAccountCreated(this.ACCOUNTPROXY_SHARP_ACCOUNT_TYPE) == false &&
                          isAccountCreated(this.ACCOUNTPROXY_NOKIA_ACCOUNT_TYPE ) == false ) {
                          Log.d(LOG_TAG, this.getClass().toString() + "launch AddInfocusAccountHandler(). !!");
                          launchHandler( "AddInfocusAccountHandler" ,ANIMATION_BACK);
                          break;
                      }
              }
		// Phone mode step before the Infocus account page. Going back through here can also write
		// the phone_call_app_mode default, exactly as the forward direction does.
		case InfocusAccountComponent:
			if(executeToPhoneModeSelection(ANIMATION_BACK)){
				break;
			}
		case PhoneModeSelectComponent:
		case EndUserLegalAgreement:
		    //launch facePlus action
		    if (isExecuteBackToFacePlus()){
		        break;
		    }
		// Without a secure keyguard the lock screen page comes just before the face page. With
		// one, control goes on to executeLockScreenBack, which picks the page before the lock
		// screen.
		case FacePlusComponent:
			KeyguardManager mKeyguardManager = this.getSystemService(KeyguardManager.class);
			if(!mKeyguardManager.isKeyguardSecure()){
				launchHandler("LockScreenHandler", ANIMATION_BACK);
				break;
			}
			Log.d(LOG_TAG,"isKeyguardSecure is set");
		// executeLockScreenBack always returns true, so the cases below run only when the switch
		// is entered directly at one of them.
		case LockScreenComponent:
			if(executeLockScreenBack()){
				break;
			}
		// With at least one SIM card, the data page comes before the call page.
		case DualSIMCallComponent:
		    if ((SetupWizardUtils.getSIMCardCount(getApplicationContext()) >= 1)) {
                launchHandler("DualSIMDataHandler" ,ANIMATION_BACK);
                break;
            }
		// Back from dual-SIM data or date-time. The all-networks picker is chosen when the user
		// opened it or skipped it, else the basic Wi-Fi picker.
		case DualSIMDataComponent:
			if ("true".equals(CommFunc.getValueFromPreference(this, "see_all_wifi_networks"))) {
				launchHandler("AllWiFiPickerHandler", ANIMATION_BACK);
				break;
			}
		case DateTimeSetup:
			if ("true".equals(CommFunc.getValueFromPreference(this, "all_wifi_skiped"))) {
				launchHandler("AllWiFiPickerHandler", ANIMATION_BACK);
				break;
			}
		case AllWifiPickerComponent:
			Log.d(LOG_TAG, this.getClass().toString() + "launch WiFiPickerHandler(). !!");
			launchHandler( "WiFiPickerHandler", ANIMATION_BACK);
			break;
		// An unknown code only logs an error. finish() below still closes the current page.
		default:
			Log.e(LOG_TAG, "AddNaviSelectionHandler do not have proper case !!");
		}
		// Each launch is followed by finishing the current page, so only one wizard page stays
		// alive at a time. Going back starts a fresh instance of the earlier page.
		finish();
	}
	// each case falls through to the check for the next page in the flow
	protected void executeNextActivity(int currentActivity) {
		// Forward counterpart of executeBackActivity. The switch is entered at the current page's
		// case, each case tries one later page and breaks once it is launched, and a failed check
		// falls into the next case. Example: from LockScreenComponent with no face service,
		// control falls into FacePlusComponent. There, with isCDAValid true and mBrand "TG",
		// EndUserLA is launched; with any other brand, control goes on to the phone mode check.
		Log.d(LOG_TAG, "executeNextActivity: currentActivity=" + currentActivity);
		switch (currentActivity) {
			case WifiPickerComponent:
				if(handleWIFIPickerNext(currentActivity)){
					break;
				}
			case AllWifiPickerComponent:
			    if(handleAllWifiPickerNext(currentActivity)){
			        break;
			    }
			case DualSIMDataComponent:
				if(handleSIMDataNext()){
					break;
				}
			// From the dual-SIM call page or the date-time page, the lock screen page comes next
			// whenever executeNextToLockScreenHandler agrees.
			case DualSIMCallComponent:
				if(executeNextToLockScreenHandler()){
					break;
				}
			case DateTimeSetup:
				if(executeNextToLockScreenHandler()){
					break;
				}
			case LockScreenComponent:
				if(isExecuteNextToFacePlus()){
				    break;
				}
			// The legal agreement page is decided by the isLaunchLegalPage resource when
			// isCDAValid is false, and by the brand "TG" when it is true.
			case FacePlusComponent:
				boolean isLaunchLegalPage = true;
				if(!isCDAValid){
					isLaunchLegalPage = getResources().getBoolean(R.bool.isLaunchLegalPage);
					Log.i(LOG_TAG, "isLaunchLegalPage = " + isLaunchLegalPage);	
					if(isLaunchLegalPage){
						Log.d(LOG_TAG, this.getClass().toString() + "launch: " + currentActivity );
						launchHandler( "EndUserLA" , ANIMATION_NEXT );				
						break;
					}
				}else{
					if(mBrand != null && !mBrand.equals("") && mBrand.equals("TG")){
						Log.d(LOG_TAG, this.getClass().toString() + "launch: " + currentActivity);
						launchHandler( "EndUserLA" , ANIMATION_NEXT );				
						break;	
					}
				}
			case EndUserLegalAgreement:
				if(executeToPhoneModeSelection(ANIMATION_NEXT)){
					break;
				}
			// The Infocus account page comes next when that cloud is installed and no account
			// exists yet of the Infocus type or of any of the three proxy types.
			case PhoneModeSelectComponent:
			case TStoreComponent:
				if(isInfocusCloudExist && isAccountCreated(this.INFOCUS_ACCOUNT_TYPE) == false
						&& isAccountCreated(this.ACCOUNTPROXY_ACCOUNT_TYPE) == false
						&& isAccountCreated(this.ACCOUNTPROXY_SHARP_ACCOUNT_TYPE) == false
						&& isAccountCreated(this.ACCOUNTPROXY_NOKIA_ACCOUNT_TYPE ) == false ) {
					Log.d(LOG_TAG, this.getClass().toString() + "launch: " + currentActivity);
					launchHandler("AddInfocusAccountHandler", ANIMATION_NEXT);
					break;
				}
			// Phone clone is offered only when the data transfer package is installed.
			case InfocusAccountComponent:
			    // no phone clone app , don't launch 
	            if(CommFunc.isPackageExisted(this, "com.nbc.datatransfer")){
	                launchHandler("PhoneCloneHandler" ,ANIMATION_NEXT); 
	                break;
	            }else{
	                Log.d(LOG_TAG, "no Phone Clone action matched");
	            }
			// Proxy setup is offered only when the proxy service is installed and
			// isAccountServiceAllConnected finds anything other than "1" in the last status row.
			case PhoneCloneComponent:
			    if(isAccountProxyServiceExist){
	                if(isAccountServiceAllConnected()==false ){
	                	Log.d(LOG_TAG, this.getClass().toString()+"launch: "+currentActivity);
	                    launchHandler( "AddAccountProxyServiceSetupHandler" , ANIMATION_NEXT );
	                    break;
	                }
	            }
			// Cloud account step. In resource mode it needs isLaunchCloudPage. In CDA mode it
			// needs a non-empty brand other than "TG". In both modes isGMSExist selects between
			// the FIH dropbox page and the Baidu page.
			case AccountProxyServiceComponent:
	            Log.d(LOG_TAG, "executeNextActivity: isCDAValid=" + isCDAValid);
	            if(!isCDAValid){
	                boolean isLaunchCloudPage = true;   
	                isLaunchCloudPage = getResources().getBoolean(R.bool.isLaunchCloudPage);
	                Log.i(LOG_TAG, "isLaunchCloudPage = " + isLaunchCloudPage);
	                if(isLaunchCloudPage){
	                    Log.d(LOG_TAG, "executeNextActivity: isGMSExist=" + isGMSExist);
	                    if(isGMSExist){
	                        if(isDropBoxFIHExist && isAccountCreated(this.FIH_DROPBOX_ACCOUNT_TYPE) == false){
	                            Log.d(LOG_TAG, this.getClass().toString() + "launch: " + currentActivity);
	                            launchHandler("AddDropBoxFIHHandler" , ANIMATION_NEXT);
	                            break;
	                        }
	                    }else{
	                        if(isBaiduExist && isAccountCreated(this.BAIDU_ACCOUNT_TYPE) == false){
	                            Log.d(LOG_TAG, this.getClass().toString() + "launch: " + currentActivity);
	                            launchHandler("AddBaiduHandler" , ANIMATION_NEXT);
	                            break;
	                        }
	                    }
	                }               
	            }else{
	                if(mBrand != null && !mBrand.equals("") && !mBrand.equals("TG")){
	                    if(isGMSExist){
	                        if(isDropBoxFIHExist && isAccountCreated(this.FIH_DROPBOX_ACCOUNT_TYPE) == false){
	                            Log.d(LOG_TAG, this.getClass().toString() + "launch: " + currentActivity);
	                            launchHandler("AddDropBoxFIHHandler" , ANIMATION_NEXT);
	                            break;
	                        }
	                    }else{
	                        if(isBaiduExist && isAccountCreated(this.BAIDU_ACCOUNT_TYPE) == false){
	                            Log.d(LOG_TAG, this.getClass().toString() + "launch: " + currentActivity);
	                            launchHandler("AddBaiduHandler" ,ANIMATION_NEXT);
	                            break;
	                        }
	                    }
	                }
	            }
			// The navigation selection page appears only when CommFunc reports dynamic navigation
			// support.
			case CloudStorageComponet:
				Log.d(LOG_TAG, this.getClass().toString() + "launch: " + currentActivity);
				if(CommFunc.isSupportDynamicNavigation(this)){
					launchHandler("AddNaviSelectionHandler" , ANIMATION_NEXT);
					break;
				}
			// Antivirus page. The resource switch decides when isCDAValid is false, and the brand
			// "TG" decides when it is true.
			case NavigationChooseComponet:
				Log.d(LOG_TAG, this.getClass().toString() + " do launch NavigationChooseComponet(). !!");
		        boolean isLaunchAntiVirusPage=true;
	            if(!isCDAValid){
	                isLaunchAntiVirusPage = getResources().getBoolean(R.bool.isLaunchAntiVirusPage);
	                Log.i(LOG_TAG, "isLaunchAntiVirusPage = " + isLaunchAntiVirusPage);
	                if(isLaunchAntiVirusPage){
	                    launchHandler( "AntiVirus" ,ANIMATION_NEXT);
	                    break;
	                }
	            }else{
	                if(mBrand != null && !mBrand.equals("") && mBrand.equals("TG")){
	                    launchHandler( "AntiVirus", ANIMATION_NEXT);
	                    break;
	                }
	            }
			// The suggest-app page needs both the project switch and the SKU resource switch to be
			// true.
			case AntiVirusComponent:
			    Log.d(LOG_TAG, this.getClass().toString()+ " do launch AntiVirusComponent(). !!");

	            boolean projectSupportSuggestApp = getResources().getBoolean(R.bool.config_project_SupportSuggestApp);
	            boolean skuidSupportSuggestApp = getResources().getBoolean(R.bool.config_skuid_SupportSuggestApp);
	            
	            Log.i(LOG_TAG, "projectSupportSuggestApp = " + projectSupportSuggestApp);
	            Log.i(LOG_TAG, "skuidSupportSuggestApp = " + skuidSupportSuggestApp);
	           
	            if(projectSupportSuggestApp && skuidSupportSuggestApp){
	            	launchHandler("SuggestAppHandler", ANIMATION_NEXT);
	            	break;
	            }
			// The completion page ends the forward chain, so every case above that falls this far
			// lands here.
			case SuggestAppComponent:
			    Log.d(LOG_TAG, this.getClass().toString() + " do launch SuggestAppComponent(). !!");
			    launchHandler("SetupCompleteActivity", ANIMATION_NEXT);
	            break;
			// The welcome and data-usage pages sit outside the fall-through chain and always break
			// after handleWelcomeNext.
			case DataUsageComponent:
			case WelcomeScreenComponent:
				handleWelcomeNext(currentActivity);
				break;
			// An unknown code only logs an error; the page is still finished below.
			default:
				Log.e(LOG_TAG, "Unknown current activity passed in executeNextActivity() !!");
		}
		finish();
	}
	
	/**
	 * overridePendingTransition affects the startActivity call just made, so launchHandler calls
	 * these helpers directly after starting the page.
	 */
	public void BackAnimation (){
    	overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    public void NextAnimation (){
    	overridePendingTransition(R.anim.slide_next_in, R.anim.slide_next_out);
    }
	
	/**
	 * Decides from the ro.setupwizard.launcherswitch system property whether a launcher-switch
	 * page is needed. When no property value is set, a switch page is needed only when both the
	 * FeelUX and foxlauncher home activities are installed. When a value is set, the matching
	 * installed launcher becomes the default through enableChoosedLauncher, any other value falls
	 * back to chooseLauncher2, and no switch page is needed.
	 */
	protected void checkCdaForLauncherPreview()
	{
		ComponentName Component1 = new ComponentName("com.melrolia.launcher.feeluxhome",
				"com.melrolia.launcher.feeluxhome.activity.FeelUxHome");
		ComponentName Component2 = new ComponentName("com.melrolia.foxlauncher",
				"com.melrolia.foxlauncher.Launcher");
		
		String mSettingDefaultLauncher = SystemProperties.get("ro.setupwizard.launcherswitch", "");
		if(null != mSettingDefaultLauncher) Log.d(LOG_TAG, "mSettingDefaultLauncher: " + mSettingDefaultLauncher);
		
		Boolean isFeelUXExist = CommFunc.isPackageExist(this, "com.melrolia.launcher.feeluxhome/" +
				"com.melrolia.launcher.feeluxhome.activity.FeelUxHome");
		
		Boolean isLauncher2Exist = CommFunc.isPackageExist(this, "com.melrolia.foxlauncher/" +
				"com.melrolia.foxlauncher.Launcher");
		
		Log.d(LOG_TAG, "FeelUX exist ?: "+isFeelUXExist+" Lanucher2 exist ?: "+isLauncher2Exist);
		if (mSettingDefaultLauncher == "")	//no default launcher property set
		{	
			if (isFeelUXExist && isLauncher2Exist)
			{
				isLauncherSwitchNeed = true;
			}else{
				isLauncherSwitchNeed = false;
			}
		}else{
			if(null != mSettingDefaultLauncher){
				if( mSettingDefaultLauncher.equals(Component1.getPackageName()) && isFeelUXExist){
					Log.d(LOG_TAG, "choose FeelUX lanucher");
					enableChoosedLauncher(chooseFeelUX);
				}else if(mSettingDefaultLauncher.equals(Component2.getPackageName()) && isLauncher2Exist){
					Log.d(LOG_TAG, "choose android default lanucher");
					enableChoosedLauncher(chooseLauncher2);
				}else{// default use Launcher 2
					Log.d(LOG_TAG, "can't find package equals to FeelUX or Launcher2, use android default launcher");
					enableChoosedLauncher(chooseLauncher2);
				}		
				isLauncherSwitchNeed=false;
			}
		}
		
		Log.d(LOG_TAG, "isLauncherSwitchNeed : " + isLauncherSwitchNeed);
	}
	
	/**
	 * Checks for installed packages and fills the static detection flags that the routing switches
	 * read. Each check passes a "package/activity" string to CommFunc.isPackageExist. Because
	 * onCreate calls this on every page, the flags are refreshed each time a page is created.
	 */
	protected void checkAdditionalAccuontIsExisted()
	{
		

		isGMSExist = CommFunc.isPackageExist(this, "com.google.android.gsf.login/com.google.android.gsf.login.AccountIntroUIActivity");
		Log.d(LOG_TAG, "isGMSExist : " + isGMSExist);
		// The GMS account-intro activity marks location settings as needed. Unless overlay mode is
		// on, it also disables the other setup wizard's main activity. A failure to disable that
		// activity is logged and otherwise ignored.
		if(isGMSExist){
			isLocationInfoSettingNeed = true;
			// disable Google SetupWizard unless it runs as the wizard script overlay
			if (!isWizardScriptOverlay)
			try{
				this.getPackageManager().setComponentEnabledSetting(
						new ComponentName("com.google.android.setupwizard" , 
								"com.google.android.setupwizard.SetupWizardActivity" ) ,
								PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);
			}catch(Exception e){
				Log.e(LOG_TAG, "Set google setupwizard exception :");
				e.printStackTrace();
			}
		}
		// The Infocus cloud counts as present when any one of the listed authenticator or intro
		// activities exists.
		if ( !( CommFunc.isPackageExist( this, "com.evenwell.C2DMProxy_Infocus/" +
				"com.evenwell.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity") ||
			CommFunc.isPackageExist( this, "com.melrolia.C2DMProxy_Infocus/" +
				"com.melrolia.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity" ) ||
			CommFunc.isPackageExist( this, "com.evenwell.C2DMProxy_Sharp/" +
				"com.evenwell.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity") ||
				CommFunc.isPackageExist( this, "com.melrolia.C2DMProxy_Sharp/" +
						"com.melrolia.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity" ) ||
			CommFunc.isPackageExist( this, "com.evenwell.AccountProxy/" +
				"com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro") ||
			CommFunc.isPackageExist( this, "com.evenwell.AccountProxynbb/" +
			"com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro") ||			
			CommFunc.isPackageExist( this, "com.melrolia.AccountProxy/" +
				"com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro")||
			CommFunc.isPackageExist( this, "com.nbc.AccountProxy/" +
			"com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro") ) ){			
			isInfocusCloudExist = false;
		}else{
			isInfocusCloudExist = true;
		}
		
		// The account proxy service counts as present when either package variant's
		// connected-service setup activity exists. Both routing switches read this flag before
		// offering AddAccountProxyServiceSetupHandler.
		if ( !( CommFunc.isPackageExist( this, "com.evenwell.AccountProxy/" +
				"com.melrolia.C2DMProxy.c2dm.ConnectedServiceSetupActivity" ) ||
				CommFunc.isPackageExist( this, "com.evenwell.AccountProxynbb/" +
				"com.melrolia.C2DMProxy.c2dm.ConnectedServiceSetupActivity" ) ) ){			
			isAccountProxyServiceExist = false;
		}else{
			isAccountProxyServiceExist = true;
		}
		
		Log.d(LOG_TAG, "isInfocusCloudExist : " + isInfocusCloudExist);
		Log.d(LOG_TAG, "isAccountProxyServiceExist : " + isAccountProxyServiceExist);

		
		PackageManager pm = getPackageManager();
		// This flag is decided by a system feature declaration rather than by a package check.
		isAmazonAccountExist = pm.hasSystemFeature( "com.amazon.feature.PRELOAD");
		Log.d(LOG_TAG, "isAmazonAccountExist : " + isAmazonAccountExist);
		isDropBoxExist = CommFunc.isPackageExist(this, "com.dropbox.android/" + 
				"com.dropbox.android.activity.LoginOrNewAcctActivity" );
		Log.d(LOG_TAG, "isDropBoxExist : " + isDropBoxExist);

		// Only one of the two cloud flags is checked per run, depending on isGMSExist. The
		// switches read the dropbox flag only when isGMSExist is true and the Baidu flag only when
		// it is false, so they never consult the flag that was not checked.
		if(isGMSExist){
		    isDropBoxFIHExist = CommFunc.isPackageExist(this, "com.melrolia.cloudagent2/" + 
	                "com.melrolia.cloudagent2.node.dropbox.DropboxCloudLoginActivity" );
	        Log.d(LOG_TAG, "isDropBoxFIHExist : " + isDropBoxFIHExist);
		}else{
			isBaiduExist = CommFunc.isPackageExist(this, "com.melrolia.cloudagent2/" + 
	                "com.melrolia.cloudagent2.node.baidu.BaiduLoginMainActivity" );
	        Log.d(LOG_TAG, "isBaiduExist : " + isBaiduExist);
		}
		
		// Either package variant of the upload service's setup page makes isUploadAgentNeed true.
		isUploadAgentNeed = ( CommFunc.isPackageExist(this, "com.evenwell.AprUploadService/" +
				"com.melrolia.AprUploadService.activity.SetupWizardSettingPage") ||
		        CommFunc.isPackageExist(this, "com.melrolia.AprUploadService/" +
				"com.melrolia.AprUploadService.activity.SetupWizardSettingPage") );
	    Log.d(LOG_TAG, "isUploadAgentNeed : " + isUploadAgentNeed);
		
		// When isCDAValid is false, mBrand keeps its earlier value, which starts out empty. In
		// that mode the routing uses the resource switches instead of the brand.
		if(isCDAValid){
			mBrand = CommFunc.getValueFromCDA(this, "Brand");
		}
	}
	/**
	 * Completes setup. It must run after initSystemUiProperty, because it uses the static status
	 * bar manager. On success it returns after finishing the page and, in release builds without
	 * the other setup wizard, after killing the process. An exception skips the remaining steps
	 * and ends in the fallback finish below.
	 */
	protected void Finish_done(){
		Log.i(LOG_TAG,"BaseActivity Finish_done!!!");
		try{		
			// Components are disabled only in release builds, so debug builds keep every wizard
			// page enabled.
			if(SetupWizardUtils.isDebugVersion(this) == false){
				Log.i(LOG_TAG," release version");
				disableAllComponent();
			}else{
				Log.i(LOG_TAG," debug version, no disable ");
			}	
			ContentResolver mCr =this.getContentResolver();
			
			// When the other setup wizard exists, none of the provisioning or setup-complete
			// settings are written here. The two values read back afterwards are used only for
			// logging.
			if(isGoogleSetupWizardExist == false){
	    		Settings.Secure.putString(mCr, Settings.Secure.LAST_SETUP_SHOWN, "eclair_1");
	    		SetupWizardUtils.setDeviceProvisioned(this, 1);
	        	Settings.Secure.putInt(mCr, Settings.Secure.USER_SETUP_COMPLETE, 1);
	        	boolean mUserSetupCompleted = Settings.Secure.getInt(mCr, Settings.Secure.USER_SETUP_COMPLETE ,0) != 0;
	    	    boolean mDeviceProvisioned = SetupWizardUtils.isDeviceProvisioned(this);
	    	    Log.d(LOG_TAG, "Check mUserSetupCompleted: "+mUserSetupCompleted);
	    	    Log.d(LOG_TAG, "Check mDeviceProvisioned: "+mDeviceProvisioned);
	    	}
	    	
	    	// commit writes synchronously, so EXECUTE_MODE 2 is on disk before the process can be
	    	// killed below. An asynchronous apply could be lost at that point.
	    	isSetupComplete = createDeviceProtectedStorageContext().getSharedPreferences("INFOCUS_SETUP_WIZARD",Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = isSetupComplete.edit();
	    	editor.putInt("EXECUTE_MODE" , 2);
	    	editor.commit();
	    	Log.e(LOG_TAG, "SetupComplete  ,set EXECUTE_MODE = 2  !!!");
	    	Log.e(LOG_TAG, "ro.setupwizard.mode : "+ SystemProperties.get("ro.setupwizard.mode", "NOT_INITIALIZED"));

			// Lifts the restriction that initSystemUiProperty placed on the status bar before
			// provisioning.
			mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);//recover status bar
			
			boolean isMacfeeExist = CommFunc.isPackageExist(this, "com.wsandroid.suite/com.mcafee.activation.WelcomeActivity");
			
			Log.i(LOG_TAG,"isMacfeeExist: " + isMacfeeExist);
			
			// When the optional security suite's welcome activity is installed, it is started with
			// FLAG_ACTIVITY_NEW_TASK, so it opens in a task of its own.
			if(isMacfeeExist){
				ComponentName Component1 = new ComponentName("com.wsandroid.suite",
						"com.mcafee.activation.WelcomeActivity");
									
				Intent intent = new Intent();
				intent.setComponent(Component1);
				intent.addCategory("android.intent.category.LAUNCHER");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			Locale locale = null;
			// If the system configuration cannot be read, the process default locale is used. This
			// means locale is never null when the properties are set.
			try {
       			locale = ActivityManagerNative.getDefault().getConfiguration().locale;
			} catch (RemoteException e) {
          		locale = Locale.getDefault();
			}
			Log.i(LOG_TAG,"Finish Done Locale in configuration: " + locale);
       
       		// Stores the language and country of the current configuration as persistent system
       		// properties.
       		SystemProperties.set("persist.sys.language", locale.getLanguage());
			SystemProperties.set("persist.sys.country", locale.getCountry());
            
			// finish() only schedules the page's destruction. In release builds without the other
			// setup wizard, killProcess ends the process at once, so the log line after it is not
			// expected to appear.
			this.finish();	
			if(SetupWizardUtils.isDebugVersion(this) == false){
				if(isGoogleSetupWizardExist == false){
					android.os.Process.killProcess(android.os.Process.myPid());
					Log.e(LOG_TAG, "Process killed , this log should not occur !!");
				}
			}
			return;

		}catch(Exception e){
			Log.e(LOG_TAG, "Expection on Finish_done");
			e.printStackTrace();
		}
		// Reached only after an exception in the block above. The page is finished unless the
		// wizard is running in overlay mode.
		try{
			
			if(!isWizardScriptOverlay)
				this.finish();	
		}catch(Exception e){
			
		}
	}

	/**
	 * For the FIH dropbox and Baidu types the answer comes from the FIH_ACCOUNT_EXIST int in
	 * isSetupComplete rather than from AccountManager. A value of 1 means created, 0 or a missing
	 * key means not created, and any other value is logged and treated as not created. One flag
	 * serves both types. For every other type, the account counts as created when AccountManager
	 * lists at least one account of that type.
	 */
	protected boolean isAccountCreated(String accountType)
	{
		Log.e(LOG_TAG, "Check this account is exist: "+accountType);
		if (accountType.equals(FIH_DROPBOX_ACCOUNT_TYPE) || accountType.equals(BAIDU_ACCOUNT_TYPE)) {
            int isAccountExist = isSetupComplete.getInt("FIH_ACCOUNT_EXIST" ,0);
            
            if(isAccountExist == 0){
                return false;
            }else if(isAccountExist == 1){
                return true; 
            }else{
                Log.e(LOG_TAG, "wrong value from preference");
                return false;
            }
        }
		
		AccountManager am = (AccountManager)this.getSystemService(Context.ACCOUNT_SERVICE);
		
		Account[] accounts = am.getAccountsByType(accountType);
		if (accounts.length > 0 )
		{
			Log.e(LOG_TAG, accountType + " type account has been created !!");
			return true;
		}else{
			Log.e(LOG_TAG, "There's no " + accountType + " type account !!");
			return false;
		}
	}
	/**
	 * Reads the ConnectedServiceStatus table from the account proxy provider and keeps only column
	 * 1 of the last row. The result is true only when that value is exactly "1". A missing
	 * provider, an empty table or a null value all give false. Example: rows ("a","1") then
	 * ("b","0") leave "0", so the result is false.
	 */
	protected boolean isAccountServiceAllConnected()
	{
		Log.d(LOG_TAG, "isAccountServiceAllConnected()");
		String connected = null;
		Cursor cursor = getContentResolver().query(
				Uri.parse("content://com.melrolia.AccountProxy.providers.AccountProxyContentProvider/ConnectedServiceStatus"),
				null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Log.d(LOG_TAG,	" Connected Service Status table field1(ID):"+ cursor.getString(0) + ", field2(Status):" + cursor.getString(1));
				connected = cursor.getString(1);
				cursor.moveToNext();
			}
			cursor.close();
		}
		Log.d(LOG_TAG, "connected : " + connected );
		if(connected==null){
			return false;
		}
				
		if (connected.equals("1")){
			return true;
		} 
		else
			return false;
	}
	/**
	 * Starts a wizard page by its simple class name. The name is appended to
	 * com.melrolia.setupwizard. inside the com.evenwell.SetupWizard package, so
	 * "LockScreenHandler" becomes com.melrolia.setupwizard.LockScreenHandler. A failed start is
	 * only printed and the transition is still applied. Callers such as executeNextActivity
	 * therefore finish the current page even when no new page opened.
	 */
	public void launchHandler( String handlerName , int inOut )
	{
		Log.i(LOG_TAG, "Start: " + handlerName + " !!!!");
			
		Intent intent = new Intent();
		intent.setClassName("com.evenwell.SetupWizard" , "com.melrolia.setupwizard." + handlerName );
		
		try{
			startActivity(intent);
		}catch( Exception e){
			e.printStackTrace();
		}
		if( inOut == ANIMATION_NEXT ){
			NextAnimation();
        }else if( inOut == ANIMATION_BACK ){
        	BackAnimation();
        }else{
        	Log.e(LOG_TAG, "Wrong animation type: " + inOut );
        }
	}
	   
   /**
    * Makes one launcher the preferred home activity. It lists every activity matching the home
    * intent and keeps those with priority 0 as the candidate set, tracking the highest match value
    * among them. It clears each candidate package's preferred activities, then registers the
    * chosen component against all the candidates. Example: three home activities, one of them with
    * priority 5, give a candidate array of two entries.
    */
   protected boolean enableChoosedLauncher(int mode) {
        Intent mFirstLaunchIntent = new Intent();
        Intent mSecondLaunchIntent = new Intent();
        Intent mSecondLaunchIntent1 = new Intent();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addCategory(Intent.CATEGORY_HOME);
        int maxMatch = 0;
        ComponentName[] availableActivities = null;

        Intent home = new Intent(Intent.ACTION_MAIN, null);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        final List<ResolveInfo> activities =
                getPackageManager().queryIntentActivities(home,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (intentFilter != null) {
            int count = activities.size();
            int nonZeroPriorityCount = 0;
            for (int j = 0; j < count; j++) {
                ResolveInfo r = activities.get(j);
                if(r.priority!=0){
                    Log.d(LOG_TAG, "r.priority = " + r.priority + " " + r);
                    nonZeroPriorityCount++;
                }
            }
            Log.d(LOG_TAG, "count = " + nonZeroPriorityCount );
            // The array is sized to the priority-0 entries only, which matches the second loop: it
            // fills exactly those entries, in order, using i as the index.
            availableActivities = new ComponentName[count - nonZeroPriorityCount];
            int i=0;
            for (int j = 0; j < count; j++) {
                ResolveInfo r = activities.get(j);
                Log.d(LOG_TAG, j + " : " + r );
                if(r.priority==0){
                    availableActivities[i] = new ComponentName(
                            r.activityInfo.packageName,
                            r.activityInfo.name);
                    Log.e(LOG_TAG, i + " : " + availableActivities[i] );
                    if (r.match > maxMatch) maxMatch = r.match;
                    // Clearing happens during the scan, before the installation check below. A
                    // false return therefore still leaves the candidate packages without a
                    // preferred activity.
                    this.getPackageManager().clearPackagePreferredActivities(r.activityInfo.packageName);
                    i++;
                }
            }
        }
        
        mFirstLaunchIntent.setClassName("com.melrolia.launcher.feeluxhome",
            "com.melrolia.launcher.feeluxhome.activity.FeelUxHome");
        
        // Returns false unless both the foxlauncher and seniorlauncher activities are installed,
        // whatever mode was requested.
        if(!CommFunc.isPackageExist(this, "com.melrolia.foxlauncher/com.melrolia.foxlauncher.Launcher")
            	||!CommFunc.isPackageExist(this, "com.melrolia.seniorlauncher/com.melrolia.seniorlauncher.Launcher")){
            Log.d(LOG_TAG, "Does Launcher2 exist? : "+CommFunc.isPackageExist(this, "com.melrolia.foxlauncher/com.melrolia.foxlauncher.Launcher"));
            Log.d(LOG_TAG, "Does telecom mdesk exist? : "+CommFunc.isPackageExist(this, "com.melrolia.seniorlauncher/com.melrolia.seniorlauncher.Launcher"));
            return false;
        }
        ComponentName comp1 = new ComponentName("com.melrolia.launcher.feeluxhome",
			"com.melrolia.launcher.feeluxhome.activity.FeelUxHome");
        ComponentName comp2 = new ComponentName("com.melrolia.foxlauncher", "com.melrolia.foxlauncher.Launcher");
        ComponentName comp3 = new ComponentName("com.melrolia.seniorlauncher", "com.melrolia.seniorlauncher.Launcher");
        
		PackageManager packageManager = getPackageManager();
		// addPreferredActivity receives the filter built at the top, the highest match value and
		// the candidate set gathered above. Only the chosen component varies between the modes.
		switch (mode) {
		    case chooseFeelUX:
		        packageManager.addPreferredActivity(intentFilter, maxMatch,
		                    availableActivities, comp1);
			    break;
	        case chooseLauncher2:
	        case chooseSharpLauncher:
			    packageManager.addPreferredActivity(intentFilter, maxMatch,
				    availableActivities, comp2);
                break;
	    	case chooseTelecomLauncher:
			    packageManager.addPreferredActivity(intentFilter, maxMatch,
				    availableActivities, comp3);
				break;
		    default:
			    Log.e(LOG_TAG, "Wrong parameter !! mode : " + mode);
			    return false;
		}
		return true;
	}
}
