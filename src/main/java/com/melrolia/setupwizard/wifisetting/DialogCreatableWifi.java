package com.melrolia.setupwizard.wifisetting;

import android.app.Dialog;

/**
 * Implemented by the fragment that builds the dialog a WifiDialogFragment shows.
 */
public interface DialogCreatableWifi {
    /**
     * Builds the dialog for the given id.
     */
    Dialog onCreateDialog(int dialogId);

    /**
     * The metrics category reported for the dialog with that id.
     */
    int getDialogMetricsCategory(int dialogId);
}
