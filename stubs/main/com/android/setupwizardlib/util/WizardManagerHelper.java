/*
 * Stand-in for the setup wizard library's WizardManagerHelper, which no registry serves. It builds
 * the wizard manager's NEXT intent from the page's incoming intent (whose extras carry the wizard
 * script, action id and wizard bundle), as WiFiPickerHandler builds it by hand.
 */
package com.android.setupwizardlib.util;

import android.content.Intent;

public class WizardManagerHelper {
    private static final String ACTION_NEXT = "com.android.wizard.NEXT";
    private static final String EXTRA_RESULT_CODE = "com.android.setupwizard.ResultCode";

    public static Intent getNextIntent(Intent originalIntent, int resultCode) {
        Intent intent = new Intent(ACTION_NEXT);
        intent.putExtras(originalIntent);
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        return intent;
    }
}
