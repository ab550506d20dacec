package com.melrolia.setupwizard.wifisetting.settingslib.wifi;

import android.content.Context;
import android.preference.Preference;

import com.evenwell.SetupWizard.R;

/**
 * A row of the Wi-Fi list that holds its access point; the fragment sets icon, title and summary.
 */
public class AccessPointPreference extends Preference {
    /**
     * Fixed at construction, so a row always shows the same access point.
     */
    private final AccessPoint mAccessPoint;

    public AccessPointPreference(AccessPoint accessPoint, Context context) {
        super(context);
        mAccessPoint = accessPoint;
        // The layout is set here once; callers only fill in icon, title and summary.
        setLayoutResource(R.layout.ap_item_layout_child_material);
    }

    public AccessPoint getAccessPoint() {
        return mAccessPoint;
    }
}
