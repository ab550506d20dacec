/*
 * Shows and edits the device clock during setup. onCreate binds four rows of the XML screen by
 * key, and updateTimeAndDateDisplay, run on resume and after every change, fills their summaries
 * from the current time and default zone. A tap on the checkbox writes the global AUTO_TIME
 * setting. Taps on the date or time row open pickers whose callbacks build a Calendar and hand it
 * to setClock. The fields are set only in onCreate, so the display update must not run before it.
 */
package com.melrolia.setupwizard;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evenwell.SetupWizard.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The preferences of the date and time page: automatic date & time, the date, the time and the
 * time zone. The time zone row names a fragment, and DateTimeMain opens its zone list for it.
 */
public class DateTimeSettings extends PreferenceFragment
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private CheckBoxPreference mAutoTimePref;
    private Preference mDatePref;
    private Preference mTimePref;
    private Preference mTimeZonePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.date_time_prefs);
        mAutoTimePref = (CheckBoxPreference) findPreference("auto_time");
        mDatePref = findPreference("date");
        mTimePref = findPreference("time");
        mTimeZonePref = findPreference("timezone");
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTimeAndDateDisplay(getActivity());
    }

    public void updateTimeAndDateDisplay(Context context) {
        final Date now = new Date();
        final TimeZone tz = TimeZone.getDefault();
        // An unset AUTO_TIME reads as 0, so the checkbox starts unchecked and the date and time
        // rows stay enabled.
        final boolean autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) > 0;
        mAutoTimePref.setChecked(autoTime);
        // The network sets the clock while automatic time is on.
        mDatePref.setEnabled(!autoTime);
        mTimePref.setEnabled(!autoTime);
        mDatePref.setSummary(DateFormat.getLongDateFormat(context).format(now));
        mTimePref.setSummary(DateFormat.getTimeFormat(context).format(now));
        // Offset and name are taken at the same instant; the daylight-saving name is used when the
        // zone is in daylight time now, e.g. "GMT+02:00 Central European Summer Time".
        mTimeZonePref.setSummary(ZonePicker.getGmtString(tz, now.getTime()) + " "
                + tz.getDisplayName(tz.inDaylightTime(now), TimeZone.LONG));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        final Calendar c = Calendar.getInstance();
        if (preference == mAutoTimePref) {
            // The CheckBoxPreference has already toggled itself before this tree click reaches the
            // fragment, so isChecked is the new state and is written as 1 or 0.
            Settings.Global.putInt(getActivity().getContentResolver(), Settings.Global.AUTO_TIME,
                    mAutoTimePref.isChecked() ? 1 : 0);
            updateTimeAndDateDisplay(getActivity());
        } else if (preference == mDatePref) {
            // Both pickers open on the current date or time, and this fragment receives the chosen
            // value in onDateSet or onTimeSet.
            new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        } else if (preference == mTimePref) {
            new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(getActivity())).show();
        }
        // The time zone row goes on to DateTimeMain.onPreferenceStartFragment from here.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        final Calendar c = Calendar.getInstance();
        // Only year, month and day change, so the time of day stays the current one; the month is
        // zero-based as DatePicker gives it, so March arrives as 2.
        c.set(year, month, dayOfMonth);
        setClock(c);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        // Seconds are zeroed so the clock starts at the full minute picked, while the date stays
        // today's.
        c.set(Calendar.SECOND, 0);
        setClock(c);
    }

    private void setClock(Calendar c) {
        CommFunc.setDateTime(getActivity(), c);
        updateTimeAndDateDisplay(getActivity());
    }
}
