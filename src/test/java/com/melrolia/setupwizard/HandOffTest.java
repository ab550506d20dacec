/*
 * Robolectric tests for the wizard handlers that start outside apps: lock screen and fingerprint,
 * face enrolment, phone clone, account intros and account-proxy steps, two cloud logins and an
 * app-store step. A test first makes an outside app resolvable with resolve. Next, start builds a
 * handler with a wizard-manager extra and next reports what that handler started. answer then
 * feeds the handler a result code, as the outside app would, and reports the following start.
 * Static flags on BaseActivity and AddAmazonAccountUserHandler are shared by every test, so they
 * are set before and reset after each one. A small content provider and a Resources shadow supply
 * the account-proxy status rows and the SKU string.
 */
package com.melrolia.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowResources;

/**
 * The steps that hand on to outside apps. The test plays each outside app: it makes the app
 * resolve and answers the handler with a result code, then reads where the routing goes.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffTest {
    /**
     * The app's own package; starts inside it are wizard pages, which next reports by short class
     * name.
     */
    private static final String PKG = "com.evenwell.SetupWizard";
    /**
     * Prefix shared by the account-proxy activities; tests append the activity name.
     */
    private static final String PROXY = "com.evenwell.AccountProxy/com.melrolia.C2DMProxy.c2dm.";
    /**
     * The two cloud login activities, flattened the way next reports outside components.
     */
    private static final String DROPBOX = "com.melrolia.cloudagent2/com.melrolia.cloudagent2.node.dropbox.DropboxCloudLoginActivity";
    private static final String BAIDU = "com.melrolia.cloudagent2/com.melrolia.cloudagent2.node.baidu.BaiduLoginMainActivity";

    /** The AccountProxy app's connected-service table: one row per status given. */
    public static class AccountProxyProvider extends ContentProvider {
        /**
         * A test sets this after setup; left empty, every query returns a cursor with no rows.
         */
        String[] statuses = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the query's arguments: every query returns _id and status columns, with ids
            // counting from 1 in the given order, so the last row holds the last status.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "status"});
            for (int i = 0; i < statuses.length; i++) {
                cursor.addRow(new Object[] {i + 1, statuses[i]});
            }
            return cursor;
        }

        /**
         * Only query is used; the other overrides just satisfy the abstract class.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The SKU overlay of a device build: amazon_in_sku is empty in the default values. */
    @Implements(Resources.class)
    public static class ShadowSku extends ShadowResources {
        /**
         * Static so a test can change it between starts; the empty default matches the default
         * values.
         */
        static String sku = "";
        /**
         * The Resources being shadowed, so ids other than the SKU can read their real text.
         */
        @RealObject private Resources real;

        @Implementation
        protected String getString(int id) {
            // Only the SKU id is overridden; every other id returns the real resource text as a
            // String.
            return id == R.string.amazon_in_sku ? sku : real.getText(id).toString();
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private Activity handler;
    /**
     * The last start-for-result seen, kept by next so answer can reply to it even after later
     * plain starts.
     */
    private IntentForResult started;

    @Before
    public void plainDeviceWithPhoneClone() {
        // A plain device: no wizard-script overlay and isCDAValid off, with the phone-clone
        // restore activity resolvable, so routes through phone clone find it.
        BaseActivity.isWizardScriptOverlay = false;
        AddAmazonAccountUserHandler.isWizardScriptOverlay = false;
        BaseActivity.isCDAValid = false;
        resolve("com.nbc.datatransfer/.RestoreActivity", "com.nbc.datatransfer.RESTORE_DATA");
    }

    @After
    public void staticDefaults() {
        // Resets the statics shared across tests, leaving isCDAValid true, unlike the value setUp
        // gives it.
        BaseActivity.isWizardScriptOverlay = false;
        AddAmazonAccountUserHandler.isWizardScriptOverlay = false;
        BaseActivity.isCDAValid = true;
    }

    /**
     * Registers component as an installed activity. With an action, it also gets a filter with the
     * default category, which implicit starts need in order to resolve. A null action leaves it
     * reachable only by explicit component.
     */
    private void resolve(String component, String action) {
        ComponentName cn = ComponentName.unflattenFromString(component);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        if (action != null) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
    }

    /** Starts a page by the intent launchHandler builds, with a wizard-manager extra; returns what it starts. */
    private String start(Class<? extends Activity> page) {
        // actionId plays the wizard manager's extra; next checks that it comes back on a NEXT
        // intent.
        Intent intent = new Intent().setClassName(PKG, page.getName()).putExtra("actionId", "step");
        // setup runs create through resume, where each handler either starts its app or routes on
        // at once.
        handler = Robolectric.buildActivity(page, intent).setup().get();
        return next();
    }

    /** Plays the app the handler started last: answers with resultCode and returns what the handler starts then. */
    private String answer(int resultCode) {
        shadowOf(handler).receiveResult(started.intent, resultCode, null);
        return next();
    }

    /** A wizard page by class name, "NEXT n" for the wizard manager with result code n, else the outside app. */
    private String next() {
        // A start for result appears in both queues, while a plain start, such as a wizard page or
        // NEXT, appears only in the started-activity queue.
        IntentForResult forResult = shadowOf(handler).getNextStartedActivityForResult();
        Intent intent = shadowOf(handler).getNextStartedActivity();
        if (forResult != null) {
            started = forResult;
        }
        // null means the handler started nothing, for example because it only finished.
        if (intent == null) {
            return null;
        } else if ("com.android.wizard.NEXT".equals(intent.getAction())) {
            assertEquals("step", intent.getStringExtra("actionId"));
            // 99 marks a NEXT that carried no result code.
            return "NEXT " + intent.getIntExtra("com.android.setupwizard.ResultCode", 99);
        } else if (intent.getComponent() == null) {
            return intent.getAction();
        } else if (PKG.equals(intent.getComponent().getPackageName())) {
            return intent.getComponent().getClassName().replace("com.melrolia.setupwizard.", "");
        }
        // Outside apps are named by their flattened component, for example PROXY plus an activity
        // name.
        return intent.getComponent().flattenToString();
    }

    private AccountProxyProvider accountProxy(String... statuses) {
        // Installs the connected-service activity and a provider under the account-proxy
        // authority. The provider is returned so a test can change its rows later.
        resolve(PROXY + "ConnectedServiceSetupActivity", null);
        AccountProxyProvider provider = Robolectric.setupContentProvider(AccountProxyProvider.class,
                "com.melrolia.AccountProxy.providers.AccountProxyContentProvider");
        provider.statuses = statuses;
        return provider;
    }

    @Test
    public void lockScreen_fingerprintFlow() {
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class)))
                .setIsHardwareDetected(true);
        resolve("com.android.settings/.FingerprintEnroll", "android.settings.FINGERPRINT_SETUP");
        // With fingerprint hardware detected, the lock-screen step starts the settings app's
        // fingerprint setup, with the FRP flag on and request code 10022.
        assertEquals("android.settings.FINGERPRINT_SETUP", start(LockScreenHandler.class));
        assertEquals("com.android.settings", started.intent.getPackage());
        assertTrue(started.intent.getBooleanExtra(":settings:frp_supported", false));
        assertEquals(10022, started.requestCode);
        // -1, RESULT_OK, goes on to EndUserLA and records lock_set_completely as "true".
        assertEquals("EndUserLA", answer(-1));
        assertEquals("true", CommFunc.getValueFromPreference(app, "lock_set_completely"));

        // Result codes 1, 11 and 2 also go forward, each from a fresh handler.
        for (int code : new int[] {1, 11, 2}) {
            start(LockScreenHandler.class);
            assertEquals("EndUserLA", answer(code));
        }
        start(LockScreenHandler.class);
        // 0 goes back to Wi-Fi, but once the keyguard is secure the same 0 goes forward.
        assertEquals("WiFiPickerHandler", answer(0));
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        start(LockScreenHandler.class);
        assertEquals("EndUserLA", answer(0));
    }

    @Test
    public void lockScreen_plainFlow_acceptsOnly1And11Forward() {
        resolve("com.android.settings/.SetupChooseLock", "com.android.settings.SETUP_LOCK_SCREEN");
        // Without fingerprint hardware, the plain lock-setup action is used, with the FRP flag
        // off.
        assertEquals("com.android.settings.SETUP_LOCK_SCREEN", start(LockScreenHandler.class));
        assertFalse(started.intent.getBooleanExtra(":settings:frp_supported", true));
        // In this flow RESULT_OK starts nothing and records nothing, while 11 goes on.
        assertNull(answer(-1));
        assertNull(CommFunc.getValueFromPreference(app, "lock_set_completely"));
        assertEquals("EndUserLA", answer(11));
        start(LockScreenHandler.class);
        assertEquals("WiFiPickerHandler", answer(0));
    }

    @Test
    public void facePlus_okOrSkipGoesOn_cancelGoesBack() {
        resolve("com.evenwell.faceplus/.Enroll", "cust.settings.FACEPLUS_SETUP");
        // -1 and 2 both reach EndUserLA; 0 goes back to the lock screen.
        for (int code : new int[] {-1, 2}) {
            assertEquals("cust.settings.FACEPLUS_SETUP", start(FacePlusHandler.class));
            assertEquals(10032, started.requestCode);
            assertEquals("EndUserLA", answer(code));
        }
        start(FacePlusHandler.class);
        assertEquals("LockScreenHandler", answer(0));
    }

    @Test
    public void phoneClone_sendsLoginAndNetwork_thenRoutes() {
        // An account service whose metadata names an account type, plus an account of that type,
        // is what makes phone clone send isLogin true.
        ComponentName accounts = new ComponentName("com.cust.accounts", "com.cust.accounts.Binder");
        ServiceInfo service = shadowOf(app.getPackageManager()).addServiceIfNotPresent(accounts);
        service.metaData = new Bundle();
        service.metaData.putString("com.cust.settings.account.type", "com.google");
        shadowOf(app.getPackageManager()).addIntentFilterForService(accounts,
                new IntentFilter("com.cust.settings.action.ACCOUNT"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("user", "com.google"));
        resolve(PROXY + "InfocusAccountIntro", null);
        // Makes the account-proxy step installed, so forward answers can reach it.
        accountProxy("1", "0");

        // -1 and 301 go forward to the account-proxy step, with request code 10034.
        for (int code : new int[] {-1, 301}) {
            assertEquals("com.nbc.datatransfer.RESTORE_DATA", start(PhoneCloneHandler.class));
            assertTrue(started.intent.getBooleanExtra("isLogin", false));
            assertTrue(started.intent.getBooleanExtra("isInternet", false));
            assertEquals(10034, started.requestCode);
            assertEquals("AddAccountProxyServiceSetupHandler", answer(code));
        }
        // 306 and 0 go back to the account step.
        for (int code : new int[] {306, 0}) {
            start(PhoneCloneHandler.class);
            assertEquals("AddInfocusAccountHandler", answer(code));
        }
    }

    @Test
    public void infocusAccount_firstProviderThatResolves_relaunchedWhileNoAccount() {
        resolve("com.nbc.AccountProxy/.Setup", "com.nbc.AccountProxy.action.setupwizard");
        resolve(PROXY + "InfocusAccountIntro", null);
        // Both the setup action and the proxy intro resolve, and the intro is the one started, so
        // it comes first in the handler's order.
        assertEquals(PROXY + "InfocusAccountIntro", start(AddInfocusAccountHandler.class));
        assertEquals("setupwizard", started.intent.getStringExtra("SENDER_NAME"));
        assertEquals(20021, started.requestCode);
        // Cancelling while no account exists relaunches the intro; 301 then goes on to phone
        // clone.
        assertEquals(PROXY + "InfocusAccountIntro", answer(0));
        assertEquals("PhoneCloneHandler", answer(301));

        start(AddInfocusAccountHandler.class);
        // 306 goes back to the lock screen.
        assertEquals("LockScreenHandler", answer(306));

        // Once an account of the type the handler checks exists, cancel goes forward instead.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user", "com.nokia.account"));
        start(AddInfocusAccountHandler.class);
        assertEquals("PhoneCloneHandler", answer(0));
    }

    @Test
    public void accountIntros_answerTheirButtons() {
        Activity page = Robolectric.buildActivity(InfocusAccountIntro.class).setup().get();
        // The intro's title, terms text and add button show the brand strings.
        assertEquals("Brand account", ((TextView) page.findViewById(R.id.title_content)).getText());
        assertEquals("Sign in to use the Brand cloud services.",
                ((TextView) page.findViewById(R.id.terms_of_service_text)).getText());
        assertEquals("Add a Brand account", ((TextView) page.findViewById(R.id.add_account_btn)).getText());

        // Both intros answer 302 to add, 301 to next and 306 to back.
        for (Class<? extends Activity> intro : new Class[] {InfocusAccountIntro.class, GoogleAccountIntro.class}) {
            assertEquals(302, tap(intro, R.id.add_account_btn));
            assertEquals(301, tap(intro, R.id.next_btn));
            assertEquals(306, tap(intro, R.id.back_btn));
        }
        assertEquals(302, tap(BaiduIntro.class, R.id.add_account_btn));
        assertEquals(301, tap(BaiduIntro.class, R.id.skip_button));
        // The cloud intro answers 307 and 304 for its two sign options and 301 for skip; back
        // leaves it open.
        assertEquals(307, tap(DropboxFIHIntro.class, R.id.signup_with_dropbox));
        assertEquals(304, tap(DropboxFIHIntro.class, R.id.signin_with_dropbox));
        assertEquals(301, tap(DropboxFIHIntro.class, R.id.skip_button));
        assertEquals(-99, tap(DropboxFIHIntro.class, R.id.back_btn));
    }

    /** Shows an intro page, taps one button, and returns the result it answers (-99: it stays open). */
    private int tap(Class<? extends Activity> intro, int button) {
        Activity page = Robolectric.buildActivity(intro).setup().get();
        page.findViewById(button).performClick();
        // -99 lies outside every code the intros answer, so it can mark a page that stayed open.
        return page.isFinishing() ? shadowOf(page).getResultCode() : -99;
    }

    @Test
    public void accountProxy_301GoesOn_306GoesBack() {
        resolve(PROXY + "ConnectedServiceSetupActivity", null);
        // The proxy step starts its activity with request code 20022; 301 goes on to suggested
        // apps and 306 back to phone clone.
        assertEquals(PROXY + "ConnectedServiceSetupActivity", start(AddAccountProxyServiceSetupHandler.class));
        assertEquals(20022, started.requestCode);
        assertEquals("SuggestAppHandler", answer(301));
        start(AddAccountProxyServiceSetupHandler.class);
        assertEquals("PhoneCloneHandler", answer(306));
    }

    @Test
    public void accountProxy_wizardScript_followsTheLastStatusRow() {
        // Making that setup wizard activity resolvable puts the step in wizard-script mode, where
        // it answers the wizard manager with NEXT.
        resolve("com.google.android.setupwizard/.SetupWizardActivity", null);
        AccountProxyProvider provider = accountProxy("1", "0");
        assertEquals(PROXY + "ConnectedServiceSetupActivity", start(AddAccountProxyServiceSetupHandler.class));
        // 301 maps to NEXT -1, cancel relaunches the proxy activity, and 306 maps to NEXT 3.
        assertEquals("NEXT -1", answer(301));
        assertEquals(PROXY + "ConnectedServiceSetupActivity", answer(Activity.RESULT_CANCELED));
        assertEquals("NEXT 3", answer(306));

        // With the last row's status now "1", the step skips its activity and goes on at once with
        // NEXT -1; a cancel answer then finishes it with RESULT_CANCELED and starts nothing.
        provider.statuses = new String[] {"0", "1"};
        assertEquals("NEXT -1", start(AddAccountProxyServiceSetupHandler.class));
        assertNull(answer(Activity.RESULT_CANCELED));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(handler).getResultCode());
        assertTrue(handler.isFinishing());
    }

    @Test
    public void cloudLogins_dropboxAndBaidu() {
        // Each login runs the same flow; only the activity and its request code differ, 2005 and
        // 2004.
        cloudLogin(AddDropBoxFIHHandler.class, DROPBOX, 2005);
        cloudLogin(AddBaiduHandler.class, BAIDU, 2004);
    }

    private void cloudLogin(Class<? extends Activity> page, String login, int request) {
        // Clears the device-protected preferences, so FIH_ACCOUNT_EXIST starts unset for each
        // login.
        isSetupComplete().edit().clear().commit();
        resolve(login, null);
        assertEquals(login, start(page));
        // The login is started with the setup extra set to 100.
        assertEquals(100, started.intent.getIntExtra("intent_extra_key_setup_wizard", 0));
        assertEquals(request, started.requestCode);
        // 104 relaunches the login; 103 goes on to suggested apps without marking an account.
        assertEquals(login, answer(104));
        assertEquals("SuggestAppHandler", answer(103));
        assertEquals(0, isSetupComplete().getInt("FIH_ACCOUNT_EXIST", 0));

        start(page);
        // 101 goes on and sets FIH_ACCOUNT_EXIST to 1; 102 and 0 go back to phone clone.
        assertEquals("SuggestAppHandler", answer(101));
        assertEquals(1, isSetupComplete().getInt("FIH_ACCOUNT_EXIST", 0));
        for (int code : new int[] {102, 0}) {
            start(page);
            assertEquals("PhoneCloneHandler", answer(code));
        }
    }

    private android.content.SharedPreferences isSetupComplete() {
        // The wizard's preferences live in device-protected storage, which can be read before the
        // user unlocks.
        return app.createDeviceProtectedStorageContext().getSharedPreferences("INFOCUS_SETUP_WIZARD", 0);
    }

    @Test
    public void missingApps_goOn() {
        // checkActivities makes a start of an unresolvable activity throw, so a handler that still
        // routes on shows it checked for its app first.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // No store app goes on to phone clone, no face app goes on to EndUserLA, and no restore
        // app goes past phone clone to suggested apps.
        assertEquals("PhoneCloneHandler", start(TstoreHandler.class));
        assertEquals("EndUserLA", start(FacePlusHandler.class));
        shadowOf(app.getPackageManager()).removeActivity(
                ComponentName.unflattenFromString("com.nbc.datatransfer/.RestoreActivity"));
        assertEquals("SuggestAppHandler", start(PhoneCloneHandler.class));
    }

    @Test
    public void tstore_anyResultGoesOn() {
        resolve("com.skp.tstore.startup/com.skp.tstore.startup.MainActivity", null);
        // The store app is started by explicit component with the launcher category and request
        // code 2011; any answer, even cancel, goes on.
        assertEquals("com.skp.tstore.startup/com.skp.tstore.startup.MainActivity", start(TstoreHandler.class));
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(2011, started.requestCode);
        assertEquals("PhoneCloneHandler", answer(Activity.RESULT_CANCELED));
    }

    @Test
    @Config(shadows = ShadowSku.class)
    public void amazon_wizardScriptGetsTheSkuBranch() {
        // In wizard-script mode, without the preload feature, the step goes on as NEXT 1.
        resolve("com.google.android.setupwizard/.SetupWizardActivity", null);
        assertEquals("NEXT 1", start(AddAmazonAccountHandler.class));
        shadowOf(app.getPackageManager()).setSystemFeature("com.amazon.feature.PRELOAD", true);
        ShadowSku.sku = "61YIN";
        // With the feature on, SKU 61YIN gives NEXT 22, and the user step with SKU 61YUS gives
        // NEXT 21.
        assertEquals("NEXT 22", start(AddAmazonAccountHandler.class));
        ShadowSku.sku = "61YUS";
        assertEquals("NEXT 21", start(AddAmazonAccountUserHandler.class));
        // Cancelling then finishes that handler with RESULT_CANCELED and starts nothing.
        assertNull(answer(Activity.RESULT_CANCELED));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(handler).getResultCode());
    }
}
