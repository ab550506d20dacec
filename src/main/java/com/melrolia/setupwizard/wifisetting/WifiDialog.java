/*
 * Builds its view only in onCreate, when the dialog is first shown: it inflates the layout, hands
 * it to a WifiConfigController for the given mode, and sets the title and buttons. Connect or Save
 * and Forget report to the WifiDialogListener, which can read the entered data through
 * getController. The controller is null until onCreate has run.
 */
package com.melrolia.setupwizard.wifisetting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.evenwell.SetupWizard.R;
import com.melrolia.setupwizard.wifisetting.settingslib.wifi.AccessPoint;

/**
 * Dialog for one access point: mode 0 shows its details, mode 1 asks for the password to connect,
 * mode 2 to modify it; with no access point it adds a network (name, security, password).
 * Forget is offered only for a saved or connected network.
 */
public class WifiDialog extends AlertDialog {

    public interface WifiDialogListener {
        void onForget(WifiDialog dialog);

        void onSubmit(WifiDialog dialog);
    }

    private final WifiDialogListener mListener;
    private final AccessPoint mAccessPoint;
    private final int mMode;
    private final boolean mHideSubmitButton;
    private WifiConfigController mController;

    public WifiDialog(Context context, WifiDialogListener listener, AccessPoint accessPoint,
            int mode, int themeResId, boolean hideSubmitButton) {
        // The theme goes to AlertDialog; everything else is only stored for onCreate.
        super(context, themeResId);
        mListener = listener;
        mAccessPoint = accessPoint;
        mMode = mode;
        mHideSubmitButton = hideSubmitButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.wifi_dialog, null);
        setView(view);
        mController = new WifiConfigController(view, mAccessPoint, mMode);
        Context context = getContext();
        if (mAccessPoint == null) {
            setTitle(R.string.wifi_add_network);
        } else {
            setTitle(mAccessPoint.getSsidStr());
        }
        // There is no submit button in view mode or when the caller hides it; its label is Save
        // when adding and Connect otherwise.
        if (mMode != 0 && !mHideSubmitButton) {
            setButton(BUTTON_POSITIVE, context.getString(mAccessPoint == null
                    ? R.string.wifi_dialog_save : R.string.wifi_dialog_connect),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mListener.onSubmit(WifiDialog.this);
                        }
                    });
        }
        if (mAccessPoint != null && (mAccessPoint.isSaved() || mAccessPoint.isActive())) {
            setButton(BUTTON_NEUTRAL, context.getString(R.string.wifi_dialog_forget),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mListener.onForget(WifiDialog.this);
                        }
                    });
        }
        // A null listener leaves Cancel to the dismiss that AlertDialog does after any button
        // click; the same dismiss follows onSubmit and onForget.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.wifi_cancel),
                (DialogInterface.OnClickListener) null);
        // super.onCreate installs the view and buttons, so setView and setButton must come before
        // it.
        super.onCreate(savedInstanceState);
    }

    public WifiConfigController getController() {
        return mController;
    }
}
