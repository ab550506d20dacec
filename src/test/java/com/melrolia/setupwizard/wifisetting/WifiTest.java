/*
 * Robolectric tests of the Wi-Fi setup pages. open starts a handler activity, takes the page
 * intent it sent for result, and builds that page from it. The tests then read rows, tap networks,
 * press dialog buttons or skip. routeOn hands the page's result back to the handler and names the
 * page the handler starts next. Fields handler, started, page and pageController are set by open
 * and shared by every helper, so open must come first. ShadowWifi fills in the WifiManager calls
 * the pages make that Robolectric does not implement, and a @Before makes AsyncTasks run inline.
 */
package com.melrolia.setupwizard.wifisetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.Preference;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;
import com.melrolia.setupwizard.AllWiFiPickerHandler;
import com.melrolia.setupwizard.CommFunc;
import com.melrolia.setupwizard.WiFiPickerHandler;
import com.melrolia.setupwizard.wifisetting.settingslib.wifi.AccessPoint;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiTest.ShadowWifi.class)
public class WifiTest {

    /** The system's part that Robolectric's WifiManager lacks: save, forget, ephemeral networks. */
    @Implements(WifiManager.class)
    public static class ShadowWifi extends ShadowWifiManager {
        /**
         * This field is set by disableEphemeralNetwork and is static so the test can read it
         * without the shadow instance.
         */
        static String ephemeralDisabled;

        @Implementation
        protected void save(WifiConfiguration config, WifiManager.ActionListener listener) {
            // Saving goes straight into the shadow's configured networks; the listener is not
            // called back.
            addNetwork(config);
        }

        @Implementation
        protected void forget(int netId, WifiManager.ActionListener listener) {
            // Forgetting removes the configuration by its network id, which test tapOpenConnects
            // checks through getWifiConfiguration.
            removeNetwork(netId);
        }

        @Implementation
        protected void disableEphemeralNetwork(String ssid) {
            ephemeralDisabled = ssid;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = context.getSystemService(WifiManager.class);
    /**
     * The handler starts the page for result, then routes to the next step on the result it gets
     * back.
     */
    private Activity handler;
    /**
     * This intent-for-result is kept so that routeOn can return the page's result against the same
     * intent.
     */
    private IntentForResult started;
    private Activity page;
    /**
     * The controller is kept so that a test can recreate the page, as on rotation.
     */
    private ActivityController<? extends Activity> pageController;

    private static ScanResult scan(String ssid, String capabilities, int rssi) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The capabilities string decides how the page shows security: [ESS] alone is open, while
        // WPA2-PSK, WPA2-EAP and WEP entries are shown as secured.
        result.capabilities = capabilities;
        result.level = rssi;
        return result;
    }

    private int save(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration holds an SSID in double quotes, so Home is stored as "\"Home\"".
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // This returns the id addNetwork assigned, which tests use to check forgetting.
        return wifi.addNetwork(config);
    }

