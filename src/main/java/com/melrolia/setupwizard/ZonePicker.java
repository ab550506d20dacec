/*
 * Builds the list behind the time zone picker and maps a picked row back to a TimeZone.
 * constructTimezoneAdapter makes one map per zone with its id, localized city name, offset text
 * and raw offset, all taken at a single instant so the rows agree. It then sorts the maps and
 * binds name and offset text to text1 and text2 of the given layout. obtainTimeZoneFromItem reads
 * the id back out of such a map.
 */
package com.melrolia.setupwizard;

import android.content.Context;
import android.icu.text.TimeZoneNames;
import android.widget.SimpleAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The time zone list of the date and time page: one row per location zone of the system, its city
 * name over its current GMT offset, ordered by offset (then name) or by name.
 */
public class ZonePicker {
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_GMT = "gmt";
    private static final String KEY_OFFSET = "offset";

    public static SimpleAdapter constructTimezoneAdapter(Context context, final boolean sortedByName, int layoutId) {
        final long now = System.currentTimeMillis();
        final TimeZoneNames names = TimeZoneNames.getInstance(Locale.getDefault());
        final List<Map<String, Object>> zones = new ArrayList<Map<String, Object>>();
        // Canonical location zones leave out alias IDs, so each location appears once.
        for (String id : android.icu.util.TimeZone.getAvailableIDs(
                android.icu.util.TimeZone.SystemTimeZoneType.CANONICAL_LOCATION, null, null)) {
            final TimeZone tz = TimeZone.getTimeZone(id);
            final Map<String, Object> zone = new HashMap<String, Object>();
            zone.put(KEY_ID, id);
            zone.put(KEY_NAME, names.getExemplarLocationName(id));
            zone.put(KEY_GMT, getGmtString(tz, now));
            zone.put(KEY_OFFSET, tz.getOffset(now));
            zones.add(zone);
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(zones, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                // Integer.compare avoids the overflow a subtraction could hit; by offset,
                // GMT-05:00 sorts before GMT+01:00, and zones with equal offsets fall back to the
                // locale-aware name order.
                int byOffset = Integer.compare((Integer) a.get(KEY_OFFSET), (Integer) b.get(KEY_OFFSET));
                return sortedByName || byOffset == 0 ? collator.compare(a.get(KEY_NAME), b.get(KEY_NAME)) : byOffset;
            }
        });
        return new SimpleAdapter(context, zones, layoutId, new String[] {KEY_NAME, KEY_GMT},
                new int[] {android.R.id.text1, android.R.id.text2});
    }

    public static TimeZone obtainTimeZoneFromItem(Object item) {
        // The item must be one of the adapter's maps, whose id key holds the zone id.
        return TimeZone.getTimeZone((String) ((Map<?, ?>) item).get(KEY_ID));
    }

    /** The zone's offset at the given time, as "GMT+05:30". */
    static String getGmtString(TimeZone tz, long when) {
        final int offset = tz.getOffset(when);
        // Example: 19800000 ms gives 330 minutes, printed as GMT+05:30; -12600000 ms gives
        // GMT-03:30, the sign added separately so hours and minutes print without it. Locale.US
        // keeps the digits ASCII.
        final int minutes = Math.abs(offset) / 60000;
        return String.format(Locale.US, "GMT%c%02d:%02d", offset < 0 ? '-' : '+', minutes / 60, minutes % 60);
    }
}
