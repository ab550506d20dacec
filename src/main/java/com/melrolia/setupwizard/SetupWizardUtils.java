/*
 * Static helpers for the wizard: counting active SIM subscriptions, checking that an activity can
 * be resolved, launching a suggested-app activity for a result, reading and writing the global
 * device_provisioned setting, checking a resource flag for a debug build, and resolving an HTTP
 * redirect. getRedirectUrl blocks on the network, so startLRAppDownload calls it on a new thread
 * and then opens the resolved address with an ACTION_VIEW intent. No method keeps state between
 * calls.
 */
package com.melrolia.setupwizard;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.evenwell.SetupWizard.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class SetupWizardUtils {
    /**
     * launchSuggestApp passes this code to startActivityForResult, so the launching activity's
     * onActivityResult matches on it.
     */
    public static final int REQUEST_CODE_SUGGESTAPP = 100;
    public static final String SUGGEST_APP_ACTION = "com.nbc.action.LAUNCH_SUGGESTEDAPP";
    public static final String SUGGEST_APP_ACTIVITY = "com.nbc.suggestedapp.SuggestedAppMainActivity";
    public static final String SUGGEST_APP_LIGHTROOM_ACTIVITY = "com.nbc.suggestedapp.SuggestedLRActivity";
    public static final String SUGGEST_APP_PACKAGE = "com.nbc.suggestedapp";
    private static final String TAG = "WizardUtils";
    private static final boolean isDebug = true;
    // Serialized wizard stack data (UTF-16LE strings with length prefixes).
    static final byte[] WIZARD_STACK_DATA = {44, 0, 0, 0, 99, 0, 111, 0, 109, 0, 46, 0, 103, 0, 111, 0, 111, 0, 103, 0, 108, 0, 101,
            0, 46, 0, 97, 0, 110, 0, 100, 0, 114, 0, 111, 0, 105, 0, 100, 0, 46, 0, 119, 0, 105, 0, 122, 0, 97, 0, 114,
            0, 100, 0, 109, 0, 97, 0, 110, 0, 97, 0, 103, 0, 101, 0, 114, 0, 46, 0, 87, 0, 105, 0, 122, 0, 97, 0, 114,
            0, 100, 0, 83, 0, 116, 0, 97, 0, 99, 0, 107, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 68, 0, 0, 0, 97, 0, 110,
            0, 100, 0, 114, 0, 111, 0, 105, 0, 100, 0, 46, 0, 114, 0, 101, 0, 115, 0, 111, 0, 117, 0, 114, 0, 99, 0,
            101, 0, 58, 0, 47, 0, 47, 0, 99, 0, 111, 0, 109, 0, 46, 0, 101, 0, 118, 0, 101, 0, 110, 0, 119, 0, 101, 0,
            108, 0, 108, 0, 46, 0, 83, 0, 101, 0, 116, 0, 117, 0, 112, 0, 87, 0, 105, 0, 122, 0, 97, 0, 114, 0, 100, 0,
            47, 0, 114, 0, 97, 0, 119, 0, 47, 0, 99, 0, 117, 0, 115, 0, 116, 0, 111, 0, 109, 0, 95, 0, 119, 0, 105, 0,
            122, 0, 97, 0, 114, 0, 100, 0, 95, 0, 115, 0, 99, 0, 114, 0, 105, 0, 112, 0, 116, 0, 0, 0, 0, 0, 1, 0, 0, 0,
            7, 0, 0, 0, 119, 0, 101, 0, 108, 0, 99, 0, 111, 0, 109, 0, 101, 0, 0, 0, 76, 0, 0, 0, 105, 0, 110, 0, 116,
            0, 101, 0, 110, 0, 116, 0, 58, 0, 35, 0, 73, 0, 110, 0, 116, 0, 101, 0, 110, 0, 116, 0, 59, 0, 97, 0, 99, 0,
            116, 0, 105, 0, 111, 0, 110, 0, 61, 0, 99, 0, 111, 0, 109, 0, 46, 0, 101, 0, 118, 0, 101, 0, 110, 0, 119, 0,
            101, 0, 108, 0, 108, 0, 46, 0, 115, 0, 101, 0, 116, 0, 117, 0, 112, 0, 119, 0, 105, 0, 122, 0, 97, 0, 114,
            0, 100, 0, 46, 0, 97, 0, 99, 0, 116, 0, 105, 0, 111, 0, 110, 0, 46, 0, 87, 0, 101, 0, 108, 0, 99, 0, 111, 0,
            109, 0, 101, 0, 83, 0, 101, 0, 116, 0, 117, 0, 112, 0, 87, 0, 105, 0, 122, 0, 97, 0, 114, 0, 100, 0, 59, 0,
            101, 0, 110, 0, 100, 0, 0, 0, 0, 0, 50, 0, 0, 0, 99, 0, 111, 0, 109, 0, 46, 0, 103, 0, 111, 0, 111, 0, 103,
            0, 108, 0, 101, 0, 46, 0, 97, 0, 110, 0, 100, 0, 114, 0, 111, 0, 105, 0, 100, 0, 46, 0, 119, 0, 105, 0, 122,
            0, 97, 0, 114, 0, 100, 0, 109, 0, 97, 0, 110, 0, 97, 0, 103, 0, 101, 0, 114, 0, 46, 0, 87, 0, 105, 0, 122,
            0, 97, 0, 114, 0, 100, 0, 66, 0, 114, 0, 97, 0, 110, 0, 99, 0, 104, 0, 65, 0, 114, 0, 114, 0, 97, 0, 121, 0,
            0, 0, 0, 0, 17, 0, 0, 0, 99, 0, 104, 0, 101, 0, 99, 0, 107, 0, 95, 0, 117, 0, 115, 0, 101, 0, 114, 0, 95, 0,
            117, 0, 110, 0, 108, 0, 111, 0, 99, 0, 107, 0, 0, 0, 3, 0, 0, 0, 101, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 99,
            0, 104, 0, 101, 0, 99, 0, 107, 0, 95, 0, 117, 0, 115, 0, 101, 0, 114, 0, 95, 0, 117, 0, 110, 0, 108, 0, 111,
            0, 99, 0, 107, 0, 95, 0, 113, 0, 114, 0, 0, 0, 0, 0, 102, 0, 0, 0, 0, 0, 0, 0, 22, 0, 0, 0, 99, 0, 104, 0,
            101, 0, 99, 0, 107, 0, 95, 0, 117, 0, 115, 0, 101, 0, 114, 0, 95, 0, 117, 0, 110, 0, 108, 0, 111, 0, 99, 0,
            107, 0, 95, 0, 100, 0, 101, 0, 109, 0, 111, 0, 0, 0, 0, 0, 111, 0, 0, 0, 0, 0, 0, 0, 35, 0, 0, 0, 99, 0,
            104, 0, 101, 0, 99, 0, 107, 0, 95, 0, 117, 0, 115, 0, 101, 0, 114, 0, 95, 0, 117, 0, 110, 0, 108, 0, 111, 0,
            99, 0, 107, 0, 95, 0, 100, 0, 112, 0, 109, 0, 95, 0, 117, 0, 115, 0, 101, 0, 114, 0, 95, 0, 99, 0, 111, 0,
            109, 0, 112, 0, 108, 0, 101, 0, 116, 0, 101, 0, 0, 0};

    /**
     * Maps a null list to 0 so callers can compare the count directly; each active subscription
     * counts once, so two active SIMs yield 2.
     */
    public static int getSIMCardCount(Context context) {
        List<SubscriptionInfo> subList = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        return subList == null ? 0 : subList.size();
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities declaring CATEGORY_DEFAULT, the same set an
     * implicit startActivity can reach; any exception is printed and reported as false.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        try {
            return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resolves an explicit package and class with no flags, so the result is true only when
     * resolveActivity finds that exact component.
     */
    public static boolean isSuggestAppExist(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent queryIntent = new Intent();
        boolean appExisted = false;
        queryIntent.setClassName("com.nbc.suggestedapp", "com.nbc.suggestedapp.SuggestedAppMainActivity");
        if (pm.resolveActivity(queryIntent, 0) != null) {
            appExisted = true;
        }
        Log.i(TAG, "appExisted = " + appExisted);
        return appExisted;
    }

    /**
     * direction travels as an int extra named "direction"; if the launch throws, the exception is
     * only printed, so the caller gets no onActivityResult callback for that attempt.
     */
    public static void launchSuggestApp(Activity activity, int direction) {
        Intent intent = new Intent();
        intent.setClassName("com.nbc.suggestedapp", "com.nbc.suggestedapp.SuggestedAppMainActivity");
        intent.putExtra("direction", direction);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SUGGESTAPP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writing a global setting needs the WRITE_SECURE_SETTINGS permission; isDeviceProvisioned
     * reads the same key, so writing 1 and later 0 flips its answer back to false.
     */
    public static void setDeviceProvisioned(Context context, int isProvisioned) {
        Settings.Global.putInt(context.getContentResolver(), "device_provisioned", isProvisioned);
    }

    public static boolean isDeviceProvisioned(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Log.d(TAG, "SDK Version: " + Build.VERSION.SDK_INT);
        boolean isDeviceProvisioned = false;
        // A missing setting reads as the default 0, so a device that never wrote the key counts as
        // not provisioned; any non-zero value, not only 1, counts as provisioned.
        if (Settings.Global.getInt(resolver, "device_provisioned", 0) != 0) {
            isDeviceProvisioned = true;
        }
        Log.d(TAG, "isDeviceProvisioned: " + isDeviceProvisioned);
        return isDeviceProvisioned;
    }

    public static boolean isDebugVersion(Context context) {
        // The comparison is exact and case-sensitive, so a resource value such as "DebugType"
        // counts as a non-debug build.
        boolean isDebugVersion = context.getResources().getString(R.string.version_type).equals("debugtype");
        Log.i(TAG, "isDebugVersion:" + isDebugVersion);
        return isDebugVersion;
    }

    /**
     * Makes one request without following redirects and returns that response's Location header: a
     * 302 reply yields its target, a 200 reply yields null, and an IOException also yields null.
     * The call blocks on the network, which the platform rejects on the main thread.
     */
    public static String getRedirectUrl(String strUrl) {
        String strRedirLocation = null;
        try {
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
            // With redirects followed, the connection would end on the final page and its Location
            // header would usually be absent.
            httpUrlConnection.setInstanceFollowRedirects(false);
            httpUrlConnection.setConnectTimeout(5000);
            // getHeaderField is what actually connects and sends the request; the 5000 ms timeout
            // covers opening the connection only.
            strRedirLocation = httpUrlConnection.getHeaderField("Location");
            httpUrlConnection.disconnect();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return strRedirLocation;
    }

    public static void startLRAppDownload(final Context context) {
        Log.d(TAG, "open google play through http");

        // A separate thread keeps the network call off the main thread; it is not joined, so this
        // method returns before the lookup finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String strUrl = "https://c00.adobe.com/f81a9ea6bc7856d9a36788ad4b16443ca4f5437661e3279e9972886eb2e84685/8asdcch9/g/com.adobe.lrmobile";

                String strRedirLocation = getRedirectUrl(strUrl);
                Log.d(TAG, "got redirect url = " + strRedirLocation);

                // Without a redirect there is nothing to open, so the thread ends silently and the
                // caller is not told.
                if (strRedirLocation == null) {
                    return;
                }

                Uri uri = Uri.parse(strRedirLocation);
                // No FLAG_ACTIVITY_NEW_TASK is added, so context needs to be an Activity for this
                // start to succeed.
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                context.startActivity(intent);
            }
        }).start();
    }
}
