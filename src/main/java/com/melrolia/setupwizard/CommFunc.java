/*
 * Static helpers for a setup flow that read configuration, check device state, schedule alarms,
 * set the clock, pick preferred activities and request shutdown. Configuration comes from XML
 * files on disk, from string values in app or system resources, from system properties and from a
 * private SharedPreferences file named "cda_prefs_file". The profile path works in order:
 * checkCDAState calls loadFromProfile, which reads brand, carrier and locale with
 * parserCDAProfileInfoWithPullParser, maps them to an XML resource name with getCDAProfileName,
 * and has parserProfile copy that resource's element texts into the preferences file.
 * getValueFromPreference and isNeedToSetDefaultLauncher later read from that same file.
 * FontCache's static table is the only other state kept between calls.
 */
package com.melrolia.setupwizard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.evenwell.SetupWizard.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class CommFunc {
    /**
     * Only gates the isMultiSim log line in IsSimCardReady; every other log call ignores it.
     */
    private static final boolean DBG = true;
    private static final String LOG_TAG = "SetupWizard";

    /**
     * Holds the three values read by parserCDAProfileInfoWithPullParser; a field stays null when
     * its element is absent, and if getCDAProfileName then compares a null field, the
     * NullPointerException is caught there and that method returns null.
     */
    private static class CdaProfileInfo {
        public String strBrand;
        public String strCarrier;
        public String strLocale;
    }

    /**
     * Process-wide cache of typefaces keyed by asset path, so each font file is loaded once and
     * later calls reuse the same Typeface object.
     */
    public static class FontCache {
        private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

        public static Typeface get(Context context, String asset) {
            Typeface tf = fontCache.get(asset);
            if (tf == null) {
                try {
                    tf = Typeface.createFromAsset(context.getAssets(), asset);

                } catch (Exception e) {
                    // A failed load is not cached, so the next call with the same path tries to
                    // create the typeface again.
                    return null;
                }
                fontCache.put(asset, tf);
            }
            return tf;
        }
    }

    /**
     * Parses the file at an absolute path with a DOM parser and returns its root element, or null
     * when the file is missing or parsing fails; the try-with-resources closes the stream before
     * the root is read, which is fine because the Document is fully built by then.
     */
    public static Element GetCfgXmlFile(String fileName) {
        Element root = null;
        Document docs;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            File xmlFile = new File(fileName);
            try (FileInputStream in = new FileInputStream(xmlFile)) {
                docs = builder.parse(in);
            }
            root = docs.getDocumentElement();
        } catch (FileNotFoundException e) {
            Log.i(LOG_TAG, "GetCfgXmlFile() [file not found]");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * A device counts as multi-SIM if either property equals "dsds" or "dsda", or if telephony
     * reports a SIM count other than 1, so a count of 0 or 2 both take the two-slot path; a SIM
     * counts as ready when it is READY, PIN_REQUIRED or PUK_REQUIRED, so a locked card still
     * returns true.
     */
    public static boolean IsSimCardReady(Context context) {
        boolean isMultiSimEnabled = false;
        // SystemProperties.get returns an empty string for an unset key, so the equals calls below
        // cannot see null.
        String simConfig = SystemProperties.get("persist.multisim.config");
        String simConfig_radio = SystemProperties.get("persist.radio.multisim.config");
        Log.i(LOG_TAG, "simConfig = " + simConfig);
        Log.i(LOG_TAG, "simConfig_radio = " + simConfig_radio);

        isMultiSimEnabled = simConfig.equals("dsds") || simConfig.equals("dsda");
        boolean isMultiSimEnabled_radio = simConfig_radio.equals("dsds") || simConfig_radio.equals("dsda");

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            Log.e(LOG_TAG, "TelephonyManager : null");
            return false;
        }
        // Example: getSimCount() of 2 gives true here, and the method then checks slots 0 and 1
        // below.
        boolean isMultiSimFromTelephony = (tm.getSimCount() != 1);
        boolean isMultiSim = isMultiSimEnabled || isMultiSimEnabled_radio || isMultiSimFromTelephony;
        Log.d(LOG_TAG, "isMultiSimEnabled = " + isMultiSimEnabled);
        Log.d(LOG_TAG, "isMultiSimEnabled_radio = " + isMultiSimEnabled_radio);
        Log.d(LOG_TAG, "isMultiSimFromTelephony = " + isMultiSimFromTelephony + " <" + tm.getSimCount() + ">");
        if (DBG)
            Log.d(LOG_TAG, "isMultiSim = " + isMultiSim);
        if (isMultiSim) {
            Log.d(LOG_TAG, "TelephonyManager getSIM1 state : " + tm.getSimState(0));
            Log.d(LOG_TAG, "TelephonyManager getSIM2 state : " + tm.getSimState(1));
            // Any one slot in an accepted state is enough; with slot 0 ABSENT and slot 1
            // PIN_REQUIRED the method returns true.
            if (tm.getSimState(0) == TelephonyManager.SIM_STATE_READY
                    || tm.getSimState(0) == TelephonyManager.SIM_STATE_PIN_REQUIRED
                    || tm.getSimState(0) == TelephonyManager.SIM_STATE_PUK_REQUIRED
                    || tm.getSimState(1) == TelephonyManager.SIM_STATE_READY
                    || tm.getSimState(1) == TelephonyManager.SIM_STATE_PIN_REQUIRED
                    || tm.getSimState(1) == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
                Log.d(LOG_TAG, "SIM Card is ready");
                return true;
            }
        } else {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Single-SIM path checks only the default SIM state with the same three accepted
                // states.
                if (tm.getSimState() == TelephonyManager.SIM_STATE_READY
                        || tm.getSimState() == TelephonyManager.SIM_STATE_PIN_REQUIRED
                        || tm.getSimState() == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
                    Log.d(LOG_TAG, "SIM Card is ready");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps a percentage to the 0–255 range with rounding: 50 gives 127.5, Math.round makes 128 and
     * it widens to 128.0f; input is not clamped, so 120 gives 306.0f.
     */
    public static float PercentToGradient(int percent) {
        return Math.round(percent / 100.0 * 255);
    }

    /**
     * Returns the node value of the first child of the first element named tagName, which for an
     * element holding only text is that text; it returns "" when the file is missing or unparsable
     * (root is null), when no such element exists (item(0) is null) or when the element has no
     * children.
     */
    public static String ReadExternalDefaultCfgFile(Context context, String cfgpath, String tagName) {
        Element root = GetCfgXmlFile(cfgpath);
        String itemValue = "";
        Log.i(LOG_TAG, "ReadExternalDefaultCfgFile()");
        if (root != null) {
            try {
                NodeList list = root.getElementsByTagName(tagName);
                // Example: with
                // <setupwizard_default_launcher>pkg/.Home</setupwizard_default_launcher> in the
                // file, the method returns "pkg/.Home".
                Element module = (Element) list.item(0);
                Node value = module.getFirstChild();
                itemValue = value.getNodeValue();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception: " + e);
                return "";
            }
        } else
            Log.i(LOG_TAG, "ReadExternalDefaultCfgFile() [root ==null] ");
        return itemValue;
    }

    /**
     * Cancels any alarm whose intent matches pendingIntent; does nothing when the alarm service is
     * unavailable.
     */
    public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (aManager != null) {
            aManager.cancel(pendingIntent);
        }
    }

    /**
     * Looks up two values by resource name in this app's resources; only when the first is not
     * "true" and the second is "true" does it load the profile into preferences, so a "true" first
     * value skips loading altogether.
     */
    public static void checkCDAState(Context context) {
        try {
            TypedValue cdaState = new TypedValue();
            Resources resources = context.getResources();
            resources.getValue("@FIHCDA@isCDAValid", cdaState, false);
            if (!cdaState.coerceToString().equals("true")) {
                resources.getValue("@FIHCDAOneImage@isCDAValid", cdaState, false);
                if (cdaState.coerceToString().equals("true")) {
                    CommFunc.loadFromProfile(context);
                    Log.d(LOG_TAG, "CDAOneImage finish!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "FIHCDA@isCDAUpdate Resources NotFound");
        }
    }

    /**
     * Scans R.xml.profile for a Profile-Info element whose Brand, Carrier and Locale attributes
     * match oProfileInfo ignoring case, and returns that element's text as a file name; returns ""
     * when nothing matches and null when parsing throws, including when oProfileInfo or one of its
     * fields is null.
     */
    private static String getCDAProfileName(Context context, CdaProfileInfo oProfileInfo) {
        String ret = "";
        String strFileName = "";
        String attrBrandVal = "";
        String attrCarrierVal = "";
        String attrLocaleVal = "";

        XmlResourceParser xmlParser = context.getResources().getXml(R.xml.profile);
        try {
            int event = xmlParser.getEventType();

            String tag = "";
            String key = "";

            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    Log.d(LOG_TAG, "Start tag " + xmlParser.getName());
                    tag = xmlParser.getName();
                    if (tag.compareToIgnoreCase("Profile-Info") == 0) { // Group Name
                        Log.d(LOG_TAG, "Atri Count " + xmlParser.getAttributeCount());
                        // Attributes are taken only from elements with at least three attributes;
                        // otherwise the values from the previous Profile-Info element stay in
                        // place and are compared again.
                        if (xmlParser.getAttributeCount() >= 3) {
                            attrBrandVal = xmlParser.getAttributeValue(null, "Brand");
                            attrCarrierVal = xmlParser.getAttributeValue(null, "Carrier");
                            attrLocaleVal = xmlParser.getAttributeValue(null, "Locale");
                            Log.d(LOG_TAG, "attrBrandVal = " + attrBrandVal
                                    + " ,attrCarrierVal = " + attrCarrierVal + " ,attrLocalVal = "
                                    + attrLocaleVal);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    Log.d(LOG_TAG, "End tag " + xmlParser.getName());
                    // the last start tag decides whether a profile group has ended
                    if (tag.compareToIgnoreCase("Profile-Info") == 0) {
                        Log.d(LOG_TAG, "strBrand = " + oProfileInfo.strBrand
                                + " ,strCarrier = " + oProfileInfo.strCarrier + " ,strLocale = "
                                + oProfileInfo.strLocale);
                        // Example: <Profile-Info Brand="A" Carrier="B"
                        // Locale="en">prof_ab</Profile-Info> with info A, b and EN matches, and
                        // prof_ab, the last text event, becomes the result.
                        if (oProfileInfo.strBrand.compareToIgnoreCase(attrBrandVal) == 0
                                && oProfileInfo.strCarrier.compareToIgnoreCase(attrCarrierVal) == 0
                                && oProfileInfo.strLocale.compareToIgnoreCase(attrLocaleVal) == 0) {
                            strFileName = key;
                            // Stops at the first match, so the first matching entry in document
                            // order wins over later ones.
                            break;
                        }
                    }
                } else if (event == XmlPullParser.TEXT) {
                    Log.i(LOG_TAG, "Text " + xmlParser.getText());
                    key = xmlParser.getText();
                }
                event = xmlParser.next();
            }

        } catch (IOException e) {
            Log.e(LOG_TAG, "parser exception:", e);
            return null;
        } catch (Exception e) {
            Log.e(LOG_TAG, "parser exception:", e);
            return null;
        } finally {
            // XmlResourceParser holds native resources, so it is closed on every exit path,
            // including the early null returns in the catch blocks.
            if (xmlParser != null)
                xmlParser.close();
        }
        ret = strFileName;
        Log.d(LOG_TAG, "getCDAProfileName() End");
        return ret;
    }

    /**
     * Reads the integer resource def_screen_off_timeout from the settings provider package; falls
     * back to 120000 ms (2 × 60 × 1000, two minutes) when that package is missing, the resource
     * name is unknown (id 0) or any lookup fails.
     */
    public static int getDefaultScreenTimeoutValue(Context context) {
        PackageManager pkgMgr = context.getPackageManager();
        String resName = "def_screen_off_timeout";
        int defVal = 2 * 60 * 1000;
        try {
            Resources res = pkgMgr.getResourcesForApplication("com.android.providers.settings");
            int resid = res.getIdentifier(resName, "integer", "com.android.providers.settings");
            if (resid == 0)
                Log.i(LOG_TAG, "resid = 0, resName = " + resName);
            else
                defVal = res.getInteger(resid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defVal;
    }

    /**
     * Returns the device name from the build and logs it.
     */
    public static String getDevice() {
        Log.i(LOG_TAG, "Device: " + Build.DEVICE);
        return Build.DEVICE;
    }

    /**
     * Returns the first installed service that answers the given action, with its meta-data
     * loaded, or null when the context is null or nothing resolves; when several resolve, only the
     * first is used.
     */
    public static ResolveInfo getFaceService(final Context ctx) {
        if (null == ctx)
            return null;

        Intent intent;
        intent = new Intent();
        intent.setAction("com.evenwell.faceplusrecognition.Exist");
        List<ResolveInfo> list = ctx.getPackageManager().queryIntentServices(intent,
                PackageManager.GET_META_DATA);
        if (list != null && list.size() > 0) {
            Log.e(LOG_TAG, "getFaceService list size " + list.size());
            return list.get(0);
        }

        Log.e(LOG_TAG, "getFaceService no list");
        return null;
    }

    /**
     * Same lookup for activities; MATCH_DEFAULT_ONLY keeps only activities that declare
     * CATEGORY_DEFAULT, and any exception also ends in null.
     */
    public static ResolveInfo getFaceServiceActivity(final Context ctx) {
        if (null == ctx)
            return null;

        try {
            Intent intent;
            intent = new Intent();
            intent.setAction("cust.settings.FACEPLUS_SETUP");
            List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // activity info
            if (list != null && list.size() > 0) {
                Log.e(LOG_TAG, "getFaceService list size " + list.size());
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(LOG_TAG, "getFaceService no list");
        return null;
    }

    /**
     * Returns the Resources of the named package so its values can be read by name, or null when
     * that package is not installed.
     */
    public static Resources getGoogleSuwResources(Context context) {
        PackageManager pm = context.getPackageManager();
        Resources googleSuw = null;
        try {
            googleSuw = pm.getResourcesForApplication("com.google.android.setupwizard");
        } catch (Exception e) {
            e.printStackTrace();
            googleSuw = null;
        }
        return googleSuw;
    }

    /**
     * Returns the SIM operator code (three-digit MCC followed by a two- or three-digit MNC) only
     * when the default SIM is READY; for PIN-locked, absent or any other state it returns null.
     */
    public static String getMNCMCC(Context context) {
        TelephonyManager tm_tmp = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int SimSwlState = tm_tmp.getSimState();
        // SIM Card State
        Log.i(LOG_TAG, "SIM Card State: " + SimSwlState);

        String strMccMnc = null;
        if (SimSwlState == TelephonyManager.SIM_STATE_READY) {
            strMccMnc = tm_tmp.getSimOperator();
        }
        return strMccMnc;
    }

    /**
     * Calls SystemProperties.get(String) through reflection and returns its result, or "" when the
     * class or method cannot be found or invoked.
     */
    public static String getPropertyValue(String key) {
        String value = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            value = (String) get.invoke(null, key);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Unlike loadFromProfile, which reads from Resources.getSystem(), this reads both values from
     * the app's own resources; when the flag is "true" it parses the profile XML string and
     * returns the text of the first element named configItem.
     */
    public static String getValueFromCDA(Context context, String configItem) {
        String itemValue = "";
        TypedValue cdaState = new TypedValue();
        Resources resources = context.getResources();
        try {
            resources.getValue("@FIHCDAOneImage@isCDAValid", cdaState, false);
            if (cdaState.coerceToString().equals("true")) {
                resources.getValue("@FIHCDAOneImage@getProfileInfo", cdaState, false);
                // If coerceToString returns null, toString throws and the outer catch returns "".
                String xmlstr = cdaState.coerceToString().toString();
                Log.i(LOG_TAG, "@FIHCDAOneImage@getProfileInfo xmlstr:" + xmlstr);
                if (xmlstr != null && (!xmlstr.equals(""))) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();

                    StringReader reader = new StringReader(xmlstr);
                    InputSource inputSource = new InputSource(reader);
                    Document docs = builder.parse(inputSource); // XML file to be parsed
                    Element root = docs.getDocumentElement();
                    // The inner catch keeps a missing configItem element from discarding a parsed
                    // document; either way the result is "".
                    try {
                        NodeList list = root.getElementsByTagName(configItem);
                        Element module = (Element) list.item(0);
                        Node value = module.getFirstChild();
                        itemValue = value.getNodeValue();
                        Log.i(LOG_TAG, "itemValue: " + itemValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(LOG_TAG, "get item value failed");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemValue;
    }

    /**
     * Reads from the same file that setValueToPreference and parserProfile write; returns null
     * when the key was never stored.
     */
    public static String getValueFromPreference(Context context, String key) {
        String ret = null;
        SharedPreferences mPref = context.getSharedPreferences("cda_prefs_file", Context.MODE_PRIVATE);
        ret = mPref.getString(key, null);

        return ret;
    }

    /**
     * Looks up the Settings app's string by name; getIdentifier returns 0 for an unknown name and
     * getString(0) then throws, so any failure yields the literal "Err".
     */
    public static String getWifiText(Context ctx) {
        try {
            PackageManager pkgMgr = ctx.getPackageManager();
            Resources res = pkgMgr.getResourcesForApplication("com.android.settings");
            return res.getString(res.getIdentifier("wifi_settings_title", "string",
                    "com.android.settings"));
        } catch (Exception ex) {

        }
        return "Err";
    }

    /**
     * Each service that answers the action names an account type in its meta-data under
     * com.cust.settings.account.type; the method returns true as soon as AccountManager reports at
     * least one account of any such type.
     */
    public static boolean isAccountLogin(Context context) {
        boolean ret = false;

        Intent intent = new Intent("com.cust.settings.action.ACCOUNT");
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent,
                PackageManager.GET_META_DATA);

        String intentBinderAccount = "com.cust.settings.account.type";
        String accountType;

        for (int i = 0; i < list.size(); i++) {
            ResolveInfo resolve = list.get(i);
            // Services without service info or meta-data are skipped rather than failing the whole
            // check.
            if (resolve != null && resolve.serviceInfo != null
                    && resolve.serviceInfo.metaData != null) {
                accountType = resolve.serviceInfo.metaData.getString(intentBinderAccount);
                AccountManager Manager = AccountManager.get(context);
                Account[] accounts = Manager.getAccountsByType(accountType);

                Log.d("SetupWizard", "accounts.length =" + accounts.length);
                if (accounts.length > 0) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns false when the device reports no network info for the mobile type; otherwise returns
     * whether the Wi-Fi network state is CONNECTED.
     */
    public static boolean isExistWifi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null)
            return false;

        State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if (wifi == State.CONNECTED)
            return true;
        else
            return false;
    }

    /**
     * A nonzero value in the system setting faceplus_register_face means registered; a missing
     * setting reads as 0 and a failed read also leaves 0, so both give false.
     */
    public static boolean isFaceplusRegistered(Context ctx) {
        int faceplus_register_face = 0;
        try {
            faceplus_register_face = Settings.System.getInt(ctx.getContentResolver(),
                    "faceplus_register_face", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "faceplusRegisterFace =" + faceplus_register_face);
        return (faceplus_register_face != 0);
    }

    /**
     * True when at least one activity resolves an implicit intent with only this action set.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return resolveInfo.size() > 0;
    }

    /**
     * Reads a boolean from this app's resources.
     */
    public static boolean isMTKPlatform(Context context) {
        return context.getResources().getBoolean(R.bool.config_isMTKDevice);
    }

    /**
     * Calls checkCDAState first so the profile values may already be in preferences before the key
     * is read.
     */
    public static boolean isNeedToSetDefaultLauncher(Context context) {

        String SetDefaultLanucher;
        checkCDAState(context);
        // The key is spelled SetDefaultLanucher because parserProfile stores each element name as
        // written in the profile XML.
        SetDefaultLanucher = getValueFromPreference(context, "SetDefaultLanucher");
        // Only the exact string "false" gives false; any other stored value, such as "true" or
        // "1", gives true, and an absent key gives false.
        if (null != SetDefaultLanucher) {
            if (SetDefaultLanucher.equals("false")) {
                Log.i(LOG_TAG, "Not CT, no need to set default launcher");
                return false;
            } else {
                Log.i(LOG_TAG, "CT, need to set default launcher");
                return true;
            }
        }
        return false;
    }
    

    /**
     * Returns true only when an active network exists and reports itself connected; no
     * connectivity service or no active network gives false.
     */
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null)
            return false;
        else
            return info.isConnected();
    }

    /**
     * strPackage must be a flattened component "package/class"; without a "/" unflattenFromString
     * returns null and the next lines throw outside the try, while a class starting with "." is
     * resolved against the package, so "com.x/.Main" becomes com.x.Main.
     */
    public static boolean isPackageExist(Context ctx, String strPackage) {
        ComponentName component = ComponentName.unflattenFromString(strPackage);

        Intent intent = new Intent();
        intent.setClassName(component.getPackageName(), component.getClassName());
        PackageManager pm = ctx.getPackageManager();
        try {
            final List<ResolveInfo> appList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (appList == null)
                return false;
            // The explicit intent matches only that one activity, so a non-empty list means it is
            // installed, exported to this query and declares CATEGORY_DEFAULT.
            return !appList.isEmpty();
        } catch (Exception e) {
            Log.d("SetupWizard", "isPackageExist exception");
            e.printStackTrace();
            return false;
        }

    }

    /**
     * True when the package manager knows the package name; NameNotFoundException for an unknown
     * package lands in the catch and gives false.
     */
    public static boolean isPackageExisted(Context context,String pkgName){
        final PackageManager pm = context.getPackageManager();
        try{
            pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            return true;
        }catch(Exception e){
           e.printStackTrace();
           return false;
        }
    }
    
    /**
     * Requires the framework's config_showNavigationBar to be true and at least one of the two
     * navigation-style features to be present; if the framework lacks that bool, the identifier is
     * 0 and getBoolean throws, which is not caught here.
     */
    public static boolean isSupportDynamicNavigation(Context ctx) {
        boolean config_showNavigationBar;
        final Resources res = ctx.getResources();
        final int showNavigationBarId = res.getIdentifier("config_showNavigationBar",
                "bool", "android");
        config_showNavigationBar = res.getBoolean(showNavigationBarId);
        Log.i(LOG_TAG, "config_showNavigationBar: " + config_showNavigationBar);
        if (config_showNavigationBar
                && (ctx.getPackageManager().hasSystemFeature("com.melrolia.navigation.feature.style.infocus") || ctx
                        .getPackageManager().hasSystemFeature("com.melrolia.navigation.feature.style.tg"))) {
            return true;
        } else {
            return false;
        }
    }    

    /**
     * Resources.NotFoundException from either getValue call is not caught here; checkCDAState, the
     * caller in this class, catches it.
     */
    public static void loadFromProfile(Context context) {
        TypedValue cdaState = new TypedValue();

        boolean isValid = false;

        Resources resources = Resources.getSystem();

        resources.getValue("@FIHCDAOneImage@isCDAValid", cdaState, false);
        if (cdaState.coerceToString().equals("true")) {
            isValid = true;

        } else {
            Log.w(LOG_TAG, "Can't get CDA information....()");
        }
        if (true == isValid) {
            resources.getValue("@FIHCDAOneImage@getProfileInfo", cdaState, false);
            String xmlstr = cdaState.coerceToString().toString();

            // Profile values come from system resources, while the matching table and profile
            // files come from this app's XML resources.
            CdaProfileInfo oProfileInfo = parserCDAProfileInfoWithPullParser(xmlstr);
            String fileName = getCDAProfileName(context, oProfileInfo);
            Log.i(LOG_TAG, "fileName() :" + fileName);

            Resources pkgResources = context.getResources();
            StringBuilder rawfile = new StringBuilder();
            rawfile.append(context.getPackageName());
            rawfile.append(":xml/");
            rawfile.append(fileName);
            // With both type and package null, getIdentifier expects a full name such as
            // "<package>:xml/prof_ab"; it returns 0 when no such resource exists, and the check
            // below then skips parsing.
            int id = pkgResources.getIdentifier(rawfile.toString(), null, null);

            if (id > 0)
                parserProfile(context, id);
        }

    }

    /**
     * Returns the text of the Brand, Carrier and Locale elements, taking for each the last text
     * seen before its end tag; a null xmlstr returns an object with all fields null, and a parse
     * error returns null.
     */
    private static CdaProfileInfo parserCDAProfileInfoWithPullParser(String xmlstr) {
        String attrVal = "";

        CdaProfileInfo oProfileInfo = new CdaProfileInfo();
        XmlPullParserFactory factory = null;
        XmlPullParser parser = null;
        int event = 0;

        Log.i(LOG_TAG, "parserCDAProfileInfoWithPullParser() Begin");
        if (xmlstr == null || "" == xmlstr) {
            Log.i(LOG_TAG, "parserCDAProfileInfoWithPullParser() End");
            return oProfileInfo;
        }
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlstr));
            event = parser.getEventType();

            String tag = "";
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    Log.i(LOG_TAG, "Start tag " + parser.getName());
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = parser.getName();
                    Log.i(LOG_TAG, "End tag " + parser.getName());
                    if (tag.compareToIgnoreCase("Brand") == 0) {
                        oProfileInfo.strBrand = attrVal;
                    } else if (tag.compareToIgnoreCase("Carrier") == 0) {
                        oProfileInfo.strCarrier = attrVal;
                    } else if (tag.compareToIgnoreCase("Locale") == 0) {
                        oProfileInfo.strLocale = attrVal;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    Log.i(LOG_TAG, "Text " + parser.getText());
                    attrVal = parser.getText();
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.i(LOG_TAG, "parser exception:", e);
            return null;
        } catch (IOException e) {
            Log.i(LOG_TAG, "parser exception:", e);
            return null;
        } catch (Exception e) {
            Log.i(LOG_TAG, "parser exception:", e);
            return null;
        }
        Log.i(LOG_TAG, "parserCDAProfileInfoWithPullParser() End");
        return oProfileInfo;
    }

    /**
     * Stores every text event as a preference whose key is the name of the most recent start tag,
     * so <Cfg><SetDefaultLanucher>false</SetDefaultLanucher></Cfg> stores SetDefaultLanucher =
     * "false"; a repeated element name overwrites the earlier value.
     */
    private static void parserProfile(Context context, int resourceId) {

        Log.i(LOG_TAG, "parserProfile() Begin");
        XmlResourceParser xmlParser = context.getResources().getXml(resourceId);

        try {
            int event = xmlParser.getEventType();

            String key = "";
            String value = "";
            // Check all event until it is at the end of XML file
            while (event != XmlPullParser.END_DOCUMENT) {

                // check if at the start of tag
                if (event == XmlPullParser.START_TAG) {

                    Log.i(LOG_TAG, "Start tag " + xmlParser.getName());
                    key = xmlParser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    Log.i(LOG_TAG, "End tag " + xmlParser.getName());

                } else if (event == XmlPullParser.TEXT) {
                    Log.i(LOG_TAG, "Text " + xmlParser.getText());
                    value = xmlParser.getText();

                    // TextUtils.isEmpty only rejects null or zero-length strings, so
                    // whitespace-only text is still stored under the current key.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        Log.i(LOG_TAG, "key :" + key + " ,value :" + value);
                        // Each pair is committed on its own, so a parse error partway through
                        // leaves the pairs written before it in place.
                        setValueToPreference(context, key, value);
                    }
                }
                event = xmlParser.next();
            }

        } catch (IOException e) {
            Log.i(LOG_TAG, "parser exception:", e);
            return;
        } catch (Exception e) {
            Log.i(LOG_TAG, "parser exception:", e);
            return;
        } finally {
            if (xmlParser != null)
                xmlParser.close();
        }

        Log.i(LOG_TAG, "parserProfile() End");
    }

    /**
     * The delay in minutes comes from the string resource auto_shutdown_time, so "10" gives 60 ×
     * 10 × 1000 = 600000 ms, and an empty string gives 30 minutes (1800000 ms); non-numeric text
     * throws NumberFormatException, and values above 35791 overflow int.
     */
    public static void setAlarm(Context context, PendingIntent pendingIntent) {
        Intent intent;
        String temp_time;
        int countdown_time;

        temp_time = context.getResources().getString(R.string.auto_shutdown_time);
        if (temp_time != null && !temp_time.equals(""))
            countdown_time = 60 * Integer.valueOf(temp_time) * 1000;
        else
            countdown_time = 60 * 30 * 1000;
        Log.i(LOG_TAG, "countdown_time = " + countdown_time);

        intent = new Intent("com.melrolia.InfocusSetupWizard.SHUTDOWN");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With ELAPSED_REALTIME_WAKEUP, the trigger time counts from boot, so the countdown is
        // added to the time since boot.
        am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + countdown_time, pendingIntent);
    }

    /**
     * Schedules pendingIntent on the wall clock time ms after now; Calendar.add carries overflow
     * into larger fields, and a negative time puts the trigger in the past, which AlarmManager
     * fires right away.
     */
    public static void setAlarm(Context context, PendingIntent pendingIntent, int time) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.MILLISECOND, time);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
    }

    /**
     * AlarmManager.setTime changes the system wall clock and needs the SET_TIME permission; the
     * value is milliseconds since the epoch taken from the calendar.
     */
    public static void setDateTime(Context context, Calendar calendar) {
        Log.i(LOG_TAG, "setDateTime()");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            Log.i(LOG_TAG, "paramCalendar get time = " + calendar.getTimeInMillis());
            am.setTime(calendar.getTimeInMillis());
        } else
            Log.e(LOG_TAG, "failed to set the system time");
    }

    /**
     * Makes the fixed component the preferred activity for action: it gathers every activity that
     * resolves the action with CATEGORY_DEFAULT, keeps those with priority 0 as the candidate set,
     * clears each candidate package's preferred activities and uses the highest match value seen.
     */
    public static boolean setDefaultCompleteActivity(Context ctx, String action) {
        String comp = "com.evenwell.SetupWizard/com.melrolia.setupwizard.SetupWizardReceiver";
        // The fixed string always contains "/" and is not empty, so this guard never returns
        // false.
        if (!comp.contains("/") || comp.equals("") ) {
            Log.i(LOG_TAG, "Wrong Package Format!! ");
            return false;
        }
        ComponentName component = ComponentName.unflattenFromString(comp);

        Intent intent = new Intent();
        intent.setClassName(component.getPackageName(), component.getClassName());
        PackageManager pm = ctx.getPackageManager();

        Log.i(LOG_TAG, "PackageName: " + component.getPackageName() + " ClassName: "
                + component.getClassName());

        // Remove the old mapping.
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        int match = 0;
        int count;
        ComponentName[] set = null;

        Intent phoneIntent = new Intent(action, null);
        phoneIntent.addCategory(Intent.CATEGORY_DEFAULT);
        phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        final List<ResolveInfo> appList = pm.queryIntentActivities(phoneIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if (filter != null) {
            int N = appList.size();
            Log.i(LOG_TAG, "N: " + N);

            count = 0;
            for (int i = 0; i < N; i++) {
                ResolveInfo r = appList.get(i);
                // Any nonzero priority, negative or positive, is left out, so the set has N −
                // count entries; setDefaultLauncher leaves out only positive priorities.
                if (r.priority != 0) {
                    Log.d(LOG_TAG, "r.priority = " + r.priority + " " + r);
                    count++;
                }
            }
            Log.d(LOG_TAG, "count = " + count);
            set = new ComponentName[N - count];
            for (int i = 0, j = 0; i < N; i++) {
                ResolveInfo r = appList.get(i);
                Log.d(LOG_TAG, i + " : " + r);
                if (r.priority == 0) {
                    set[j] = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
                    Log.e(LOG_TAG, j + " : " + set[j]);
                    if (r.match > match) {
                        match = r.match;
                    }
                    // Clearing runs for each kept package before the existence check below, so a
                    // false return still leaves those packages' preferences cleared.
                    pm.clearPackagePreferredActivities(r.activityInfo.packageName);
                    j++;
                }
            }
        }

        if (false == isPackageExist(ctx, comp)) {
            Log.i(LOG_TAG, "package " + component.getPackageName() + "/" + component.getClassName()
                    + " not exist!!");
            return false;
        }
        // addPreferredActivity takes the filter, the best match class, the full set of competing
        // components and the chosen one, so it must come after the loop fills set and match.
        pm.addPreferredActivity(filter, match, set, new ComponentName(component.getPackageName(),
                component.getClassName()));

        return true;
    }

    /**
     * The build time property is in seconds and is scaled to milliseconds; the calendar is then
     * moved to noon on January 1 of the build year in the default time zone, and the clock is set
     * only when that moment is still ahead of now, so a clock already past it is left alone.
     */
    public static void setDefaultDateTime(Context context) {
        // A missing property reads as 0, which yields noon on January 1 of the epoch year.
        long timestamp = SystemProperties.getLong("ro.build.date.utc", 0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp * 1000);
        // January 1st of the build year, 12:00
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.after(Calendar.getInstance())) {
            setDateTime(context, c);
        } else
            Log.i(LOG_TAG, "no need to set time");
    }

    /**
     * Makes the component named in the config file the preferred home activity; the value must be
     * "package/class", and a missing file or tag gives "", which fails the "/" check and returns
     * false.
     */
    public static boolean setDefaultLauncher(Context ctx) {
        String defLauncher = ReadExternalDefaultCfgFile(ctx, "/system/etc/EvenwellSetupWizardCfg.xml",
                "setupwizard_default_launcher");
        if (!defLauncher.contains("/") || defLauncher.equals("") ) {
            Log.i(LOG_TAG, "Wrong Launcher Format!! ");
            return false;
        }
        ComponentName component = ComponentName.unflattenFromString(defLauncher);

        Intent intent = new Intent();
        intent.setClassName(component.getPackageName(), component.getClassName());
        PackageManager pm = ctx.getPackageManager();

        Log.i(LOG_TAG, "PackageName: " + component.getPackageName() + " ClassName: "
                + component.getClassName());

        // Remove the old home mapping.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_HOME);
        int match = 0;
        int count;
        ComponentName[] set = null;

        Intent phoneIntent = new Intent(Intent.ACTION_MAIN, null);
        phoneIntent.addCategory(Intent.CATEGORY_DEFAULT);
        phoneIntent.addCategory(Intent.CATEGORY_HOME);
        phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        final List<ResolveInfo> appList = pm.queryIntentActivities(phoneIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if (filter != null) {
            int N = appList.size();
            Log.d(LOG_TAG, "N = "+N);

            count = 0;
            for (int i = 0; i < N; i++) {
                ResolveInfo r = appList.get(i);
                // Only positive priorities are left out here, so home activities with negative
                // priority stay in the set and have their preferences cleared.
                if (r.priority > 0) {
                    Log.d(LOG_TAG, "r.priority = " + r.priority + " " + r);
                    count++;
                }
            }
            Log.d(LOG_TAG, "count = " + count);
            set = new ComponentName[N - count];
            for (int i = 0, j = 0; i < N; i++) {
                ResolveInfo r = appList.get(i);
                Log.d(LOG_TAG, "ResolveInfo:"+i + " : " + r);
                if (r.priority <= 0) {
                    set[j] = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
                    Log.e(LOG_TAG, "set["+j + "] : " + set[j]);
                    if (r.match > match) {
                        match = r.match;
                    }
                    // As in setDefaultCompleteActivity, clearing happens before the existence
                    // check, so returning false does not undo it.
                    pm.clearPackagePreferredActivities(r.activityInfo.packageName);
                    j++;
                }
            }
        }
        Log.d(LOG_TAG, "set.length : "+set.length);
        for(int i=0;i<set.length;i++)
        {
            Log.d(LOG_TAG, "set[] : "+set[i]);
        }
        // Passing defLauncher, which already contains "/", meets isPackageExist's precondition.
        if (false == isPackageExist(ctx, defLauncher)) {
            Log.i(LOG_TAG, "package " + component.getPackageName() + "/" + component.getClassName()
                    + " not exist!!");
            return false;
        } else {
            Log.d(LOG_TAG, "set default launcher");
            pm.addPreferredActivity(filter, match, set, new ComponentName(component.getPackageName(),
                    component.getClassName()));
            return true;
        }
    }

    /**
     * Returns 0 when the first style feature is present, 1 when only the second is, and -1 when
     * neither is; when both exist the first check wins.
     */
    private static int setStyle(Context ctx) {
        if (ctx.getPackageManager().hasSystemFeature("com.melrolia.navigation.feature.style.infocus"))
            return 0;
        else if (ctx.getPackageManager().hasSystemFeature("com.melrolia.navigation.feature.style.tg"))
            return 1;
        else
            return -1;
    }

    /**
     * Writes into the same file getValueFromPreference reads, overwriting any earlier value;
     * commit() writes synchronously and returns after the write finishes.
     */
    public static void setValueToPreference(Context context, String key, String value) {
        SharedPreferences mPref = context.getSharedPreferences("cda_prefs_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = mPref.edit();
        prefEdit.putString(key, value);
        prefEdit.commit();
    }
    

    /**
     * Sets a system property before asking for shutdown; a caller without the privileges that
     * SystemProperties.set requires gets an exception here, which is logged, and shutdown still
     * proceeds.
     */
    public static void shutdown(Context context) {
        try {
            Log.i("TAG::UPD", "42::SetupWizard");
            SystemProperties.set("sys.shutdown.reason.block", "true");
        } catch (Exception e) {
            Log.e(LOG_TAG, "BBSYS Log write fail");
            e.printStackTrace();
        }
        Intent mIntent = new Intent();
        // The shutdown action string differs by platform level, so the SDK level picks which one
        // the activity is started with.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Android 8.0 and later
            mIntent.setAction("com.android.internal.intent.action.REQUEST_SHUTDOWN");
        }else{
            // Before Android 8.0
            mIntent.setAction("android.intent.action.ACTION_REQUEST_SHUTDOWN");
        }
        // EXTRA_KEY_CONFIRM false asks for shutdown without a confirmation dialog, and
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
        mIntent.putExtra(Intent.EXTRA_KEY_CONFIRM, false);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing handler or a permission refusal ends in this catch, so the method returns
        // normally whether or not shutdown was requested.
        try {
            context.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
