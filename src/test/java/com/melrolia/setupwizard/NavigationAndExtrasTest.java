/*
 * Robolectric tests for the routing handlers and for the navigation style, anti-virus, suggested
 * app, download and phone mode pages. A handler is opened with an empty intent and starts its page
 * for a result. The helpers check that page's class and request code, open it with the same
 * intent, and feed its result code back to the handler; routed() then reads the page the handler
 * launched next. The handler and started fields carry this state from openFrom or openStarted to
 * answer, so those calls must come in that order. System features, installed activities, telephony
 * state and static BaseActivity fields are set through shadows to pick each branch.
 */
package com.melrolia.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.internal.app.LocalePicker;
import com.evenwell.SetupWizard.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationAndExtrasTest {

    /**
     * System feature names that pick the navigation style; tests turn them on and off with
     * setSystemFeature.
     */
    private static final String INFOCUS = "com.melrolia.navigation.feature.style.infocus";
    private static final String TG = "com.melrolia.navigation.feature.style.tg";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());
    /**
     * Set by openFrom or by a test, and read by openStarted and answer.
     */
    private Activity handler;
    /**
     * The last intent the handler started for a result, so that answer can hand the page's result
     * back to the matching request.
     */
    private IntentForResult started;

    @Before
    public void plainDevice() {
        // The welcome page sets these from the resources: no CDA, no brand; English chosen.
        LocalePicker.updateLocale(Locale.US);
        BaseActivity.isWizardScriptOverlay = false;
        BaseActivity.isCDAValid = false;
        BaseActivity.mBrand = "";
    }

    /**
     * Static fields outlive each test instance, so they are set to fixed values after every test.
     */
    @After
    public void leaveAsFound() {
        BaseActivity.isWizardScriptOverlay = false;
        BaseActivity.isCDAValid = true;
    }

    private static <T extends Activity> T open(Class<T> page, Intent intent) {
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** Starts the handler as the routing does and opens the page it starts for its result. */
    private <T extends Activity> T openFrom(Class<? extends Activity> handlerClass, Class<T> page,
            int requestCode) {
        handler = open(handlerClass, new Intent());
        return openStarted(page, requestCode);
    }

    private <T extends Activity> T openStarted(Class<T> page, int requestCode) {
        // Consumes the handler's next for-result start and checks its class and request code. The
        // page is opened with that same intent, so it sees whatever extras the handler put on it.
        started = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals(page.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return open(page, started.intent);
    }

    /** Hands the finished page's result back to its handler, as Android does. */
    private void answer(Activity page, int expected) {
        // The page must already be finishing with the expected code before the code is delivered
        // to the handler's result callback.
        assertTrue(page.isFinishing());
        assertEquals(expected, shadowOf(page).getResultCode());
        shadowOf(handler).receiveResult(started.intent, expected, null);
    }

    /** The wizard page that the routing launched next. */
    private String routed() {
        // Reads from the application-wide queue and removes the entry, so consecutive calls see
        // successive launches.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName().replace("com.melrolia.setupwizard.", "");
    }

    private int setting(String name) {
        // Returns -1 when the setting is absent, which the phone mode tests use to mean that
        // nothing was stored.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    private void install(String pkg, String cls) {
        // Registers only an activity for the package, which is enough for the pages' resolve
        // checks.
        pm.addActivityIfNotPresent(new ComponentName(pkg, cls));
    }

    /** The Google setup wizard is present: its wizard script runs the pages. */
    private void installWizardScript() {
        install("com.google.android.setupwizard", "com.google.android.setupwizard.SetupWizardActivity");
    }

    private NavigationSelect openNavigation() {
        NavigationSelect page = openFrom(AddNaviSelectionHandler.class, NavigationSelect.class, 2007);
        // Runs posted work so the list adapter has laid out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static View modeRow(NavigationSelect page, int row) {
        // Indexes visible children, which matches adapter positions here because both rows fit on
        // screen.
        return ((ListView) page.findViewById(android.R.id.list)).getChildAt(row);
    }

    private static boolean modeChecked(NavigationSelect page, int row) {
        // A click can post its list refresh, so the looper is run before the radio button is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RadioButton) modeRow(page, row).findViewById(android.R.id.button1)).isChecked();
    }

    @Test
    @Config(shadows = ShadowBooleans.class)
    public void navigation_nextStoresAndBroadcastsChoice_backGoesBack() {
        // ShadowBooleans, registered by @Config, sets config_showNavigationBar to true for this
        // test.
        ShadowBooleans.set(com.android.internal.R.bool.config_showNavigationBar, true);
        pm.setSystemFeature(INFOCUS, true);
        NavigationSelect page = openNavigation();
        // Two rows are expected; the first is checked by default and the choice is stored only
        // when next is pressed.
        assertEquals(2, ((ListView) page.findViewById(android.R.id.list)).getChildCount());
        assertTrue(modeChecked(page, 0));
        modeRow(page, 1).performClick();
        assertTrue(modeChecked(page, 1));
        page.findViewById(R.id.next_btn).performClick();
        assertEquals(1, setting("softkey_display_mode"));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.NAVIGATION_BAR_CHANGED_ACTION", broadcast.getAction());
        assertEquals(1, broadcast.getIntExtra("select_idx", -1));
        // After next the page finishes with 301, which the handler routes on to SuggestAppHandler;
        // after back it finishes with 306, which routes to LockScreenHandler.
        answer(page, 301);
        assertEquals("SuggestAppHandler", routed());

        page = openNavigation();
        page.findViewById(R.id.back_btn).performClick();
        answer(page, 306);
        assertEquals("LockScreenHandler", routed());
    }

    @Test
    public void navigationStyle_tgStoresOnTap_infocusWaitsForNext() {
        pm.setSystemFeature(TG, true);
        // With the tg style, a tap alone stores the mode and sends one broadcast.
        modeRow(openNavigation(), 1).performClick();
        assertEquals(1, setting("softkey_display_mode"));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        pm.setSystemFeature(TG, false);
        pm.setSystemFeature(INFOCUS, true);
        // With the infocus style, the stored mode 1 is restored as the checked row. Tapping row 0
        // moves the check, but the setting and the broadcast count stay unchanged until next.
        NavigationSelect page = openNavigation();
        assertTrue(modeChecked(page, 1));
        modeRow(page, 0).performClick();
        assertTrue(modeChecked(page, 0));
        assertEquals(1, setting("softkey_display_mode"));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        // A row that the list recycles for the other mode shows that mode's icon.
        ListView list = page.findViewById(android.R.id.list);
        // Passes row 0's view as the convertView for position 1, so the adapter must replace row
        // 0's icon with mode 1's.
        View recycled = list.getAdapter().getView(1, modeRow(page, 0), list);
        assertEquals(R.drawable.ic_navigation_mode_1, shadowOf(((ImageView) recycled
                .findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(shadows = ShadowBooleans.class)
    public void antiVirusBack_goesToNavigationPage_onlyWithANavigationStyle() {
        ShadowBooleans.set(com.android.internal.R.bool.config_showNavigationBar, true);
        // With the navigation bar shown but no style feature, back skips the navigation page;
        // turning on tg makes back route to its handler.
        open(AntiVirus.class, new Intent()).findViewById(R.id.back_btn).performClick();
        assertEquals("LockScreenHandler", routed());
        pm.setSystemFeature(TG, true);
        open(AntiVirus.class, new Intent()).findViewById(R.id.back_btn).performClick();
        assertEquals("AddNaviSelectionHandler", routed());
    }

    @Test
    public void antiVirusNext_turnsWifiOff_andEndsSetup() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Wi-Fi is turned on first, so its off state afterwards comes from the page's next.
        wifi.setWifiEnabled(true);
        AntiVirus page = open(AntiVirus.class, new Intent());
        page.findViewById(R.id.next_btn).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "device_provisioned", 0));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "user_setup_complete", 0));
        assertTrue(page.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // ---- suggested apps ----

    private void installSuggestedApp() {
        // Registers the suggested app's main activity so the handler finds it.
        install("com.nbc.suggestedapp", "com.nbc.suggestedapp.LocalSuggestedAppMainActivity");
    }

    @Test
    public void suggestApp_handsOnToApp_eitherResultGoesToSetupComplete() {
        installSuggestedApp();
        // Both an OK and a cancelled result from the app lead to the completion page; handler and
        // started are refreshed on each pass.
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            handler = open(SuggestAppHandler.class, new Intent());
            started = shadowOf(handler).getNextStartedActivityForResult();
            assertEquals("com.nbc.suggestedapp.LocalSuggestedAppMainActivity",
                    started.intent.getComponent().getClassName());
            shadowOf(handler).receiveResult(started.intent, result, null);
            assertEquals("SetupCompleteActivity", routed());
        }
    }

    @Test
    public void suggestApp_skippedUnderWizardScript() {
        installSuggestedApp();
        // With the wizard script package present, the handler starts nothing for a result and
        // routes straight on.
        installWizardScript();
        open(SuggestAppHandler.class, new Intent());
        assertEquals("SetupCompleteActivity", routed());
    }

    @Test
    public void suggestApp_skippedForSimplifiedChinese() {
        installSuggestedApp();
        LocalePicker.updateLocale(Locale.SIMPLIFIED_CHINESE);
        open(SuggestAppHandler.class, new Intent());
        assertEquals("SetupCompleteActivity", routed());
    }

    @Test
    public void suggestApp_skippedWhenAppMissing() {
        // With activity checking on, starting an unregistered activity fails. The suggested app is
        // not installed here, and the handler must route on without starting it.
        shadowOf(app).checkActivities(true);
        open(SuggestAppHandler.class, new Intent());
        assertEquals("SetupCompleteActivity", routed());
    }

    // ---- Lightroom ----

    @Test
    public void lightRoom_showsModel_nextHandsWizardManagerItsNextIntent() {
        installWizardScript();
        // The model property feeds the page's description text, and while the wizard script is
        // present no warning toast appears.
        SystemProperties.set("ro.product.model", "Nokia 8");
        Intent fromWizard = new Intent().putExtra("actionId", "lightroom");
        DownloadLightRoomActivity page = open(DownloadLightRoomActivity.class, fromWizard);
        assertEquals("Get Lightroom for your Nokia 8 to edit photos.",
                ((TextView) page.findViewById(R.id.description_text_second)).getText().toString());
        assertNull(ShadowToast.getLatestToast());

        page.findViewById(R.id.next_btn).performClick();
        // Next hands on through a com.android.wizard.NEXT intent that carries RESULT_OK and copies
        // actionId from the intent that opened the page.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.wizard.NEXT", next.getAction());
        assertEquals(Activity.RESULT_OK, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals("lightroom", next.getStringExtra("actionId"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void lightRoom_outsideWizardScript_warns() {
        // Opened without the wizard script, the page shows its warning toast.
        open(DownloadLightRoomActivity.class, new Intent());
        assertEquals("Only work for 00WW model", ShadowToast.getTextOfLatestToast());
    }

    // ---- phone mode (SKT) ----

    @Test
    public void sktSim_routingBothWaysOpensPhoneMode_sktTermsAgreedStoresZeroAndGoesOn() {
        // Two activities of the operator's dialer packages are installed, and a ready SIM with
        // this operator code is set. These make both back from the anti-virus page and next from
        // the legal page route to phone mode selection.
        install("com.skt.prod.dialer", "com.skt.prod.dialer.activities.main.MainActivity");
        install("com.skt.prod.phone", "com.skt.prod.phone.activities.phone.TPhoneActivity");
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("45005");
        open(AntiVirus.class, new Intent()).findViewById(R.id.back_btn).performClick();
        assertEquals("PhoneModeSelectionHandler", routed());
        // Phone mode 0 is already stored at this point, before any phone mode page is opened.
        assertEquals(0, setting("phone_call_app_mode"));
        EndUserLA legal = open(EndUserLA.class, new Intent());
        for (int id : new int[] {R.id.sw_agree, R.id.diagnostic_agree, R.id.privacy_agree, R.id.thirdparty_agree, R.id.next_btn}) {
            legal.findViewById(id).performClick();
        }
        assertEquals("PhoneModeSelectionHandler", routed());

        PhoneModeSelection page = openFrom(PhoneModeSelectionHandler.class, PhoneModeSelection.class, 2009);
        // radio_skt is preselected; next returns 308, which makes the handler start the
        // PhoneModeSKT terms page with request 20091.
        assertTrue(((RadioButton) page.findViewById(R.id.radio_skt)).isChecked());
        page.findViewById(R.id.next_btn).performClick();
        answer(page, 308);
        PhoneModeSKT terms = openStarted(PhoneModeSKT.class, 20091);
        terms.findViewById(R.id.next_btn).performClick();
        answer(terms, 301);
        // Agreeing there returns 301, keeps mode 0 and routes to SuggestAppHandler.
        assertEquals(0, setting("phone_call_app_mode"));
        assertEquals("SuggestAppHandler", routed());
    }

    @Test
    public void phoneMode_oemStoresOneAndGoesOn_backGoesBack() {
        PhoneModeSelection page = openFrom(PhoneModeSelectionHandler.class, PhoneModeSelection.class, 2009);
        // Choosing phone_mode_OEM and pressing next returns 301 and stores mode 1. Reopening the
        // page restores that choice, and back returns 306 to the previous step.
        page.findViewById(R.id.phone_mode_OEM).performClick();
        page.findViewById(R.id.next_btn).performClick();
        answer(page, 301);
        assertEquals(1, setting("phone_call_app_mode"));
        assertEquals("SuggestAppHandler", routed());

        page = openFrom(PhoneModeSelectionHandler.class, PhoneModeSelection.class, 2009);
        assertTrue(((RadioButton) page.findViewById(R.id.radio_oem)).isChecked());
        page.findViewById(R.id.back_btn).performClick();
        answer(page, 306);
        assertEquals("LockScreenHandler", routed());
    }

    @Test
    public void phoneMode_sktTermsBackOrCancel_reopensSelection_cancelThereGoesBack() {
        PhoneModeSelection page = openFrom(PhoneModeSelectionHandler.class, PhoneModeSelection.class, 2009);
        page.findViewById(R.id.next_btn).performClick();
        answer(page, 308);
        PhoneModeSKT terms = openStarted(PhoneModeSKT.class, 20091);
        // Back on the terms page returns 306, which makes the handler reopen the selection with
        // request 2009, and no phone mode is stored yet.
        terms.findViewById(R.id.back_btn).performClick();
        answer(terms, 306);
        page = openStarted(PhoneModeSelection.class, 2009);
        assertEquals(-1, setting("phone_call_app_mode"));

        // A screen that ends with no result of its own hands back a cancel: on the terms it
        // reopens the selection, on the selection it goes back.
        page.findViewById(R.id.next_btn).performClick();
        answer(page, 308);
        openStarted(PhoneModeSKT.class, 20091);
        // A bare RESULT_CANCELED for request 20091 reopens the selection; the same result for 2009
        // routes back to LockScreenHandler.
        shadowOf(handler).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        openStarted(PhoneModeSelection.class, 2009);
        shadowOf(handler).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("LockScreenHandler", routed());
    }
}