    /** The page rebuilds its list 300 ms after a change, through an AsyncTask run here at once. */
    @Before
    public void runAsyncTasksInline() {
        // With Runnable::run, each AsyncTask body runs on the calling thread the moment it is
        // executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void settle() {
        // 500 ms is past the page's 300 ms rebuild delay, so the list is up to date after each
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void open(Class<? extends Activity> handlerClass, Class<? extends Activity> pageClass,
            ScanResult... results) {
        // Scan results are set before the handler starts so that the page's first list already has
        // them.
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        handler = Robolectric.buildActivity(handlerClass).setup().get();
        started = shadowOf(handler).getNextStartedActivityForResult();
        // The handler starts the page for result with request code 1020.
        assertEquals(pageClass.getName(), started.intent.getComponent().getClassName());
        assertEquals(1020, started.requestCode);
        // The page is built from the exact intent the handler sent, with its extras.
        pageController = Robolectric.buildActivity(pageClass, started.intent).setup();
        page = pageController.get();
        settle();
    }

    private void openWifi(ScanResult... results) {
        open(WiFiPickerHandler.class, Wifiactivity.class, results);
    }

    /** The page's result, handed to its handler; returns the page the routing starts next. */
    private String routeOn(int resultCode) {
        // The page must have finished with the expected code before its result is handed back.
        assertTrue(page.isFinishing());
        assertEquals(resultCode, shadowOf(page).getResultCode());
        shadowOf(handler).receiveResult(started.intent, resultCode, null);
        // The handler's next activity class name, with the package prefix removed, e.g.
        // com.melrolia.setupwizard.LockScreenHandler becomes LockScreenHandler.
        return shadowOf(handler).getNextStartedActivity().getComponent().getClassName()
                .replace("com.melrolia.setupwizard.", "");
    }

    /** Each row as the user sees it: "icon title|summary". */
    private List<String> rows() {
        ListView list = page.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Header and footer views are skipped, so rows holds only adapter rows. The IP footer is
        // read separately in the see-all test.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ImageView icon = row.findViewById(android.R.id.icon);
            // The icon is named by the resource it was inflated from, giving rows such as
            // "ic_wifi_lock_signal_4_dark Home|Saved"; an empty summary leaves nothing after the
            // bar.
            rows.add(context.getResources().getResourceEntryName(
                    shadowOf(icon.getDrawable()).getCreatedFromResId()) + " "
                    + ((TextView) row.findViewById(android.R.id.title)).getText() + "|"
                    + ((TextView) row.findViewById(android.R.id.summary)).getText());
        }
        return rows;
    }

    private void tap(String title) {
        ListView list = page.findViewById(android.R.id.list);
        // Every position is searched, and only Preference items are matched by their title text.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && title.equals(((Preference) item).getTitle().toString())) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        // Throwing here makes a missing row fail the test instead of doing nothing.
        throw new AssertionError(title + " not listed");
    }

