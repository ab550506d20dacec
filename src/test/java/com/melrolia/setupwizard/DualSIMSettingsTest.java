/*
 * Drives the two dual-SIM pages and their handlers under Robolectric, checking both the SIM
 * defaults each page writes and the step the wizard routes to next. Each test first sets the
 * active SIMs through the SubscriptionManager shadow. It then builds a handler, catches the page
 * the handler starts for result, builds that page from the caught intent and acts as the user on
 * it. The page's finish result is fed back to the handler, and the handler's next started activity
 * names the chosen step. The last four tests skip the page and feed a result code straight to a
 * handler, to show how the SIM count changes the route.
 */
package com.melrolia.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evenwell.SetupWizard.R;
import com.melrolia.setupwizard.simsetting.DualSIMCallSettings;
import com.melrolia.setupwizard.simsetting.DualSIMDataSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DualSIMSettingsTest.ShadowSimDefaults.class)
public class DualSIMSettingsTest {

    /**
     * Robolectric's shadow keeps the default data SIM but does not take setDefaultDataSubId, the
     * call the device uses (setDefaultVoiceSubId reaches the shadow's setDefaultVoiceSubscriptionId).
     */
    @Implements(SubscriptionManager.class)
    public static class ShadowSimDefaults extends ShadowSubscriptionManager {
        /**
         * Robolectric runs this in place of the platform method, so a data SIM pick on the page
         * lands in the shadow's stored default, where getDefaultDataSubscriptionId reads it.
         */
        @Implementation
        protected void setDefaultDataSubId(int subId) {
            setDefaultDataSubscriptionId(subId);
        }
    }

    /**
     * The handler under test and the start-for-result it made while being built; routeOn answers
     * that start through the handler.
     */
    private Activity handler;
    private IntentForResult started;

    /**
     * Replaces the active subscriptions with count SIMs whose ids start at 1, so each id is the
     * list position plus one: with count 2 they are id 1 "SIM1" 555101 and id 2 "SIM2" 555102. A
     * count of 0 leaves no active SIM.
     */
    private static void setSims(int count) {
        SubscriptionInfo[] sims = new SubscriptionInfo[count];
        for (int i = 0; i < count; i++) {
            sims[i] = SubscriptionInfoBuilder.newBuilder().setId(i + 1)
                    .setDisplayName("SIM" + (i + 1)).setNumber("55510" + (i + 1)).buildSubscriptionInfo();
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(sims);
    }

    private void startHandler(Class<? extends Activity> handlerClass) {
        // setup runs create, start and resume, and by then the handler has started its page;
        // getNextStartedActivityForResult gives null if it started none.
        handler = Robolectric.buildActivity(handlerClass).setup().get();
        started = shadowOf(handler).getNextStartedActivityForResult();
    }

    private <T extends Activity> T openPage(Class<? extends Activity> handlerClass, Class<T> pageClass) {
        startHandler(handlerClass);
        // The handler must open the expected page with request code 13111. The page is then built
        // from that same intent, so any extras the handler put on it reach the page.
        assertEquals(pageClass.getName(), started.intent.getComponent().getClassName());
        assertEquals(13111, started.requestCode);
        return Robolectric.buildActivity(pageClass, started.intent).setup().get();
    }

    /** Delivers the result to the handler and returns the page the routing launched. */
    private String routeOn(int resultCode) {
        // receiveResult calls the handler's onActivityResult with the intent it started, as if the
        // page had finished with resultCode.
        shadowOf(handler).receiveResult(started.intent, resultCode, null);
        ComponentName next = shadowOf(handler).getNextStartedActivity().getComponent();
        assertEquals("com.evenwell.SetupWizard", next.getPackageName());
        // Drops the package prefix so tests compare short names such as "DualSIMCallHandler".
        return next.getClassName().replace("com.melrolia.setupwizard.", "");
    }

    private String routeOn(Activity page) {
        // The page has to finish itself; the result code it set is what the handler then receives.
        assertEquals(true, page.isFinishing());
        return routeOn(shadowOf(page).getResultCode());
    }

    @Test
    public void dataSimPickSetsDefaultData_nextToCallPage_backToWifi() {
        setSims(2);
        // SIM 1 starts as the data default, so the radio button with id 1 is checked when the page
        // opens.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        DualSIMDataSettings page = openPage(DualSIMDataHandler.class, DualSIMDataSettings.class);
        RadioGroup list = page.findViewById(R.id.sim_list);
        assertEquals(2, list.getChildCount());
        // Each button's label is the SIM's display name and number on two lines.
        assertEquals("SIM2\n555102", ((RadioButton) list.getChildAt(1)).getText().toString());
        // Radio button ids are the subscription ids, which is why the checked id equals the
        // default SIM, 1.
        assertEquals(1, list.getCheckedRadioButtonId());

        // The click alone writes the new default; Next is pressed only after the check.
        list.getChildAt(1).performClick();
        assertEquals(2, SubscriptionManager.getDefaultDataSubscriptionId());
        page.findViewById(R.id.next_btn).performClick();
        assertEquals("DualSIMCallHandler", routeOn(page));

        // A fresh handler and page are built for the back path, since the first pair has already
        // finished.
        page = openPage(DualSIMDataHandler.class, DualSIMDataSettings.class);
        page.findViewById(R.id.back_btn).performClick();
        assertEquals("WiFiPickerHandler", routeOn(page));
    }

    @Test
    public void callSimPickSetsDefaultVoice_nextToLockScreen_backKeyToDataPage() {
        setSims(2);
        ShadowSubscriptionManager.setDefaultVoiceSubscriptionId(2);
        DualSIMCallSettings page = openPage(DualSIMCallHandler.class, DualSIMCallSettings.class);
        RadioGroup list = page.findViewById(R.id.sim_list);
        assertEquals(2, list.getCheckedRadioButtonId());

        list.getChildAt(0).performClick();
        assertEquals(1, SubscriptionManager.getDefaultVoiceSubscriptionId());
        page.findViewById(R.id.next_btn).performClick();
        assertEquals("LockScreenHandler", routeOn(page));

        page = openPage(DualSIMCallHandler.class, DualSIMCallSettings.class);
        // A full back-key press, down then up, must route back to the data page just as a back
        // button would.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("DualSIMDataHandler", routeOn(page));
    }

    @Test
    public void oneSim_wifiNextSkipsBothSimPages() {
        // With one SIM there is nothing to choose, so Next from Wi-Fi goes straight to the lock
        // screen, past both SIM pages.
        setSims(1);
        startHandler(WiFiPickerHandler.class);
        assertEquals("LockScreenHandler", routeOn(Activity.RESULT_OK));
    }

    @Test
    public void twoSims_wifiNextOpensDataSimPage() {
        setSims(2);
        startHandler(WiFiPickerHandler.class);
        assertEquals("DualSIMDataHandler", routeOn(Activity.RESULT_OK));
    }

    @Test
    public void oneSim_dataPageNextSkipsCallPage() {
        setSims(1);
        startHandler(DualSIMDataHandler.class);
        assertEquals("LockScreenHandler", routeOn(Activity.RESULT_OK));
    }

    @Test
    public void noSim_callPageBackSkipsDataPage() {
        // With no SIM, Back from the call page goes past the data page to Wi-Fi.
        setSims(0);
        startHandler(DualSIMCallHandler.class);
        assertEquals("WiFiPickerHandler", routeOn(Activity.RESULT_CANCELED));
    }
}
