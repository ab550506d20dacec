/*
 * Robolectric tests for the date and time step: the handler sets automatic time from the SIM state
 * and opens the date-time page for result, and the page's result then decides where the handler
 * goes next. startHandler and openPage build that pair, and routeOn hands the page's result back
 * to the handler and names the page launched next. The zone tests read the zone picker's adapter
 * directly, map rows back to TimeZone objects, and check the labels, the ordering and that a pick
 * changes the default zone and the summaries.
 */
package com.melrolia.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.preference.Preference;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;

import java.text.Collator;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DateTimeSetupTest {
    /**
     * Captured when each test instance is built and restored after each test, because the tests
     * set the JVM default zone to UTC and Tokyo.
     */
    private final TimeZone originalZone = TimeZone.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private Activity handler;
    private IntentForResult started;

    @After
    public void restoreZone() {
        TimeZone.setDefault(originalZone);
    }

    private void setSimState(int state) {
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(state);
    }

    private void startHandler() {
        handler = Robolectric.buildActivity(DateTimeSetupHandler.class).setup().get();
        started = shadowOf(handler).getNextStartedActivityForResult();
        // Request code 1002 is the one under which the page's result comes back to the handler.
        assertEquals(DateTimeMain.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1002, started.requestCode);
    }

    private DateTimeMain openPage() {
        startHandler();
        return Robolectric.buildActivity(DateTimeMain.class, started.intent).setup().get();
    }

    /** Delivers the page's result to the handler and returns the page the routing launched. */
    private String routeOn(DateTimeMain page, int expectedResult) {
        assertTrue(page.isFinishing());
        assertEquals(expectedResult, shadowOf(page).getResultCode());
        // Hands back the result code that was asserted, so the routing seen here follows the
        // page's real result.
        shadowOf(handler).receiveResult(started.intent, expectedResult, null);
        // The prefix strip turns "com.melrolia.setupwizard.LockScreenHandler" into
        // "LockScreenHandler".
        return shadowOf(handler).getNextStartedActivity().getComponent().getClassName()
                .replace("com.melrolia.setupwizard.", "");
    }

    private static int positionOf(SimpleAdapter adapter, String zoneId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Maps each row back to its TimeZone and compares IDs; a zone not in the list ends the
            // search with an AssertionError.
            if (ZonePicker.obtainTimeZoneFromItem(adapter.getItem(i)).getID().equals(zoneId)) {
                return i;
            }
        }
        throw new AssertionError(zoneId + " not listed");
    }

    private String rowText(SimpleAdapter adapter, int position, int textId) {
        // Inflates the row under a throwaway FrameLayout parent and reads the text view with the
        // given id.
        return ((TextView) adapter.getView(position, null, new FrameLayout(context)).findViewById(textId))
                .getText().toString();
    }

    @Test
    public void simReady_turnsAutoTimeAndZoneOn_thenOpensDateTimePage() {
        setSimState(TelephonyManager.SIM_STATE_READY);
        startHandler();
        assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME, -1));
        assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME_ZONE, -1));
    }

    @Test
    public void noSim_turnsAutoTimeAndZoneOff() {
        setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // Both values start at 1 so the assertions show that the handler writes 0 when there is no
        // SIM, rather than leaving the old value.
        Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME_ZONE, 1);
        startHandler();
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME, -1));
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME_ZONE, -1));
    }

    @Test
    public void pageShowsDateTimeAndZone_pickingAZoneFromTheListSetsIt() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeMain page = openPage();
        DateTimeSettings settings = (DateTimeSettings) page.getFragmentManager().findFragmentById(R.id.viewer);
        Preference zone = settings.findPreference("timezone");
        assertEquals(DateFormat.getLongDateFormat(page).format(new Date()), settings.findPreference("date").getSummary());
        // With UTC as default, the summary combines the GMT offset and the zone's long name.
        assertEquals("GMT+00:00 Coordinated Universal Time", zone.getSummary());

        // The click opens a ListPopupWindow; its adapter and click listener are read through
        // reflection and attached to a plain ListView so an item click can be performed without
        // showing the popup.
        zone.performClick(settings.getPreferenceScreen());
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        SimpleAdapter zones = ReflectionHelpers.getField(popup, "mAdapter");
        ListView list = new ListView(page);
        list.setAdapter(zones);
        list.setOnItemClickListener(ReflectionHelpers.getField(popup, "mItemClickListener"));
        int tokyo = positionOf(zones, "Asia/Tokyo");
        list.performItemClick(null, tokyo, tokyo);

        // Picking Tokyo changes the JVM default zone, and the summary becomes "GMT+09:00 Japan
        // Standard Time"; the time row is then checked against the current time formatted in the
        // new zone.
        assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
        assertEquals("GMT+09:00 Japan Standard Time", zone.getSummary());
        assertEquals(DateFormat.getTimeFormat(page).format(new Date()), settings.findPreference("time").getSummary());
    }

    @Test
    public void next_givesSkipResult_goesOnToLockScreen() {
        DateTimeMain page = openPage();
        page.findViewById(R.id.next_btn).performClick();
        // Next finishes the page with result 301, which the handler routes to the lock screen
        // handler.
        assertEquals("LockScreenHandler", routeOn(page, 301));
    }

    @Test
    public void backButtonOrKey_givesBackResult_goesBackToWifi() {
        DateTimeMain page = openPage();
        page.findViewById(R.id.back_btn).performClick();
        // The back button gives result 306 and goes to the Wi-Fi picker handler; the hardware back
        // key below must give the same.
        assertEquals("WiFiPickerHandler", routeOn(page, 306));

        page = openPage();
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("WiFiPickerHandler", routeOn(page, 306));
    }

    @Test
    public void zoneList_rowShowsCityAndOffset_andMapsBackToItsZone() {
        SimpleAdapter zones = ZonePicker.constructTimezoneAdapter(context, false, R.layout.date_time_setup_custom_list_item_2);
        int tokyo = positionOf(zones, "Asia/Tokyo");
        assertEquals("Tokyo", rowText(zones, tokyo, android.R.id.text1));
        // text1 holds the city name and text2 the GMT offset of that zone.
        assertEquals("GMT+09:00", rowText(zones, tokyo, android.R.id.text2));
    }

    @Test
    public void zoneList_isOrderedByOffset_orByName() {
        // One instant is used for every offset, so a daylight-saving change during the loop cannot
        // break the order.
        long now = System.currentTimeMillis();
        int layout = R.layout.date_time_setup_custom_list_item_2;
        SimpleAdapter byOffset = ZonePicker.constructTimezoneAdapter(context, false, layout);
        SimpleAdapter byName = ZonePicker.constructTimezoneAdapter(context, true, layout);
        // More than 300 rows ensures the ordering is checked across the full zone list.
        assertTrue(byOffset.getCount() > 300);
        Collator collator = Collator.getInstance();
        for (int i = 1; i < byOffset.getCount(); i++) {
            // Neighbouring rows must have non-decreasing offsets in the offset-sorted list, and
            // their city names must be in collator order, equal allowed, in the name-sorted list.
            assertTrue(ZonePicker.obtainTimeZoneFromItem(byOffset.getItem(i - 1)).getOffset(now)
                    <= ZonePicker.obtainTimeZoneFromItem(byOffset.getItem(i)).getOffset(now));
            assertTrue(collator.compare(rowText(byName, i - 1, android.R.id.text1),
                    rowText(byName, i, android.R.id.text1)) <= 0);
        }
    }
}
