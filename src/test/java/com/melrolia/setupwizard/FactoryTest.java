/*
 * Tests the factory page and the service it starts under Robolectric. Covered are the service's
 * SIM-card poll with the state broadcast and IMEI display it leads to, the barcode drawn from the
 * IMEI, and the device facts written under the fac folder of external storage. Also covered are
 * the slide bar that ends setup and the page's handling of USB state, reboot and idle-shutdown
 * events. ShadowUiccController decides whether cards look present, and ShadowConfigFile takes the
 * factory config and launcher the tests hand it. Tests that need the app's own clock calls to
 * follow the looper run with the app's package instrumented.
 */
package com.melrolia.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evenwell.SetupWizard.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import host.ShadowUiccController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FactoryTest {
    /**
     * Gives each test fresh files to hand to ShadowConfigFile for the config and launcher.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Device ids the telephony shadow reports; the text view, the barcode and the fac files must
     * carry them unchanged.
     */
    private static final String IMEI = "356938035643809";
    private static final String IMEI2 = "356938035643817";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
    private FactoryPage page;

    @Before
    public void setUp() {
        // Every test starts with a device id to show and a set brightness, both in place before
        // the page opens.
        shadowOf(telephony).setDeviceId(IMEI);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
    }

    private void openPage() {
        page = Robolectric.buildActivity(FactoryPage.class).setup().get();
    }

    /** Opens the page and runs the service it starts, as the device does, up to its first poll. */
    private void openPageAndRunService() {
        openPage();
        // The page starts FactoryService when created; Robolectric only records that start, so the
        // test builds the service itself and replays the recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FactoryService.class.getName(), started.getComponent().getClassName());
        FactoryService service =
                Robolectric.buildService(FactoryService.class, started).create().get();
        // Calling onStartCommand by hand queues the intent for the IntentService's worker looper,
        // which the next line runs.
        service.onStartCommand(started, 0, 1);
        // onHandleIntent runs on the IntentService's own thread and posts the poll to the main one.
        shadowOf(ReflectionHelpers.<Looper>getField(service, "mServiceLooper")).idle();
        // Running the main looper then carries out the first poll the service posted; with cards
        // present, this already yields the state broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String imeiText() {
        return ((TextView) page.findViewById(R.id.textview_imei)).getText().toString();
    }

    /**
     * Reads the pixels of the bitmap on the barcode image and decodes them with ZXing, so the
     * tests check what a scanner would read. decode throws when it finds no barcode, which fails
     * the test.
     */
    private Result decodeBarcode() throws Exception {
        ImageView image = (ImageView) page.findViewById(R.id.imageview_barcode);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
    }

    private String facFile(String name) throws Exception {
        // Reads a whole fac file as text; a file that was never written makes readAllBytes throw,
        // which fails the test.
        return new String(Files.readAllBytes(facDir().toPath().resolve(name)));
    }

    private static File facDir() {
        return new File(Environment.getExternalStorageDirectory(), "fac");
    }

    private ScheduledAlarm shutdownAlarm() {
        // The shadow returns null when no alarm is scheduled, which the USB test relies on to see
        // the shutdown alarm cancelled.
        return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    @Test
    public void serviceReportsOkAndPageShowsImeiAsCode128Barcode() throws Exception {
        // With cards present, the first poll succeeds, so one poll is enough for an ok broadcast.
        ShadowUiccController.setCardsPresent(true);
        openPageAndRunService();

        // The card state is the first broadcast the app sends.
        Intent state = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.melrolia.InfocusSetupWizard.UiccCard_STATE", state.getAction());
        assertEquals("ok", state.getStringExtra("state"));
        assertEquals(IMEI, imeiText());
        Result barcode = decodeBarcode();
        // With the barcode property unset, the page draws a Code 128 barcode of the IMEI.
        assertEquals(BarcodeFormat.CODE_128, barcode.getBarcodeFormat());
        assertEquals(IMEI, barcode.getText());
    }

    @Test
    public void barcodePropertyOtherThanZeroOrOneAsksForQrCode() throws Exception {
        // Set before the page opens; any value besides 0 or 1, here 2, gives a QR code carrying
        // the same IMEI.
        SystemProperties.set("ro.boot.fac.barcode", "2");
        ShadowUiccController.setCardsPresent(true);
        openPageAndRunService();

        Result barcode = decodeBarcode();
        assertEquals(BarcodeFormat.QR_CODE, barcode.getBarcodeFormat());
        assertEquals(IMEI, barcode.getText());
    }

    @Test
    public void deviceFactsAreWrittenToFacFilesEachWithMediaScan() throws Exception {
        // The dual-SIM config makes the page also write the IMEI of slot 1 to the imei2 file.
        SystemProperties.set("persist.multisim.config", "dsds");
        shadowOf(telephony).setDeviceId(0, IMEI);
        shadowOf(telephony).setDeviceId(1, IMEI2);
        ShadowUiccController.setCardsPresent(true);
        openPageAndRunService();

        assertEquals(IMEI, facFile("imei"));
        assertEquals(IMEI2, facFile("imei2"));
        // With no MEID reported, the meid file holds "0". boot_flag is "1" until the slide bar
        // finishes setup, which makes it "2".
        assertEquals("0", facFile("meid"));
        assertEquals("1", facFile("boot_flag"));
        // Collects the data URI of each media-scan broadcast, so each written file can be matched
        // against it.
        List<Uri> scanned = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) {
                scanned.add(sent.getData());
            }
        }
        // 14 files; Bluetooth is off, so the page turns it on and leaves btmac empty, unscanned,
        // for its state receiver.
        for (File written : facDir().listFiles()) {
            // The file name is the failure message; a file must be scanned exactly when it has
            // content.
            assertEquals(written.getName(), written.length() > 0,
                    scanned.contains(Uri.fromFile(written)));
        }
        // The count also catches a file scanned twice, which the contains check above would miss.
        assertEquals(13, scanned.size());
    }

    @Test
    @Config(instrumentedPackages = "com.melrolia.setupwizard")
    public void serviceReportsErrorAfterSixtyTriesAndPageShowsIt() {
        // Instrumenting the app's package puts the service's System.currentTimeMillis on the
        // looper's clock, so its minute of tries passes at once.
        ShadowUiccController.setCardsPresent(false);
        // With no cards present, every poll fails, so the service keeps polling.
        openPageAndRunService();

        // At 59 seconds of looper time, nothing has been sent and the IMEI field is still empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals("", imeiText());
        // The 60th second ends the tries: an error broadcast goes out and the page shows "Error"
        // where the IMEI would be.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("error", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("state"));
        assertEquals("Error", imeiText());
    }

    @Test
    @Config(instrumentedPackages = "com.melrolia.setupwizard", shadows = ShadowConfigFile.class)
    public void slidingTheBarToTheEndStoresBootFlagTwoSetsLauncherAndEndsSetup() throws Exception {
        // The returned component is the launcher the page must make the preferred home once setup
        // ends.
        ComponentName home = ShadowConfigFile.writeLauncher(folder.newFile(), app);
        openPage();
        RelativeLayout layout = (RelativeLayout) page.findViewById(R.id.relativelayout_out);
        // The slide bar is the layout's last child.
        SeekBar bar = (SeekBar) layout.getChildAt(layout.getChildCount() - 1);

        // Halfway does not count: progress springs back to 0 and the page stays open.
        slide(bar, bar.getWidth() / 2);
        assertEquals(0, bar.getProgress());
        assertFalse(page.isFinishing());

        // Only a slide to the full width ends setup: boot_flag becomes "2", the launcher is
        // preferred, USER_SETUP_COMPLETE is 1 and the page finishes.
        slide(bar, bar.getWidth());
        assertEquals("2", facFile("boot_flag"));
        List<ComponentName> preferred = new ArrayList<>();
        app.getPackageManager().getPreferredActivities(new ArrayList<>(), preferred, null);
        assertEquals(home, preferred.get(0));
        assertEquals(1, Settings.Secure.getInt(resolver, Settings.Secure.USER_SETUP_COMPLETE));
        assertTrue(page.isFinishing());
    }

    /** Drags the thumb from where it is to x and lets go. */
    private static void slide(SeekBar bar, float x) {
        // Starting at the thumb's centre makes the SeekBar take the touch as a drag of its thumb.
        Rect thumb = bar.getThumb().getBounds();
        long now = SystemClock.uptimeMillis();
        float from = thumb.centerX(), y = thumb.centerY();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    @Config(instrumentedPackages = "com.melrolia.setupwizard", shadows = ShadowConfigFile.class)
    public void usbStateRebootAndBrightnessAreHandled() throws Exception {
        // Automatic mode is set first, so the test can show that the page switches it to manual.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ShadowConfigFile.write(folder.newFile(), "<factory_brightness>50</factory_brightness>"
                + "<factory_autoshutdown_time>5</factory_autoshutdown_time>");
        openPage();
        // The factory config file's 50 percent brightness and 5 minutes to the idle shutdown.
        assertEquals(128, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        // Unplugged: the screen may turn off, and the shutdown alarm is set 5 minutes from the
        // shadowed clock, give or take a second.
        send(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
        assertFalse(keepsScreenOn());
        assertEquals(ShadowSystem.currentTimeMillis() + 5 * 60 * 1000,
                shutdownAlarm().triggerAtTime, 1000);

        // Plugged in: the screen is kept on and the shutdown alarm is cancelled.
        send(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        assertTrue(keepsScreenOn());
        assertNull(shutdownAlarm());

        // Only a sender that holds the reboot permission itself reaches the reboot.
        assertEquals("android.permission.REBOOT", shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("android.intent.action.REBOOT_BOOTLOADER"))
                .findFirst().get().broadcastPermission);
        send(new Intent("android.intent.action.REBOOT_BOOTLOADER"));
        // The PowerManager shadow records the reboot reason, which shows the page asked for the
        // bootloader.
        PowerManager power = app.getSystemService(PowerManager.class);
        assertEquals("bootloader", shadowOf(power).getRebootReasons().get(0));
    }

    private void send(Intent broadcast) {
        // Broadcasts are delivered on the main looper, so idling it runs the page's receivers
        // before the test checks them.
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean keepsScreenOn() {
        // Reads the keep-screen-on flag from the page window's current layout parameters.
        return (page.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void idleShutdownAlarmReachesAlarmReceiver() throws Exception {
        openPage();
        long now = SystemClock.uptimeMillis();
        // Any touch while unplugged re-arms the idle shutdown.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));

        // Firing the alarm's PendingIntent by hand plays out the timeout; idling then lets the
        // alarm receiver show its toast.
        shutdownAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.idle_too_long_toast),
                ShadowToast.getTextOfLatestToast());
    }
}
