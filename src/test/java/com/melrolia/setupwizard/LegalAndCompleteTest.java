/*
 * Robolectric tests that drive the setup wizard's legal, terms, upload-consent, setup-complete,
 * exit and first-launch pages with real clicks, touches and key events. Each test then checks what
 * the page wrote to system settings, the upload agent, device-protected preferences and the
 * package manager, and which page it started next. The context, resolver, package manager and
 * upload agent fields are shared by the helpers and the tests. Helpers build explicit intents to
 * wizard pages, read the next started page and register fake packages, so that pages which look up
 * other apps take the branch under test.
 */
package com.melrolia.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.internal.app.LocalePicker;
import com.evenwell.SetupWizard.R;
import com.melrolia.UploadAgentService.IUploadAgent;
import com.melrolia.UploadAgentService.UploadAgent;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode lets text be laid out and measured, which tapLink relies on to find where a
 * link sits on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegalAndCompleteTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private final PackageManager pm = context.getPackageManager();
    /**
     * Fetched once per test instance; tests read its consent flag after a page has acted, so it
     * shows what the page stored.
     */
    private final IUploadAgent agent = UploadAgent.getUploadAgent(context);

    /**
     * These static flags outlive a single activity and test, so each test starts with no wizard
     * script overlay and isCDAValid false.
     */
    @Before
    public void resetStatics() {
        BaseActivity.isWizardScriptOverlay = false;
        BaseActivity.isCDAValid = false;
    }

    /**
     * Builds an explicit intent from a simple class name: page("EndUserLA") targets
     * com.melrolia.setupwizard.EndUserLA in the com.evenwell.SetupWizard package.
     */
    private static Intent page(String name) {
        return new Intent().setClassName("com.evenwell.SetupWizard", "com.melrolia.setupwizard." + name);
    }

    /**
     * Clicks run in the order given, so a later id in the same radio group replaces an earlier
     * choice, as the blocked-next test relies on.
     */
    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so a second call reads
     * the page started after it. It returns the simple class name, for example
     * "SuggestAppHandler".
     */
    private static String nextPage(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName()
                .replace("com.melrolia.setupwizard.", "");
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and stored choices
     * are in place before any click.
     */
    private static EndUserLA openLegal() {
        return Robolectric.buildActivity(EndUserLA.class, page("EndUserLA")).setup().get();
    }

    private static void assertNextBlocked(EndUserLA legal) {
        // Clearing the toast record makes the check below see only the toast raised by this click.
        ShadowToast.reset();
        click(legal, R.id.next_btn);
        assertEquals(legal.getString(R.string.eula_toast_disagree), ShadowToast.getTextOfLatestToast());
        assertFalse(legal.isFinishing());
        assertNull(shadowOf(legal).getNextStartedActivity());
    }

    /**
     * Registers the upload service's privacy activity so that package lookups for it succeed on
     * the setup-complete page.
     */
    private void installUploadService() {
        shadowOf(pm).addActivityIfNotPresent(new ComponentName("com.evenwell.AprUploadService",
                "com.melrolia.AprUploadService.activity.PrivacyActivity"));
    }

    /** Taps the link in the text view, as a finger would, and returns the intent it starts. */
    private Intent tapLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Takes the first URL span and steps one character into it. If the link starts at offset
        // 10, then at is 11, and the left edge of character 11 plus one pixel lies inside the link
        // text.
        int at = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]) + 1;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(at);
        // Layout coordinates exclude padding, so the total left and top padding are added to turn
        // them into view coordinates; y is the middle of the link's line.
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at) + 1;
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // The link movement method acts on ACTION_UP only when a DOWN at the same spot came first,
        // so both events are sent, ten milliseconds apart.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Reads the intent the span started from the application-wide queue, then checks that the
        // link opened it with ACTION_VIEW.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started;
    }

    private String resolvedClass(Intent intent) {
        // Resolves with no flags and returns the handling activity's class, which shows whether
        // the link's target is served by one of the wizard's own activities.
        return pm.resolveActivity(intent, 0).activityInfo.name;
    }

    private static int executeMode() {
        // Reads the device-protected preferences, which can be read before the user unlocks. A
        // missing EXECUTE_MODE reads as 0, so 0 also means the value was never written.
        return RuntimeEnvironment.getApplication().createDeviceProtectedStorageContext()
                .getSharedPreferences("INFOCUS_SETUP_WIZARD", Context.MODE_PRIVATE).getInt("EXECUTE_MODE", 0);
    }

    @Test
    public void legalPage_nextStoresAgreementsAndConsent_andGoesOn() {
        // All four agree buttons are chosen before next, so every stored value should be 1 and the
        // upload agent should hold consent.
        EndUserLA legal = openLegal();
        click(legal, R.id.sw_agree, R.id.diagnostic_agree, R.id.privacy_agree, R.id.thirdparty_agree,
                R.id.next_btn);
        assertEquals(1, Settings.System.getInt(resolver, "sw_license_doc", -1));
        assertEquals(1, Settings.System.getInt(resolver, "privacy_statement_doc", -1));
        assertEquals(1, Settings.System.getInt(resolver, "thrid_party_agreement", -1));
        assertTrue(agent.isUserAgreeUpload());
        assertTrue(legal.isFinishing());
        assertEquals("SuggestAppHandler", nextPage(legal));
    }

    @Test
    public void legalPage_backGoesToStepBefore() {
        EndUserLA legal = openLegal();
        click(legal, R.id.back_btn);
        assertEquals("LockScreenHandler", nextPage(legal));
    }

    @Test
    public void legalPage_nextBlockedUntilAllThreeAgreedAndDiagnosticsChosen() {
        EndUserLA legal = openLegal();
        assertNextBlocked(legal);
        click(legal, R.id.sw_agree, R.id.privacy_agree, R.id.thirdparty_agree);
        assertNextBlocked(legal);
        click(legal, R.id.diagnostic_disagree, R.id.privacy_disagree);
        assertNextBlocked(legal);
        click(legal, R.id.privacy_agree, R.id.next_btn);
        assertTrue(legal.isFinishing());
        assertEquals(0, Settings.System.getInt(resolver, "upload_agent_user_agree", -1));
    }

    @Test
    public void legalPage_comingBackRestoresStoredChoices_includingTheAgentsRefusal() {
        // The first pass stores a diagnostics refusal; opening a new page instance afterwards must
        // restore every radio button from the stored values.
        click(openLegal(), R.id.sw_agree, R.id.diagnostic_disagree, R.id.privacy_agree,
                R.id.thirdparty_agree, R.id.next_btn);
        EndUserLA again = openLegal();
        for (int id : new int[] {R.id.sw_agree, R.id.diagnostic_disagree, R.id.privacy_agree, R.id.thirdparty_agree}) {
            assertTrue(((RadioButton) again.findViewById(id)).isChecked());
        }
        assertFalse(((RadioButton) again.findViewById(R.id.diagnostic_agree)).isChecked());
        // Going on with the restored choices must not turn the refusal into consent.
        click(again, R.id.next_btn);
        assertTrue(again.isFinishing());
        assertFalse(agent.isUserAgreeUpload());
    }

    @Test
    public void termsLinkOnWelcomePage_opensHmdTerms_okEndsThem() {
        Activity welcome = Robolectric.buildActivity(WelcomeSetupWizard.class).setup().get();
        // Runs the posted layout work so the text view has a Layout before tapLink reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = tapLink((TextView) welcome.findViewById(R.id.term_of_use_cn));
        assertEquals(TermOfServiceActivity.class.getName(), resolvedClass(link));
        // Starts the terms page with the very intent the link produced, as the system would after
        // resolving it.
        Activity terms = Robolectric.buildActivity(TermOfServiceActivity.class, link).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(terms.getString(R.string.hmd_legal_title),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(terms.getString(R.string.hmd_legal_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button handler may post its work, so the looper is run before checking that
        // the page finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void terms_handOnToTheServiceTermApp_whenOneHandlesIt() {
        ComponentName app = new ComponentName("com.example.terms", "com.example.terms.Terms");
        shadowOf(pm).addActivityIfNotPresent(app);
        shadowOf(pm).addIntentFilterForActivity(app, new IntentFilter("com.evenwell.intent.action.serviceterm"));
        Activity terms = Robolectric.buildActivity(TermOfServiceActivity.class, page("TermOfServiceActivity"))
                .setup().get();
        IntentForResult started = shadowOf(terms).getNextStartedActivityForResult();
        assertEquals("com.evenwell.intent.action.serviceterm", started.intent.getAction());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(terms).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void consentLinkOnSetupComplete_opensUserExperienceProgram_backEndsIt() {
        installUploadService();
        Activity done = Robolectric.buildActivity(SetupCompleteActivity.class, page("SetupCompleteActivity"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The upload service is installed first so the completion page shows the consent text
        // whose link this taps.
        Intent link = tapLink((TextView) done.findViewById(R.id.upload_agent_des_textview));
        assertEquals(UserExperienceActivity.class.getName(), resolvedClass(link));
        Activity ux = Robolectric.buildActivity(UserExperienceActivity.class, link).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ux.getString(R.string.hmd_user_experience_program_message),
                shadowOf(dialog).getMessage().toString());
        // A back key sent to the dialog, not to the activity, must end the program page.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ux.isFinishing());
    }

    @Test
    public void uploadConsent_withoutPrivacyApp_opensOwnIntro_whoseCheckboxConsentGoesToTheAgent() {
        Activity handler = Robolectric.buildActivity(AddUploadAgentHandler.class, page("AddUploadAgentHandler"))
                .setup().get();
        IntentForResult started = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals(UploadAgentIntro.class.getName(), resolvedClass(started.intent));
        Activity intro = Robolectric.buildActivity(UploadAgentIntro.class, started.intent).setup().get();
        click(intro, R.id.upload_agent_des, R.id.next_btn);
        assertTrue(agent.isUserAgreeUpload());
        assertTrue(intro.isFinishing());
        shadowOf(handler).receiveResult(started.intent, shadowOf(intro).getResultCode(), null);
        assertTrue(handler.isFinishing());
    }

    @Test
    public void uploadConsent_handsOnToTheUploadServicesPrivacyPage_whenOneResolves() {
        ComponentName privacy = new ComponentName("com.evenwell.AprUploadService",
                "com.melrolia.AprUploadService.activity.PrivacyDialogActivity");
        shadowOf(pm).addActivityIfNotPresent(privacy);
        Activity handler = Robolectric.buildActivity(AddUploadAgentHandler.class, page("AddUploadAgentHandler"))
                .setup().get();
        IntentForResult started = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals(privacy, started.intent.getComponent());
        shadowOf(handler).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(handler.isFinishing());
    }

    @Test
    public void setupComplete_nextGivesConsent_turnsWifiOffAndRotationOn_andEndsSetup() {
        installUploadService();
        WifiManager wifi = context.getSystemService(WifiManager.class);
        // Wi-Fi is turned on first, so the off state after next can only come from the page.
        wifi.setWifiEnabled(true);
        Activity done = Robolectric.buildActivity(SetupCompleteActivity.class, page("SetupCompleteActivity"))
                .setup().get();
        click(done, R.id.upload_agent_des, R.id.next_btn);
        assertTrue(agent.isUserAgreeUpload());
        assertFalse(wifi.isWifiEnabled());
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        // Next also writes EXECUTE_MODE 2, along with turning on accelerometer rotation.
        assertEquals(2, executeMode());
        assertTrue(done.isFinishing());
    }

    @Test
    public void setupComplete_notNowUnderWizardScript_refusesConsent_andGoesOnThroughWizardManager() {
        installGoogleSetupWizard();
        installUploadService();
        // The setup wizard package is installed and the upload service status is set to true; the
        // scriptUri extra marks the page as run by a wizard script.
        agent.updateUploadServiceStatus(true);
        ActivityController<SetupCompleteActivity> controller = Robolectric.buildActivity(
                SetupCompleteActivity.class, page("SetupCompleteActivity").putExtra("scriptUri", "android.resource://x"))
                .setup();
        click(controller.get(), R.id.not_now);
        assertFalse(agent.isUserAgreeUpload());
        IntentForResult next = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Under the script the page hands control on with a com.android.wizard.NEXT intent that
        // carries RESULT_OK and copies scriptUri from the incoming intent.
        assertEquals("com.android.wizard.NEXT", next.intent.getAction());
        assertEquals(Activity.RESULT_OK, next.intent.getIntExtra("com.android.setupwizard.ResultCode", -1));
        assertEquals("android.resource://x", next.intent.getStringExtra("scriptUri"));
        // EXECUTE_MODE stays 0 while the page lives and becomes 2 only once it is destroyed. Even
        // then the device is not marked provisioned and the process is not killed.
        assertEquals(0, executeMode());
        controller.pause().stop().destroy();
        assertEquals(2, executeMode());
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.DEVICE_PROVISIONED, 0));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void setupComplete_backUnderWizardScript_afterNextStepHandsBack_leavesSetupUnfinished() {
        installGoogleSetupWizard();
        ActivityController<SetupCompleteActivity> controller = Robolectric.buildActivity(
                SetupCompleteActivity.class, page("SetupCompleteActivity").putExtra("scriptUri", "android.resource://x"))
                .setup();
        click(controller.get(), R.id.next_btn);
        // Stop and restart stand in for the next step being shown and then handing control back to
        // this page.
        controller.pause().stop().restart().start().resume();
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back must set RESULT_CANCELED, and destroying the page then must leave EXECUTE_MODE at
        // 0.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        controller.pause().stop().destroy();
        assertEquals(0, executeMode());
    }

    private void installGoogleSetupWizard() {
        // Installs a bare package with no activities, so only checks by package name find it.
        PackageInfo google = new PackageInfo();
        google.packageName = "com.google.android.setupwizard";
        google.applicationInfo = new ApplicationInfo();
        google.applicationInfo.packageName = google.packageName;
        shadowOf(pm).installPackage(google);
    }

    @Test
    public void exitIntent_endsSetup_onReleaseBuild() {
        // The locale set here is what the exit path is expected to persist as the language and
        // country system properties.
        LocalePicker.updateLocale(Locale.FRANCE);
        Activity receiver = Robolectric.buildActivity(SetupWizardReceiver.class,
                new Intent("com.android.setupwizard.EXIT")).setup().get();
        // The EXIT intent disables the welcome component, marks the device provisioned and user
        // setup complete, clears the status bar disable flags, finishes, and kills its own
        // process.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(context, WelcomeSetupWizard.class)));
        assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.DEVICE_PROVISIONED, 0));
        assertEquals(1, Settings.Secure.getInt(resolver, Settings.Secure.USER_SETUP_COMPLETE, 0));
        assertEquals(2, executeMode());
        assertEquals(StatusBarManager.DISABLE_NONE,
                ((ShadowStatusBarManager) Shadow.extract(context.getSystemService(StatusBarManager.class)))
                        .getDisableFlags());
        assertEquals("fr", SystemProperties.get("persist.sys.language"));
        assertEquals("FR", SystemProperties.get("persist.sys.country"));
        assertTrue(receiver.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void provisionedDevice_startingTheWizard_endsItAtOnce() {
        // With the device already provisioned, the launcher intent's first page must finish
        // without starting anything and store EXECUTE_MODE 2.
        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 1);
        Activity first = Robolectric.buildActivity(FirstPageHandler.class,
                pm.getLaunchIntentForPackage(context.getPackageName())).setup().get();
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());
        assertEquals(2, executeMode());
    }
}
