/*
 * Robolectric tests that drive WelcomeSetupWizard. Each test builds the activity from an intent,
 * clicks views or sends broadcasts, runs the main looper, and then checks the system locale,
 * started activities, dialogs, toasts, Settings.System values and device-protected preferences.
 * The helpers share the page field that start sets, so a test must call start before it touches
 * views, and a second start replaces the page. Whether com.google.android.setupwizard is
 * installed, and whether the intent carries a wizard script, selects which behaviour the tests
 * expect. Without the package, the language buttons apply fixed locales at once; with it, the
 * picker button opens dialogs.
 */
package com.melrolia.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.internal.app.LocaleHelper;
import com.android.internal.app.LocalePicker;
import com.android.internal.app.LocaleStore;
import com.evenwell.SetupWizard.R;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeSetupWizardTest {
    /**
     * This is the extra under which the com.android.wizard.NEXT intent carries the page's result:
     * RESULT_OK after Next, or 101 after the six-tap gesture.
     */
    private static final String RESULT_CODE = "com.android.setupwizard.ResultCode";
    /**
     * JUnit builds a new test instance for each test, so these fields pick up that test's
     * Application and its ContentResolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private WelcomeSetupWizard page;

    @Before
    @After
    public void resetState() {
        // These BaseActivity flags are static and outlive a test in the same JVM, so they are
        // cleared both before and after each test.
        BaseActivity.isWizardScriptOverlay = false;
        BaseActivity.isUserClick = false;
    }

    private void installGoogleSetupWizard() {
        // Only the package name is filled in; tests that call this expect the picker dialogs, the
        // SIM-locale handling and the wizard-script Next path.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.setupwizard";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Starts the page by its manifest name, as BootAnimationHandler and the wizard manager do. */
    private void start(Intent intent) {
        // The component names the manifest package com.evenwell.SetupWizard, which differs from
        // the Java package of the class.
        intent.setClassName("com.evenwell.SetupWizard", WelcomeSetupWizard.class.getName());
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // when get() returns.
        page = Robolectric.buildActivity(WelcomeSetupWizard.class, intent).setup().get();
        // Flushes work the page posted while starting, so its buttons and locale are settled
        // before the test checks them.
        idle();
    }

    /** The wizard manager's start: the script, the action and its bundle. */
    private static Intent wizardIntent() {
        Bundle bundle = new Bundle();
        // Test nextWithWizardScriptHandsTheWizardManagerItsNextIntent checks that this stack
        // reaches the NEXT intent.
        bundle.putByteArray("stack", SetupWizardUtils.WIZARD_STACK_DATA);
        // A scriptUri extra is what makes the tests expect Next to hand the wizard manager
        // com.android.wizard.NEXT for result instead of starting WiFiPickerHandler directly.
        return new Intent().putExtra("scriptUri", "android.resource://x/raw/script")
                .putExtra("actionId", "welcome").putExtra("wizardBundle", bundle);
    }

    private static void idle() {
        // idle() runs only the tasks that are due now; delayed work needs idleFor, as in the tap
        // and shutdown tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // performClick runs the listener synchronously, and the idle after it runs anything the
        // listener posted.
        page.findViewById(id).performClick();
        idle();
    }

    private Button button(int id) {
        return (Button) page.findViewById(id);
    }

    private static Locale systemLocale() {
        // The first entry of the system locale list is the locale the page changes.
        return LocalePicker.getLocales().get(0);
    }

    private SharedPreferences prefs() {
        // Tests read and write sim_locale_fetched and is_during_shutdown in this device-protected
        // preference file.
        return app.createDeviceProtectedStorageContext()
                .getSharedPreferences("INFOCUS_SETUP_WIZARD", 0);
    }

    /** Taps a locale in the picker dialog; returns the dialog shown last. */
    private static Dialog pick(Dialog dialog, String localeId) {
        ListView list = (ListView) dialog.findViewById(R.id.locale_picker_content_view);
        // Walks every position. Items that are not LocaleInfo are skipped by the instanceof test,
        // so only locale rows are matched by id, for example "fr" or "fr-CA".
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof LocaleStore.LocaleInfo
                    && ((LocaleStore.LocaleInfo) item).getId().equals(localeId)) {
                // Passing a null view with position and id both i is enough to fire the list's
                // item-click listener.
                list.performItemClick(null, i, i);
                idle();
                // After a language with several countries, this is the country dialog it opened.
                // After a locale that is applied at once, such as Finnish below, callers ignore
                // the result.
                return ShadowDialog.getLatestDialog();
            }
        }
        // fail throws AssertionError, so the return below is there only to satisfy the compiler.
        fail(localeId + " not offered");
        return null;
    }

    private static void back(Dialog dialog) {
        // Android's Dialog starts tracking BACK on key down and acts on key up, so both events are
        // needed for the dialog to respond.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void languageButtonsWithoutGoogleSetupWizard() {
        start(new Intent());
        // Without the Google package, each button applies its locale at once: picker gives
        // zh-Hans-CN, suggest gives en-US, and up gives zh-Hant-TW.
        click(R.id.language_picker_btn);
        assertEquals("zh-Hans-CN", systemLocale().toLanguageTag());
        click(R.id.language_suggest_btn);
        assertEquals(Locale.US, systemLocale());
        click(R.id.language_picker_up_btn);
        assertEquals("zh-Hant-TW", systemLocale().toLanguageTag());
        // The page's own resources follow the new system locale, not just LocalePicker's list.
        assertEquals(systemLocale(), page.getResources().getConfiguration().getLocales().get(0));
        assertTrue(button(R.id.language_picker_up_btn).isSelected());
        assertFalse(button(R.id.language_picker_btn).isSelected());
        assertFalse(button(R.id.language_suggest_btn).isSelected());

        // The choice comes back when the page shows again, whatever the system had meanwhile.
        LocalePicker.updateLocale(Locale.US);
        // Restarting the page re-selects the up button and puts zh-Hant-TW back over the en-US set
        // just above.
        start(new Intent());
        assertTrue(button(R.id.language_picker_up_btn).isSelected());
        assertFalse(button(R.id.language_picker_btn).isSelected());
        assertEquals("zh-Hant-TW", systemLocale().toLanguageTag());
    }

    @Test
    public void pickerAppliesTheChosenCountryAndKeepsThePage() {
        installGoogleSetupWizard();
        start(new Intent());
        click(R.id.language_picker_btn);
        Dialog languages = ShadowDialog.getLatestDialog();
        // French has several countries, so tapping it opens a second, country dialog.
        Dialog countries = pick(languages, "fr");
        pick(countries, "fr-CA");
        // Picking fr-CA applies Canadian French and closes both dialogs, while the page itself
        // stays open.
        assertEquals(Locale.CANADA_FRENCH, systemLocale());
        assertFalse(countries.isShowing());
        assertFalse(languages.isShowing());
        assertFalse(page.isFinishing());
        assertEquals(LocaleHelper.getDisplayName(Locale.CANADA_FRENCH, true),
                button(R.id.language_picker_btn).getText().toString());

        click(R.id.language_suggest_btn);
        // In this set-up the suggest button applies en-GB, whereas without the Google package it
        // applied en-US.
        assertEquals(Locale.UK, systemLocale());
        assertTrue(button(R.id.language_suggest_btn).isSelected());
        assertFalse(button(R.id.language_picker_btn).isSelected());
    }

    @Test
    public void pickerCancelBackAndSingleCountryKeepThePage() {
        installGoogleSetupWizard();
        start(new Intent());
        click(R.id.language_picker_btn);
        Dialog languages = ShadowDialog.getLatestDialog();
        Dialog countries = pick(languages, "fr");
        // Cancel closes only the country dialog; the language dialog stays up for another choice.
        countries.findViewById(R.id.cancel_btn).performClick();
        assertFalse(countries.isShowing());
        assertTrue(languages.isShowing());
        // German opens a country dialog; backing out of it leaves the language dialog showing.
        back(pick(languages, "de"));
        assertTrue(languages.isShowing());
        back(languages);
        assertFalse(languages.isShowing());
        // Every dialog was dismissed without a choice, so the locale is still the starting en-US.
        assertEquals(Locale.US, systemLocale());

        // Finnish has one country, which is applied at once.
        click(R.id.language_picker_btn);
        languages = ShadowDialog.getLatestDialog();
        // With a single country, no second dialog opens, and the language dialog itself closes.
        pick(languages, "fi");
        assertFalse(languages.isShowing());
        assertEquals(new Locale("fi", "FI"), systemLocale());
        assertEquals(LocaleHelper.getDisplayName(new Locale("fi", "FI"), true),
                button(R.id.language_picker_btn).getText().toString());
        assertFalse(page.isFinishing());
    }

    @Test
    public void simLocaleComesFromSimThenMccThenNetworkAndIsAppliedOnce() {
        installGoogleSetupWizard();
        start(new Intent());
        // Nothing has set a SIM or network yet, so the page starts on en-US.
        assertEquals(Locale.US, systemLocale());
        TelephonyManager telephony = page.getSystemService(TelephonyManager.class);

        // No SIM yet: the network's MCC decides.
        shadowOf(telephony).setNetworkOperator("26201");
        // A new ServiceState carries no operator, so the MCC the page acts on is the 262 set on
        // the TelephonyManager just above.
        ServiceState state = new ServiceState();
        Bundle extras = new Bundle();
        state.fillInNotifierBundle(extras);
        app.sendBroadcast(new Intent(Intent.ACTION_SERVICE_STATE).putExtras(extras));
        idle();
        // MCC 262 from the network operator string 26201 leads to de-DE, and the picker button
        // shows its display name.
        assertEquals(Locale.GERMANY, systemLocale());
        assertEquals(LocaleHelper.getDisplayName(Locale.GERMANY, true),
                button(R.id.language_picker_btn).getText().toString());

        // The SIM comes ready: its MCC goes before the network's.
        shadowOf(page.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("208").buildSubscriptionInfo());
        // Both the subscription with MCC 208 and the READY state are set before the broadcast that
        // lets the page see them.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        app.sendBroadcast(new Intent(Intent.ACTION_SIM_STATE_CHANGED));
        idle();
        // The SIM's MCC 208 leads to fr-FR, replacing the German taken from the network.
        assertEquals(Locale.FRANCE, systemLocale());

        // A locale taken from the SIM stays: later broadcasts change nothing.
        shadowOf(telephony).setSimLocale(Locale.ITALY);
        app.sendBroadcast(new Intent(Intent.ACTION_SIM_STATE_CHANGED));
        idle();
        assertEquals(Locale.FRANCE, systemLocale());
    }

    private void install(String component, String action) {
        // unflattenFromString expands the leading dot, so "com.android.settings/.SuwAccessibility"
        // becomes class com.android.settings.SuwAccessibility.
        ComponentName activity = ComponentName.unflattenFromString(component);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        // Implicit startActivity resolves only activities whose filter has CATEGORY_DEFAULT, so
        // the filter needs it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void emergencyCallAndAccessibility() {
        install("com.android.settings/.SuwAccessibility", "android.settings.ACCESSIBILITY_SETTINGS_FOR_SUW");
        // With no dialer installed the tap starts nothing, and the button still works after.
        shadowOf(app).checkActivities(true);
        start(new Intent());
        click(R.id.emergency_call_layout);
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        install("com.android.phone/.EmergencyDialer", "com.android.phone.EmergencyDialer.DIAL");
        click(R.id.emergency_call_layout);
        IntentForResult dialer = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", dialer.intent.getAction());
        // The page starts the dialer for result with request code 1001.
        assertEquals(1001, dialer.requestCode);
        // Hands back a cancelled result for that request, as if the user left the dialer, before
        // the next taps.
        shadowOf(page).receiveResult(dialer.intent, Activity.RESULT_CANCELED, null);

        // While a call is off-hook the tap brings back the in-call screen, not a dialer.
        shadowOf(TelephonyManager.getDefault()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        click(R.id.emergency_call_layout);
        // Off-hook, the tap starts nothing for result.
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        shadowOf(TelephonyManager.getDefault()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        click(R.id.emergency_call_layout);
        // Once the call state is idle again, the tap starts the dialer under request code 1001
        // again.
        assertEquals(1001, shadowOf(page).getNextStartedActivityForResult().requestCode);

        click(R.id.text_accessibility_layout);
        IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS_FOR_SUW", settings.intent.getAction());
        // Accessibility settings for the setup wizard are started for result under request code
        // 1025.
        assertEquals(1025, settings.requestCode);
    }

    @Test
    @Config(shadows = ShadowBooleans.class)
    public void emergencyCallOnTgStyleOpensTheTgCallList() {
        // The flag is set before start so that the page reads true from its first getBoolean.
        ShadowBooleans.set(R.bool.isTGStyleUI, true);
        start(new Intent());
        click(R.id.emergency_call_layout);
        IntentForResult list = shadowOf(page).getNextStartedActivityForResult();
        // On the TG-style UI, the tap targets this explicit class instead of the EmergencyDialer
        // action, under the same request code 1001.
        assertEquals("com.android.phone.SKTEmergencyCallList", list.intent.getComponent().getClassName());
        assertEquals(1001, list.requestCode);
    }

    @Test
    public void nextWithoutWizardScriptGoesToWifiStep() {
        start(new Intent());
        // Sets the flag to 0 first so that the 1 read afterwards shows the click wrote it.
        Settings.System.putInt(resolver, "user_click_next", 0);
        click(R.id.start_button);
        // With no script, the next step is started with plain startActivity, not for result.
        assertEquals(WiFiPickerHandler.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, Settings.System.getInt(resolver, "user_click_next", 0));
        assertEquals(1, Settings.System.getInt(resolver, "setupwizard_use_network", 0));
    }

    @Test
    public void nextWithWizardScriptHandsTheWizardManagerItsNextIntent() {
        installGoogleSetupWizard();
        start(wizardIntent());
        click(R.id.start_button);
        IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.android.wizard.NEXT", next.intent.getAction());
        // The NEXT intent goes out for result with request code 1, with actionId and wizardBundle
        // copied from the intent that started the page.
        assertEquals(1, next.requestCode);
        assertEquals(Activity.RESULT_OK, next.intent.getIntExtra(RESULT_CODE, 0));
        assertEquals("welcome", next.intent.getStringExtra("actionId"));
        assertNotNull(next.intent.getBundleExtra("wizardBundle").getByteArray("stack"));
        assertEquals(1, Settings.System.getInt(resolver, "user_click_next", 0));
        assertEquals(1, Settings.System.getInt(resolver, "setupwizard_use_network", 0));
    }

    @Test
    public void twentyQuickTapsOnALanguageButtonOfferTheBypass() {
        start(new Intent());
        // A device has been up for longer than the 10 s window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Clicks do not advance the clock, so all 20 taps fall inside one window. After 19 taps no
        // dialog has appeared yet.
        for (int i = 0; i < 19; i++) {
            click(R.id.language_picker_up_btn);
        }
        assertNull(ShadowDialog.getLatestDialog());
        // The twentieth tap opens an AlertDialog; accepting it stores bypass_setupwizard as "true"
        // and starts SetupCompleteActivity.
        click(R.id.language_picker_up_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        idle();
        assertEquals("true", CommFunc.getValueFromPreference(page, "bypass_setupwizard"));
        assertEquals(SetupCompleteActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sixConsecutiveTapsStartQrProvisioning() {
        installGoogleSetupWizard();
        // A camera feature is declared on the device before the page starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        start(wizardIntent());
        // The taps land on the welcome title.
        View title = page.findViewById(R.id.oobe_welcome);
        int[] at = new int[2];
        // The on-screen position plus half the view's width and height puts each touch at the
        // centre of the welcome title.
        title.getLocationOnScreen(at);
        float x = at[0] + title.getWidth() / 2f;
        float y = at[1] + title.getHeight() / 2f;
        for (int taps = 1; taps <= 6; taps++) {
            long now = SystemClock.uptimeMillis();
            // Each tap is a down and an up 50 ms apart at the same point; the 150 ms wait after it
            // keeps consecutive taps close together.
            page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            // From the third tap to the fifth, a toast counts the taps still needed: tap 3 shows
            // "3", tap 4 shows "2", tap 5 shows "1".
            if (taps >= 3 && taps < 6) {
                assertEquals(String.valueOf(6 - taps), ShadowToast.getTextOfLatestToast());
            }
        }
        // The sixth tap sends NEXT to the wizard manager with result code 101 instead of
        // RESULT_OK.
        IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.android.wizard.NEXT", next.intent.getAction());
        assertEquals(101, next.intent.getIntExtra(RESULT_CODE, 0));
    }

    @Test
    public void idleShutdown() throws Exception {
        // Reading the clock before and after start bounds the trigger time. The page arms the
        // alarm 30 * 60 * 1000 = 1,800,000 ms ahead somewhere in between.
        long before = SystemClock.elapsedRealtime();
        start(new Intent());
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // 30 minutes from when the page armed it, on the clock since boot.
        assertTrue(alarm.triggerAtTime >= before + 30 * 60 * 1000
                && alarm.triggerAtTime <= SystemClock.elapsedRealtime() + 30 * 60 * 1000);
        // Sending the PendingIntent fires it the way the alarm would.
        alarm.operation.send();
        idle();
        assertEquals(page.getString(R.string.idle_too_long_toast), ShadowToast.getTextOfLatestToast());
        // The shutdown request comes 5 seconds after the toast, so only idleFor reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent shutdown = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.internal.intent.action.REQUEST_SHUTDOWN", shutdown.getAction());
        // EXTRA_KEY_CONFIRM is false, so shutdown goes ahead without asking; the default of true
        // makes a missing extra fail the test.
        assertFalse(shutdown.getBooleanExtra(Intent.EXTRA_KEY_CONFIRM, true));

        // The system's shutdown broadcast resets the SIM-locale flags and the locale.
        prefs().edit().putBoolean("sim_locale_fetched", true).commit();
        // After the broadcast, the locale becomes this property's fr-FR, so the reset takes its
        // locale from ro.product.locale.
        SystemProperties.set("ro.product.locale", "fr-FR");
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle();
        // The default of true means a false result shows the flag was written, not just missing.
        assertFalse(prefs().getBoolean("sim_locale_fetched", true));
        assertTrue(prefs().getBoolean("is_during_shutdown", false));
        assertEquals(Locale.FRANCE, systemLocale());
    }

    /** Starts the page with the Google setup wizard and this SIM; returns the locale it leaves. */
    private Locale localeForSim(Locale simLocale, int mcc) {
        installGoogleSetupWizard();
        // Clearing preferences drops a sim_locale_fetched left by an earlier call in the same
        // test, which would otherwise keep the SIM locale from being taken again.
        prefs().edit().clear().commit();
        // Each call starts from en-US, so an unchanged result shows the SIM locale was rejected.
        LocalePicker.updateLocale(Locale.US);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimLocale(simLocale);
        // The default subscription id matches the id of the single active subscription built
        // below.
        ShadowSubscriptionManager.setDefaultSubscriptionId(1);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc(String.valueOf(mcc))
                        .buildSubscriptionInfo());
        start(new Intent());
        return systemLocale();
    }

    @Test
    public void simLocaleIsAppliedOnlyWhenSupported() {
        // en-CN from a SIM on MCC 460 is not applied and en-US stays, whereas de-DE on 262 is
        // applied.
        assertEquals(Locale.US, localeForSim(new Locale("en", "CN"), 460));
        assertEquals(Locale.GERMANY, localeForSim(Locale.GERMANY, 262));
    }

    @Test
    public void sku600RuAlwaysGetsRussian() {
        // With this SKU property, a German SIM on MCC 262 still ends in ru-RU.
        SystemProperties.set("ro.cda.skuid.id_final", "600RU");
        assertEquals(new Locale("ru", "RU"), localeForSim(Locale.GERMANY, 262));
    }

    @Test
    public void belgiumAndIrishEnglishGetBritishEnglish() {
        // nl-BE on MCC 206 and en-IE on MCC 272 both become en-GB rather than the SIM's own
        // locale.
        assertEquals(Locale.UK, localeForSim(new Locale("nl", "BE"), 206));
        assertEquals(Locale.UK, localeForSim(new Locale("en", "IE"), 272));
    }

    @Test
    public void mexicanMccsGetMexicanSpanish() {
        // The same es-ES SIM locale becomes es-MX on MCC 334 but stays es-ES on 214, so the MCC
        // decides.
        assertEquals(new Locale("es", "MX"), localeForSim(new Locale("es", "ES"), 334));
        assertEquals(new Locale("es", "ES"), localeForSim(new Locale("es", "ES"), 214));
    }

    @Test
    public void twoPartTagsMapToTheSupportedTagAndHongKongToTraditional() {
        // With no SIM locale, MCC 454 alone gives zh-Hant-HK; the two-part zh-TW from the SIM is
        // mapped to the supported three-part zh-Hant-TW.
        assertEquals("zh-Hant-HK", localeForSim(null, 454).toLanguageTag());
        assertEquals("zh-Hant-TW", localeForSim(Locale.TAIWAN, 466).toLanguageTag());
    }
}