    /** Presses a button of the dialog on top: button1 positive, button2 negative, button3 neutral. */
    private static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // This runs whatever the button's handler posted before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void skip() {
        page.findViewById(R.id.skip_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void wifiIs(String ssid, DetailedState state) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // The shadow's connection info now reports this SSID.
        wifi.connect(config, null);
        // Only CONNECTED maps to State.CONNECTED; any other detailed state is reported as
        // CONNECTING.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0,
                true, state == DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED
                        : NetworkInfo.State.CONNECTING);
        shadowOf(context.getSystemService(ConnectivityManager.class))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // The broadcast carries the same NetworkInfo that was set on ConnectivityManager, so both
        // sources agree.
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    private static void setSims(int count) {
        SubscriptionInfo[] sims = new SubscriptionInfo[count];
        for (int i = 0; i < count; i++) {
            // Subscription ids run from 1 to count.
            sims[i] = SubscriptionInfoBuilder.newBuilder().setId(i + 1).buildSubscriptionInfo();
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(sims);
    }

    @Test
    public void listsFiveReachableNetworks_thenSeeAllAndSimData() {
        setSims(1);
        save("Home");
        save("Away");
        openWifi(scan("Cafe", "[ESS]", -50), scan("Home", "[WPA2-PSK-CCMP][ESS]", -60),
                scan("Lab", "[WEP][ESS]", -70), scan("Bus", "[ESS]", -80),
                scan("Shop", "[WPA2-EAP-CCMP][ESS]", -90), scan("Far", "[ESS]", -95), scan("", "[ESS]", -40));
        // Five named networks are listed, strongest first, and Home shows Saved because it was
        // configured beforehand. Far at -95 and the empty SSID are not listed. The list ends with
        // the See all row and, with one SIM, the SIM data row.
        assertEquals(Arrays.asList("ic_wifi_signal_4_dark Cafe|",
                "ic_wifi_lock_signal_4_dark Home|Saved", "ic_wifi_lock_signal_3_dark Lab|Secured",
                "ic_wifi_signal_2_dark Bus|", "ic_wifi_lock_signal_1_dark Shop|Secured",
                "ic_see_all_wifi See all networks|",
                "ic_signal_cellular_4_bar_black_24dp SIM data|"), rows());
    }

    @Test
    public void tapOpenConnects_securedAsksPassword_savedOffersForget() {
        int homeId = save("Home");
        openWifi(scan("Cafe", "[ESS]", -50), scan("Lab", "[WPA2-PSK-CCMP][ESS]", -60),
                scan("Home", "[WPA2-PSK-CCMP][ESS]", -70));
        tap("Cafe");
        // An open network connects on tap, without a dialog.
        assertEquals("\"Cafe\"", wifi.getConnectionInfo().getSSID());

        tap("Lab");
        // Recreated, as on a rotation, the page shows the dialog of the same network again.
        pageController.recreate();
        page = pageController.get();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Lab", shadowOf(dialog).getTitle().toString());
        // An unsaved network's dialog hides the third, forget, button.
        assertEquals(View.GONE, dialog.findViewById(android.R.id.button3).getVisibility());
        EditText password = dialog.findViewById(R.id.wifi_dialog_password);
        assertEquals(View.VISIBLE, password.getVisibility());
        password.setText("secret");
        press(android.R.id.button1);
        assertEquals("\"Lab\"", wifi.getConnectionInfo().getSSID());
        // Index 1 because Home was saved at index 0 before the page opened. The password is stored
        // quoted, as WifiConfiguration expects.
        WifiConfiguration lab = wifi.getConfiguredNetworks().get(1);
        assertEquals("\"Lab\"", lab.SSID);
        assertEquals("\"secret\"", lab.preSharedKey);

        tap("Home");
        // On a saved network's dialog the third button forgets it, removing its configuration.
        press(android.R.id.button3);
        assertNull(shadowOf(wifi).getWifiConfiguration(homeId));
    }

    @Test
    public void tapConnectedNetwork_goesOn() {
        wifiIs("Cafe", DetailedState.CONNECTED);
        openWifi(scan("Lab", "[WPA2-PSK-CCMP][ESS]", -50), scan("Cafe", "[ESS]", -70));
        // The connected network comes first even though Lab is stronger, with its icon at level 3
        // for -70 and the summary Connected.
        assertEquals("ic_wifi_signal_3_dark Cafe|Connected", rows().get(0));
        tap("Cafe");
        assertEquals("LockScreenHandler", routeOn(Activity.RESULT_OK));
    }

    @Test
    public void pickedNetworkConnected_goesOn() {
        openWifi(scan("Cafe", "[ESS]", -50), scan("Bus", "[ESS]", -60));
        tap("Bus");
        // Tapping an open network does not finish the page; it finishes only once the network
        // reports connected.
        assertFalse(page.isFinishing());
        wifiIs("Bus", DetailedState.CONNECTED);
        // Settling lets the page act on the connected broadcast before the page's result is
        // checked.
        settle();
        assertEquals("LockScreenHandler", routeOn(Activity.RESULT_OK));
    }

    @Test
    public void skip_asksFirst_skipAnywayGoesToDateTime() {
        openWifi(scan("Cafe", "[ESS]", -50));
        skip();
        // The negative button keeps the page open; the positive one on the second try skips.
        press(android.R.id.button2);
        assertFalse(page.isFinishing());

        skip();
        press(android.R.id.button1);
        assertEquals("true", CommFunc.getValueFromPreference(context, "wifi_skiped"));
        assertEquals("DateTimeSetupHandler", routeOn(Activity.RESULT_OK));
    }

    @Test
    public void skipWhenConnected_goesOn() {
        wifiIs("Cafe", DetailedState.CONNECTED);
        openWifi(scan("Cafe", "[ESS]", -50));
        skip();
        // When already connected, skip shows no dialog and goes on as after a connection.
        assertEquals("LockScreenHandler", routeOn(Activity.RESULT_OK));
    }

    @Test
    public void seeAll_listsEveryNetwork_addNetwork_ipFooter_skip() {
        ScanResult[] scans = {scan("A", "[ESS]", -50), scan("B", "[ESS]", -55), scan("C", "[ESS]", -60),
                scan("D", "[ESS]", -65), scan("E", "[ESS]", -70), scan("F", "[WEP]", -75)};
        openWifi(scans);
        tap("See all networks");
        // See all stores see_all_wifi_networks as "true", and the handler then routes to
        // AllWiFiPickerHandler.
        assertEquals("true", CommFunc.getValueFromPreference(context, "see_all_wifi_networks"));
        assertEquals("AllWiFiPickerHandler", routeOn(Activity.RESULT_OK));

        // The all-networks page is opened through its own handler with the same six scans.
        open(AllWiFiPickerHandler.class, AllWifiActivity.class, scans);
        // All six networks are listed, F shows Secured from [WEP], and Add network is the seventh
        // row.
        assertEquals(7, rows().size());
        assertEquals("ic_wifi_lock_signal_3_dark F|Secured", rows().get(5));
        assertEquals("ic_add_network Add network|", rows().get(6));
        ListView list = page.findViewById(android.R.id.list);
        // The last adapter position is the IP footer, which reads Unavailable in this test.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals("Unavailable", ((TextView) footer.findViewById(R.id.ip_title)).getText().toString());

        tap("Add network");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wifi_dialog_ssid)).setText("Guest");
        ((Spinner) dialog.findViewById(R.id.wifi_dialog_security)).setSelection(AccessPoint.SECURITY_PSK);
        ((EditText) dialog.findViewById(R.id.wifi_dialog_password)).setText("secret");
        press(android.R.id.button1);
        // Index 0 because nothing was saved earlier in this test; the PSK choice in the spinner
        // sets WPA_PSK key management.
        WifiConfiguration guest = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"Guest\"", guest.SSID);
        assertTrue(guest.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));

        skip();
        press(android.R.id.button1);
        // Skipping from the all-networks page ends with RESULT_FIRST_USER, yet the handler still
        // routes to DateTimeSetupHandler.
        assertEquals("DateTimeSetupHandler", routeOn(Activity.RESULT_FIRST_USER));
    }

    @Test
    public void simDataRow_withTwoSims_goesToDataSimStep() {
        setSims(2);
        openWifi(scan("Cafe", "[ESS]", -50));
        tap("SIM data");
        // With two SIMs, the SIM data row routes to DualSIMDataHandler.
        assertEquals("DualSIMDataHandler", routeOn(Activity.RESULT_OK));
    }

    @Test
    public void backKey_goesBackToWelcome_andStartResetsFlags() {
        CommFunc.setValueToPreference(context, "see_all_wifi_networks", "true");
        CommFunc.setValueToPreference(context, "wifi_skiped", "true");
        openWifi(scan("Cafe", "[ESS]", -50));
        // Opening the page resets both flags to "false", even though they were "true" before.
        assertEquals("false", CommFunc.getValueFromPreference(context, "see_all_wifi_networks"));
        assertEquals("false", CommFunc.getValueFromPreference(context, "wifi_skiped"));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back finishes the page with RESULT_CANCELED, and the handler returns to
        // WelcomeSetupWizard.
        assertEquals("WelcomeSetupWizard", routeOn(Activity.RESULT_CANCELED));
    }

    @Test
    public void signalLevelFromRssi_linearFromMinus100ToMinus55() {
        // The five RSSIs sit on each side of the icon steps: -66 and -67 give icons 4 and 3, -88
        // and -89 give 2 and 1, and -100, the bottom of the range, still shows icon 1.
        openWifi(scan("a", "[ESS]", -66), scan("b", "[ESS]", -67), scan("c", "[ESS]", -88),
                scan("d", "[ESS]", -89), scan("e", "[ESS]", -100));
        assertEquals(Arrays.asList("ic_wifi_signal_4_dark a|", "ic_wifi_signal_3_dark b|",
                "ic_wifi_signal_2_dark c|", "ic_wifi_signal_1_dark d|", "ic_wifi_signal_1_dark e|"),
                rows().subList(0, 5));
    }

    @Test
    public void forgetUnsavedConnectingNetwork_disablesItAsEphemeral() {
        wifiIs("Cafe", DetailedState.CONNECTING);
        openWifi(scan("Cafe", "[ESS]", -50));
        tap("Cafe");
        // The status line reports the connecting state, and "None" reflects the open [ESS] scan.
        assertEquals("Status: Connecting\u2026\nSecurity: None", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.wifi_dialog_info)).getText().toString());
        press(android.R.id.button3);
        // For a network that was never saved, the forget button disables it as ephemeral by its
        // quoted SSID instead of forgetting a configuration.
        assertEquals("\"Cafe\"", ShadowWifi.ephemeralDisabled);
    }
}
