/*
 * Tests for CommFunc helpers: matching a served CDA profile, reading tags from an external XML
 * config file, choosing the default launcher, and deciding whether a SIM is ready. A Resources
 * shadow serves the "@FIHCDA..." values from a static map that each test fills, and the map is
 * cleared before every test so no profile leaks between tests. SIM states, phone count and system
 * properties are set on Robolectric shadows before each CommFunc call.
 */
package com.melrolia.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommFuncTest.ShadowCdaResources.class)
public class CommFuncTest {

    /**
     * The device framework answers Resources.getValue for the "@FIHCDA..." names with the CDA
     * flags and profile; here the test serves them from a map. Other names are not found, as
     * before.
     */
    @Implements(Resources.class)
    public static class ShadowCdaResources extends ShadowResources {
        /**
         * Static, so it is shared by every test and test instance; clearCda empties it before each
         * test.
         */
        static final Map<String, String> values = new HashMap<>();

        @Implementation
        protected void getValue(String name, TypedValue outValue, boolean resolveRefs) {
            if (!values.containsKey(name)) {
                // Names not in the map fail as a missing resource, as the real lookup would.
                throw new Resources.NotFoundException("String resource name " + name);
            }
            outValue.type = TypedValue.TYPE_STRING;
            outValue.string = values.get(name);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));

    @Before
    public void clearCda() {
        ShadowCdaResources.values.clear();
    }

    private static void serveOneImageProfile(String brand, String carrier, String locale) {
        // The plain entry is marked invalid and the OneImage entry valid, and the OneImage profile
        // carries the brand, carrier and locale to match.
        ShadowCdaResources.values.put("@FIHCDA@isCDAValid", "false");
        ShadowCdaResources.values.put("@FIHCDAOneImage@isCDAValid", "true");
        ShadowCdaResources.values.put("@FIHCDAOneImage@getProfileInfo", "<Profile><Brand>" + brand
                + "</Brand><Carrier>" + carrier + "</Carrier><Locale>" + locale + "</Locale></Profile>");
    }

    @Test
    public void matchingProfileIgnoringCaseLoadsItsTags() {
        // The values differ from "Brand", "Open" and "en_US" only in case, yet the profile still
        // matches.
        serveOneImageProfile("BRAND", "open", "EN_us");
        CommFunc.checkCDAState(context);
        assertEquals("false", CommFunc.getValueFromPreference(context, "SetDefaultLanucher"));
        // The stored Carrier is "Open" while the served profile says "open", so preferences hold
        // the matched configuration's own value, and getValueFromCDA returns the profile's text as
        // served.
        assertEquals("Open", CommFunc.getValueFromPreference(context, "Carrier"));
        assertEquals("open", CommFunc.getValueFromCDA(context, "Carrier"));
    }

    @Test
    public void profileNeedsBrandCarrierAndLocaleToMatch() {
        // Brand and carrier match but en_GB does not, so nothing is loaded and the preference
        // reads null.
        serveOneImageProfile("Brand", "Open", "en_GB");
        CommFunc.checkCDAState(context);
        assertNull(CommFunc.getValueFromPreference(context, "SetDefaultLanucher"));
    }

    @Test
    public void configFileReadGivesTagTextOrEmptyForMissingTagOrFile() throws Exception {
        File cfg = folder.newFile("EvenwellSetupWizardCfg.xml");
        Files.write(cfg.toPath(), "<cfg><factory_page_show>show</factory_page_show></cfg>".getBytes());
        assertEquals("show", CommFunc.ReadExternalDefaultCfgFile(context, cfg.getPath(), "factory_page_show"));
        // A missing tag and, below, a missing file both give the empty string rather than null or
        // an exception.
        assertEquals("", CommFunc.ReadExternalDefaultCfgFile(context, cfg.getPath(), "Brand"));
        cfg.delete();
        assertEquals("", CommFunc.ReadExternalDefaultCfgFile(context, cfg.getPath(), "factory_page_show"));
    }

    @Test
    @Config(instrumentedPackages = "com.melrolia.setupwizard", shadows = ShadowConfigFile.class)
    public void defaultLauncherIsTheConfiguredHomeWhenItResolves() throws Exception {
        ShadowConfigFile.write(folder.newFile(),
                "<setupwizard_default_launcher>com.example.home/.Home</setupwizard_default_launcher>");
        // The named launcher is not installed, so it does not resolve and setDefaultLauncher
        // returns false.
        assertFalse(CommFunc.setDefaultLauncher(context));
        ComponentName home = ShadowConfigFile.writeLauncher(folder.newFile(), context);
        // writeLauncher returns the component it configured; setting it succeeds, and that
        // component is then the only preferred activity.
        assertTrue(CommFunc.setDefaultLauncher(context));
        List<ComponentName> preferred = new ArrayList<>();
        context.getPackageManager().getPreferredActivities(new ArrayList<>(), preferred, null);
        assertEquals(Arrays.asList(home), preferred);
    }

    @Test
    public void simReadyCountsLockedCardsButNotAbsentOnes() {
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(CommFunc.IsSimCardReady(context));
        telephony.setSimState(TelephonyManager.SIM_STATE_PUK_REQUIRED);
        // A card that needs its PUK still counts as ready, while an absent slot does not.
        assertTrue(CommFunc.IsSimCardReady(context));
    }

    @Test
    public void multiSimChecksTheSecondSlotToo() {
        telephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        telephony.setSimState(1, TelephonyManager.SIM_STATE_READY);
        // Slot 1 is ready but is ignored by default; it is checked when persist.multisim.config is
        // "dsds", or when the phone count is 2 even with the property set to "ss".
        assertFalse(CommFunc.IsSimCardReady(context));
        SystemProperties.set("persist.multisim.config", "dsds");
        assertTrue(CommFunc.IsSimCardReady(context));
        SystemProperties.set("persist.multisim.config", "ss");
        telephony.setPhoneCount(2);
        assertTrue(CommFunc.IsSimCardReady(context));
    }
}
