/*
 * Checks that booting the app through WizardHost yields a WelcomeSetupWizard as the first page.
 */
package com.melrolia.setupwizard;

import static org.junit.Assert.assertTrue;

import host.WizardHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherEntryReachesWelcomePage() {
        assertTrue(new WizardHost().boot() instanceof WelcomeSetupWizard);
    }
}
