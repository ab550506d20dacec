/*
 * Host stand-in: plays the device's part on Robolectric while the wizard runs. It starts the
 * launcher entry, starts each activity that the app starts within its own package, hands results
 * back to the caller as Android does, lets time pass, and for each screen prints the class and the
 * visible text and saves a screenshot under target/screens/.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class WizardHost {
    private static final long STEP_MS = 100;
    private static final int QUIET_STEPS = 50;

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Screen caller;
        IntentForResult start;
    }

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<Screen> mStack = new ArrayList<>();
    private final File mScreens = new File("target/screens");
    private Dialog mDialogShown;
    private Activity mTopShown;
    private int mShots;

    /** Starts the launcher entry and runs until nothing happens for a while; returns the top. */
    public Activity boot() {
        File[] old = mScreens.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        Intent launcher = mContext.getPackageManager().getLaunchIntentForPackage(
                mContext.getPackageName());
        launch(new IntentForResult(launcher, -1), null);
        runUntilQuiet();
        return top();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    /** Lets real and looper time pass together, serving starts and finishes as they come. */
    public void runUntilQuiet() {
        // Unlike a device, time moves in fixed 100 ms steps of both looper and wall clock. The run
        // ends once 50 steps in a row (about five seconds) bring no start or finish, so later work
        // is never served.
        for (int quiet = 0; quiet < QUIET_STEPS; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (step()) {
                quiet = 0;
            }
        }
    }

    private boolean step() {
        boolean changed = false;
        IntentForResult started;
        while ((started = nextStarted()) != null) {
            launch(started, mStack.isEmpty() ? null : mStack.get(mStack.size() - 1));
            changed = true;
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Screen screen = mStack.get(i);
            if (screen.controller.get().isFinishing()) {
                finish(screen, i == mStack.size() - 1);
                changed = true;
            }
        }
        show();
        return changed;
    }

    private IntentForResult nextStarted() {
        Activity top = top();
        return top == null ? null : shadowOf(top).getNextStartedActivityForResult();
    }

    /**
     * Only activities that resolve inside the app's own package are started. An intent that
     * resolves to another package, or to nothing, is printed and dropped, and the caller carries
     * on. Android would instead start the other app's activity, or throw ActivityNotFoundException
     * to the caller when nothing resolves.
     */
    private void launch(IntentForResult start, Screen caller) {
        Intent intent = start.intent;
        ResolveInfo info = mContext.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !mContext.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("-- not started (outside the package): " + intent);
            return;
        }
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.pause();
        }
        Screen screen = new Screen();
        screen.caller = caller;
        screen.start = start;
        try {
            screen.controller = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        mStack.add(screen);
        screen.controller.setup();
        show();
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.stop();
        }
    }

    private void finish(Screen screen, boolean wasTop) {
        // A finishing screen below the top is removed and destroyed without being paused again,
        // and the screen beneath it is not resumed.
        mStack.remove(screen);
        Activity activity = screen.controller.get();
        // The screen under a finishing top comes back: restarted, given the result, resumed.
        Screen next = wasTop && !mStack.isEmpty() ? mStack.get(mStack.size() - 1) : null;
        if (next != null && next.controller.get().isFinishing()) {
            next = null;
        }
        if (wasTop) {
            screen.controller.pause();
        }
        if (next != null) {
            next.controller.restart();
        }
        if (mStack.contains(screen.caller) && screen.start.requestCode >= 0) {
            shadowOf(screen.caller.controller.get()).receiveResult(screen.start.intent,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (next != null) {
            next.controller.resume();
        }
        screen.controller.stop().destroy();
    }

    /** Prints and saves each new dialog, and each new top screen. */
    private void show() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Activity top = top();
        if (dialog != null && dialog.isShowing() && dialog != mDialogShown) {
            mDialogShown = dialog;
            print(dialog.getWindow().getDecorView(), top.getClass().getName() + " (dialog)");
        } else if (top != null && top != mTopShown) {
            mTopShown = top;
            print(top.getWindow().getDecorView(), top.getClass().getName());
        }
    }

    private void print(View view, String name) {
        System.out.println("== screen " + (++mShots) + ": " + name);
        List<String> texts = new ArrayList<>();
        collectText(view, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        save(view, String.format("%02d-%s.png", mShots,
                name.substring(name.lastIndexOf('.') + 1).replace(" (dialog)", "-dialog")));
    }

    private static void collectText(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), texts);
            }
        }
    }

    private void save(View view, String fileName) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        mScreens.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(mScreens, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
