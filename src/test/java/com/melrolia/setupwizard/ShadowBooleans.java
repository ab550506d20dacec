/*
 * Robolectric shadow of Resources that lets a test force what getBoolean returns for chosen
 * resource ids, while every id left unset still reaches the real Resources code. Tests put values
 * through set. Both set and getBoolean go through values(), which empties the shared static map
 * whenever RuntimeEnvironment reports a different Application than the one it last saw.
 */
package com.melrolia.setupwizard;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test-only: Resources.getBoolean answers the values a test sets, as a device's overlay would;
 * every other id reads as usual. Values last for the test that sets them.
 */
@Implements(Resources.class)
public class ShadowBooleans extends ShadowResources {
    private static final Map<Integer, Boolean> sValues = new HashMap<>();
    private static Application sApplication;

    @RealObject
    Resources real;

    static void set(int id, boolean value) {
        values().put(id, value);
    }

    private static Map<Integer, Boolean> values() {
        if (sApplication != RuntimeEnvironment.getApplication()) {
            sApplication = RuntimeEnvironment.getApplication();
            sValues.clear();
        }
        return sValues;
    }

    @Implementation
    protected boolean getBoolean(int id) {
        Boolean value = values().get(id);
        // A @Direct reflector call runs the real Resources.getBoolean rather than this shadow, so
        // the fallback does not loop back into itself.
        return value != null ? value : reflector(ResourcesReflector.class, real).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
