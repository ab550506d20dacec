/*
 * Holds the string and integer constants the setup wizard shares, grouped into nested static final
 * classes by kind: intent actions, stored-value keys, component names, brand codes, parameter
 * keys, a log tag, a preferences key, a configuration file path and orientation values. Every
 * member is a compile-time constant, so Java copies its value into each class that reads it, and a
 * changed value takes effect only in classes rebuilt against it. No class here holds state or runs
 * code.
 */
package com.melrolia.setupwizard;

public final class SetupWizardConst {
    /**
     * A system feature name, in the form passed to PackageManager.hasSystemFeature to ask whether
     * the device declares that feature.
     */
    public static final class FEATURE {
        public static final String AMAZON_FEATURE = "com.amazon.feature.PRELOAD";
    }

    /**
     * Intent action strings; action matching is exact and case-sensitive, so each value must match
     * the receiving component's intent filter character for character.
     */
    public static final class INTENT {
        public static final String ACTION_REQUEST_SHUTDOWN = "com.android.internal.intent.action.REQUEST_SHUTDOWN";
        public static final String INTENT_ACCESSIBILITY = "android.settings.ACCESSIBILITY_SETTINGS_FOR_SUW";
        public static final String INTENT_FACEPLUS = "cust.settings.FACEPLUS_SETUP";
        public static final String INTENT_PHONE_CLONE = "com.nbc.datatransfer.RESTORE_DATA";
        public static final String INTENT_PRIVACY_POLICY = "com.evenwell.intent.action.privacypolicy";
        public static final String INTENT_SERVICE_TERM = "com.evenwell.intent.action.serviceterm";
        public static final String INTENT_SHUTDOWN = "com.melrolia.InfocusSetupWizard.SHUTDOWN";
        public static final String INTENT_UICC_CARD_STATE = "com.melrolia.InfocusSetupWizard.UiccCard_STATE";
    }

    /**
     * Keys for stored values; lookups match the string value exactly, so the constant names can be
     * renamed freely but the values must stay as written or entries stored earlier will no longer
     * be found.
     */
    public static final class DB_KEY {
        public static final String DB_KEY_PHONE_CALL_APP_MODE = "phone_call_app_mode";
        public static final String DB_KEY_PRIVACY_STATEMENT_DOC = "privacy_statement_doc";
        public static final String DB_KEY_SOFTWARE_LICENSE_DOC = "sw_license_doc";
        public static final String DB_KEY_THIRD_PARTY_AGREEMENT = "thrid_party_agreement";
    }

    public static final class PITYPE {
        public static final int PI_FACTORY_TYPE = 4002;
        public static final int PI_TYPE = 4001;
    }

    /**
     * Most entries are components flattened as "package/class", the form
     * ComponentName.unflattenFromString splits at the slash; because every class part is fully
     * qualified, it may sit in a package other than the app's own, as several entries here do.
     */
    public static final class PACKAGENAME {
        public static final String PACKGAE_EVENWELL_APR = "com.evenwell.AprUploadService/com.melrolia.AprUploadService.activity.SetupWizardSettingPage";
        public static final String PACKGAE_FIH_APR = "com.melrolia.AprUploadService/com.melrolia.AprUploadService.activity.SetupWizardSettingPage";
        public static final String PACKAGE_ACCOUNT_PROVIDER = "com.evenwell.AccountProxy/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro";
        public static final String PACKAGE_ACCOUNT_PROVIDER_FIH = "com.melrolia.AccountProxy/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro";
        public static final String PACKAGE_ACCOUNT_PROVIDER_NBB = "com.evenwell.AccountProxynbb/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro";
        public static final String PACKAGE_ACCOUNT_PROVIDER_NOKIA = "com.nbc.AccountProxy/com.melrolia.C2DMProxy.c2dm.InfocusAccountIntro";
        public static final String PACKAGE_ACCOUNT_PROVIDER_SERVICE = "com.evenwell.AccountProxy/com.melrolia.C2DMProxy.c2dm.ConnectedServiceSetupActivity";
        public static final String PACKAGE_ACCOUNT_PROVIDER_SERVICE_NBB = "com.evenwell.AccountProxynbb/com.melrolia.C2DMProxy.c2dm.ConnectedServiceSetupActivity";
        public static final String PACKAGE_BAIDU = "com.melrolia.cloudagent2/com.melrolia.cloudagent2.node.baidu.BaiduLoginMainActivity";
        public static final String PACKAGE_DATETIMEMAIN = "com.evenwell.SetupWizard/com.melrolia.setupwizard.DateTimeMain";
        public static final String PACKAGE_DROPBOX = "com.dropbox.android/com.dropbox.android.activity.LoginOrNewAcctActivity";
        public static final String PACKAGE_DROPBOX_FIH = "com.melrolia.cloudagent2/com.melrolia.cloudagent2.node.dropbox.DropboxCloudLoginActivity";
        public static final String PACKAGE_EVENWELL_C2DMPROXY_INFOCUS = "com.evenwell.C2DMProxy_Infocus/com.evenwell.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity";
        public static final String PACKAGE_EVENWELL_C2DMPROXY_SHARP = "com.evenwell.C2DMProxy_Sharp/com.evenwell.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity";
        public static final String PACKAGE_EVENWELL_UploadAgent_Dialog = "com.evenwell.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyDialogActivity";
        public static final String PACKAGE_EVENWELL_UploadAgent_Page = "com.evenwell.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyActivity";
        /**
         * This entry and the next are bare package names with no "/class" part, as are two more
         * below; unflattenFromString returns null for a string without a slash, so these suit
         * package lookups rather than component parsing.
         */
        public static final String PACKAGE_FACTORY_BARCODE = "com.melrolia.factorybarcode";
        public static final String PACKAGE_FACTORY_WIZARD = "com.evenwell.factorywizard";
        public static final String PACKAGE_FEELUXHOME = "com.melrolia.launcher.feeluxhome/com.melrolia.launcher.feeluxhome.activity.FeelUxHome";
        public static final String PACKAGE_FIH_C2DMPROXY_INFOCUS = "com.melrolia.C2DMProxy_Infocus/com.melrolia.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity";
        public static final String PACKAGE_FIH_C2DMPROXY_SHARP = "com.melrolia.C2DMProxy_Sharp/com.melrolia.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity";
        public static final String PACKAGE_FIH_UploadAgent_Dialog = "com.melrolia.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyDialogActivity";
        public static final String PACKAGE_FIH_UploadAgent_Page = "com.melrolia.AprUploadService/com.melrolia.AprUploadService.activity.PrivacyActivity";
        public static final String PACKAGE_FOXLUNCHER = "com.melrolia.foxlauncher/com.melrolia.foxlauncher.Launcher";
        public static final String PACKAGE_GMS = "com.google.android.gsf.login/com.google.android.gsf.login.AccountIntroUIActivity";
        public static final String PACKAGE_Google_SetupWizard = "com.google.android.setupwizard";
        public static final String PACKAGE_LockScreen = "com.evenwell.SetupWizard/com.melrolia.setupwizard.LockScreenActivity";
        public static final String PACKAGE_NAME_ACCOUNT_PROVIDER_NOKIA = "com.nbc.AccountProxy";
        public static final String PACKAGE_SENIORLUNCHER = "com.melrolia.seniorlauncher/com.melrolia.seniorlauncher.Launcher";
        public static final String PACKAGE_SUGARSYNC = "com.melrolia.cloudagent.sugarsync/com.melrolia.cloudagent.sugarsync.SugarSyncMainActivity";
        public static final String PACKAGE_TPhone_Dialer = "com.skt.prod.dialer/com.skt.prod.dialer.activities.main.MainActivity";
        public static final String PACKAGE_TPhone_Phone = "com.skt.prod.phone/com.skt.prod.phone.activities.phone.TPhoneActivity";
        public static final String PACKAGE_TStore_Startup = "com.skp.tstore.startup/com.skp.tstore.startup.MainActivity";
    }

