package com.melrolia.setupwizard;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import org.w3c.dom.Element;

/**
 * Test-only: the device's config file /system/etc/EvenwellSetupWizardCfg.xml, which a test cannot
 * write, is read from the file the test names. Needs the app package instrumented.
 */
@Implements(CommFunc.class)
public class ShadowConfigFile {
    /**
     * Null until write() runs, so a read of the device path before that fails.
     */
    static File file;

    /** Makes the config file hold the given tags. */
    static void write(File cfg, String tags) throws IOException {
        file = cfg;
        // The tags are wrapped in a <cfg> root so the file parses as one XML document.
        Files.write(cfg.toPath(), ("<cfg>" + tags + "</cfg>").getBytes());
    }

    /** Names a launcher in the config file and installs it as a home activity; returns it. */
    static ComponentName writeLauncher(File cfg, Context context) throws IOException {
        // The flattened name expands to com.example.home.Home, the component built below.
        write(cfg, "<setupwizard_default_launcher>com.example.home/.Home</setupwizard_default_launcher>");
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        // HOME together with DEFAULT lets implicit home intents resolve to this activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(home, filter);
        return home;
    }

    @Implementation
    protected static Element GetCfgXmlFile(String fileName) {
        // Only the fixed device path is redirected; any other name reads the named file through
        // the real method.
        return reflector(CommFuncReflector.class).GetCfgXmlFile(
                "/system/etc/EvenwellSetupWizardCfg.xml".equals(fileName) ? file.getPath() : fileName);
    }

    @ForType(CommFunc.class)
    interface CommFuncReflector {
        @Static
        @Direct
        Element GetCfgXmlFile(String fileName);
    }
}
