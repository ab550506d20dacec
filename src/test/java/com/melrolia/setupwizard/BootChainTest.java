/*
 * Robolectric tests that drive the early setup pages one at a time and check where each one leads.
 * Each test builds an activity, changes system properties, SIM state or settings, or clicks a
 * button, then checks the next started page, the stored settings and the result code. The pages
 * covered are the first-page handler, the boot handler and its logo page, data usage, device
 * checking, SIM check and location. Main-looper time is advanced by hand through idle, and started
 * reads the page launched next.
 */
package com.melrolia.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;

import com.evenwell.SetupWizard.R;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BootChainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Moves the paused main looper's clock forward by ms and runs the tasks that fall due in that
     * span; idle(0) runs only tasks already due, such as posted dialog clicks and broadcast
     * deliveries.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The simple name of the page the activity started last, or null. */
    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call reports the next
        // launch, or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Strips the package prefix: "com.melrolia.setupwizard.FactoryPage" becomes "FactoryPage".
        return intent == null ? null : intent.getComponent().getClassName().replace("com.melrolia.setupwizard.", "");
    }

    private void setSimState(int state) {
        // Adds one active subscription, id 1 in slot 0, and then sets slot 0's SIM state, so both
        // the subscription lookup and the per-slot state see a card.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(0, state);
    }

    @Test
    @Config(instrumentedPackages = "com.melrolia.setupwizard", shadows = ShadowConfigFile.class)
    public void firstPageOpensFactoryPageWhenConfigSaysShowAndEndsSetupWhenProvisioned() throws Exception {
        // ShadowConfigFile.write puts the given XML into this temp file for the page to read.
        File cfg = folder.newFile();
        ShadowConfigFile.write(cfg, "<factory_page_show>show</factory_page_show>");
        SystemProperties.set("ro.boot.fac", "0");
        assertEquals("BootAnimationHandler", started(Robolectric.buildActivity(FirstPageHandler.class).setup().get()));
        // With ro.boot.fac at "0" the show tag alone is not enough; the factory page opens only
        // when the property is "1" and the tag says show.
        SystemProperties.set("ro.boot.fac", "1");
        assertEquals("FactoryPage", started(Robolectric.buildActivity(FirstPageHandler.class).setup().get()));
        // ro.boot.fac is still "1" here, so this case checks that "hide" alone turns the factory
        // page off.
        ShadowConfigFile.write(cfg, "<factory_page_show>hide</factory_page_show>");
        assertEquals("BootAnimationHandler", started(Robolectric.buildActivity(FirstPageHandler.class).setup().get()));

        // Once the device counts as provisioned, the page finishes without starting anything and
        // disables the boot handler component.
        Settings.Global.putInt(resolver, "device_provisioned", 1);
        Activity page = Robolectric.buildActivity(FirstPageHandler.class).setup().get();
        assertTrue(page.isFinishing());
        assertNull(started(page));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, BootAnimationHandler.class)));
    }

    @Test
    public void bootHandlerSetsDateAndBrightnessOnceAndOpensLogoPage() {
        Activity handler = Robolectric.buildActivity(BootAnimationHandler.class).setup().get();
        IntentForResult logo = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals(BootAnimation.class.getName(), logo.intent.getComponent().getClassName());
        assertEquals(2008, logo.requestCode);
        // The flag lives in device-protected storage and persists within the test, which is what
        // the second run below relies on.
        assertTrue(handler.createDeviceProtectedStorageContext()
                .getSharedPreferences("INFOCUS_SETUP_WIZARD", 0).getBoolean("DEFAULT_TIME_IS_SET", false));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(0x66, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));

        // The second run finds the flag set by the first, so it leaves the brightness of 40 alone;
        // the defaults are applied only once.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 40);
        Robolectric.buildActivity(BootAnimationHandler.class).setup();
        assertEquals(40, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void bootHandlerOpensFactoryPageUnlessBarcodeAppInstalled() {
        SystemProperties.set("ro.boot.fac", "1");
        assertEquals("FactoryPage", started(Robolectric.buildActivity(BootAnimationHandler.class).setup().get()));

        // Installing a package with this name turns the boot handler's target from the factory
        // page to the logo page, with ro.boot.fac still "1".
        PackageInfo barcode = new PackageInfo();
        barcode.packageName = "com.evenwell.factorywizard";
        shadowOf(context.getPackageManager()).installPackage(barcode);
        assertEquals("BootAnimation", started(Robolectric.buildActivity(BootAnimationHandler.class).setup().get()));
    }

    @Test
    public void logoPageAnswersAfterThreeSecondsThenWelcomePageWithNoSimToast() throws Exception {
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Activity handler = Robolectric.buildActivity(BootAnimationHandler.class).setup().get();
        IntentForResult logo = shadowOf(handler).getNextStartedActivityForResult();
        // The logo page is built from the handler's own intent, so its result can be handed back
        // to the handler below.
        Activity page = Robolectric.buildActivity(BootAnimation.class, logo.intent).setup().get();
        idle(1000);
        assertFalse(page.isFinishing());
        // Looper time advances only 2 seconds in total, so the page finishing only after this real
        // 3-second sleep shows that it measures wall-clock time.
        Thread.sleep(3000);
        idle(1000);
        assertTrue(page.isFinishing());
        assertEquals(1021, shadowOf(page).getResultCode());

        // Hands the logo page's result back to the handler; with the SIM absent, it goes on to the
        // welcome page and shows the no-SIM toast.
        shadowOf(handler).receiveResult(logo.intent, 1021, null);
        assertEquals("WelcomeSetupWizard", started(handler));
        assertEquals(context.getString(R.string.sim_not_exist_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoPageAnswersAtFirstPollWhenLanguageIsSetQuicker() {
        // With this property set to "true", the logo page answers within the first second of
        // looper time instead of waiting.
        SystemProperties.set("ril.set_sys_language_quicker", "true");
        Activity page = Robolectric.buildActivity(BootAnimation.class).setup().get();
        idle(1000);
        assertTrue(page.isFinishing());
        assertEquals(1021, shadowOf(page).getResultCode());
    }

    @Test
    public void dataUsageAgreeGoesOnToWifiAndBackGoesToWelcome() {
        Activity page = Robolectric.buildActivity(DataUsageActivity.class).setup().get();
        assertTrue(((RadioButton) page.findViewById(R.id.radio_agree)).isChecked());
        page.findViewById(R.id.next_btn).performClick();
        // The agree choice is checked by default, and Next stores it as 1.
        assertEquals(1, Settings.System.getInt(resolver, "setupwizard_use_network", -1));
        assertEquals("WiFiPickerHandler", started(page));
        assertTrue(page.isFinishing());

        page = Robolectric.buildActivity(DataUsageActivity.class).setup().get();
        // A fresh page is needed because the first one has already finished.
        page.findViewById(R.id.back_btn).performClick();
        assertEquals("WelcomeSetupWizard", started(page));
    }

    @Test
    public void dataUsageDisagreeAsksFirst() {
        Activity page = Robolectric.buildActivity(DataUsageActivity.class).setup().get();
        page.findViewById(R.id.radio_disagree).performClick();
        page.findViewById(R.id.next_btn).performClick();
        // The negative button cancels: the setting stays unset, and -1 is the test's own default,
        // and no page opens; the page stays open, so Next can be pressed again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(-1, Settings.System.getInt(resolver, "setupwizard_use_network", -1));
        assertNull(started(page));

        page.findViewById(R.id.next_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button confirms disagreement: the setting is stored as 0 and the wizard
        // goes on to Wi-Fi.
        assertEquals(0, Settings.System.getInt(resolver, "setupwizard_use_network", -1));
        assertEquals("WiFiPickerHandler", started(page));
    }

    @Test
    public void deviceCheckingWaitsUntilSimStateIsKnown() {
        Activity page = Robolectric.buildActivity(DeviceChecking.class).setup().get();
        assertTrue(page.findViewById(R.id.progress_bar).isShown());
        // With the SIM state still unknown, five seconds of looper time pass without the page
        // finishing; once the state is absent it finishes within one more second, so the page
        // keeps rechecking while it waits.
        idle(5000);
        assertFalse(page.isFinishing());
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        idle(1000);
        assertTrue(page.isFinishing());
    }

    private static void assertHandedOn(Activity page) {
        Intent next = shadowOf(page).getNextStartedActivity();
        // The page hands control on by starting an intent with this action instead of naming the
        // next page.
        assertEquals("com.android.wizard.NEXT", next.getAction());
        // The default of 0 makes a missing extra fail, since RESULT_OK is -1.
        assertEquals(Activity.RESULT_OK, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void simCheckHandsOnAtOnceWithSim() {
        setSimState(TelephonyManager.SIM_STATE_READY);
        assertHandedOn(Robolectric.buildActivity(SimCheckActivity.class).setup().get());
    }

    @Test
    public void simCheckWaitsWhileSlotAbsentUntilSimStateChanges() {
        setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Activity page = Robolectric.buildActivity(SimCheckActivity.class).setup().get();
        assertFalse(page.isFinishing());
        assertNull(started(page));

        // A PIN-locked card in slot 0, announced by SIM_STATE_CHANGED, is enough for the waiting
        // page to hand on; idle(0) delivers the broadcast.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_PIN_REQUIRED);
        context.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        idle(0);
        assertHandedOn(page);
    }

    @Test
    public void simCheckNextButtonHandsOn() {
        // Without any SIM setup, Next hands on all the same.
        Activity page = Robolectric.buildActivity(SimCheckActivity.class).setup().get();
        page.findViewById(R.id.next_btn).performClick();
        assertHandedOn(page);
    }

    @Test
    public void locationNextStoresChoicesAndGoogleConsentAndBackEndsPage() throws Exception {
        Activity page = Robolectric.buildActivity(LocationInfoSettingActivity.class).setup().get();
        // Clicking this row turns the service choice off, which the second row below shows as
        // use_location_for_services=0.
        page.findViewById(R.id.location_SERVICES).performClick();
        page.findViewById(R.id.next_btn).performClick();
        // WIFI_SCAN_ALWAYS_AVAILABLE is written as 0 by Next, before the page finishes.
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE, -1));
        assertTrue(page.isFinishing());
        // "use my location" is written by a thread of its own
        ShadowContentResolver partner = shadowOf(resolver);
        // Polls up to 100 times 20 ms, about 2 seconds, until both partner rows have been inserted
        // by the background thread, then checks them in insert order.
        for (int i = 0; i < 100 && partner.getInsertStatements().size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals("network_location_opt_in=1", row(partner, 0));
        assertEquals("use_location_for_services=0", row(partner, 1));

        page = Robolectric.buildActivity(LocationInfoSettingActivity.class).setup().get();
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());
        assertNull(started(page));
    }

    private static String row(ShadowContentResolver resolver, int i) {
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(i);
        // Every partner row must go to this content URI; the return value is "name=value", such as
        // "network_location_opt_in=1".
        assertEquals("content://com.google.settings/partner", insert.getUri().toString());
        return insert.getContentValues().getAsString("name") + "=" + insert.getContentValues().getAsString("value");
    }
}