    /**
     * Brand codes are kept as digit strings, not ints, so they are compared with equals against
     * another string; "1" and "01" would not match.
     */
    public static final class BRAND_UI_OVERLAY {
        public static final String BRAND_InFocus = "1";
        public static final String BRAND_NOKIA = "6";
        public static final String BRAND_SHARP = "3";
        public static final String BRAND_TG = "2";
    }

    public static final class PARM {
        public static final String BRAND = "Brand";
        public static final String CARRIER = "Carrier";
        public static final String CDA_PREFS_FILE = "cda_prefs_file";
        public static final String DEFAULTLANCHER_TAG = "setupwizard_default_launcher";
        public static final String DEVICE_MCS = "MC2";
        public static final String DEVICE_VNA = "VNA";
        public static final String FACTORY_AUTO_SHUTDOWN_TIME = "factory_autoshutdown_time";
        public static final String FACTORY_BACKGROUND_COLOR = "factory_background_color";
        public static final String FACTORY_PAGE_SHOW = "factory_page_show";
        public static final String FACTORY_SCREEN_BRIGHTNESS = "factory_brightness";
        /**
         * Key whose two expected values are FACTORY_UICC_CARD_STATE_OK and
         * FACTORY_UICC_CARD_STATE_ERROR just below; any other value matches neither constant.
         */
        public static final String FACTORY_UICC_CARD_STATE = "state";
        public static final String FACTORY_UICC_CARD_STATE_ERROR = "error";
        public static final String FACTORY_UICC_CARD_STATE_OK = "ok";
        public static final String GENERIC_TAG = "setupwizard_generic_tag";
        public static final String LANUCHER_FIH = "Launcher_FIH";
        public static final String LANUCHER_OTHER = "Launcher_Other";
        public static final String LOCALE = "Locale";
        /**
         * Separator for several values packed into one string; String.split(";") works on it as is
         * because a semicolon is not a regex metacharacter.
         */
        public static final String SEMICOLON = ";";
        public static final String SETDEFAULTLANUCHER = "SetDefaultLanucher";
        /**
         * Held as a String, so it is compared with equals against another code string rather than
         * as a number.
         */
        public static final String SKT_MNCMCC = "45005";
        public static final int WIFI_INTERNEL = 1;
    }

    public static final class TAG {
        /**
         * The other files shown log with the literal "SetupWizard" instead of this constant, so
         * editing it changes only the classes that read LOG_TAG.
         */
        public static final String LOG_TAG = "SetupWizard";
    }

    public static final class PREFS_KEY {
        public static final String BYPASS_PREFS = "bypass_setupwizard";
    }

    public static final class FILE {
        /**
         * An absolute path under /system/etc, on the system partition that is normally mounted
         * read-only, so the file ships with the system image rather than being written by the app.
         */
        public static final String EXTERNAL_CONFIG_PATH = "/system/etc/EvenwellSetupWizardCfg.xml";
    }

    /**
     * These codes are the app's own: the platform's ActivityInfo uses 0 for landscape and 1 for
     * portrait, so they have to be translated before being passed to setRequestedOrientation.
     */
    public static final class SCREEN_ORIENTATION {
        public static final int AUTO = 1;
        public static final int PORTRAIT = 0;
    }
}
