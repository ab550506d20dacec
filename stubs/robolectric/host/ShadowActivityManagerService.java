/*
 * Host stand-in, a Robolectric shadow: ActivityManager.getService(), which LocalePicker calls,
 * answers with the configuration-keeping service of ShadowSystemConfiguration. Everything else
 * stays as Robolectric's own ShadowActivityManager has it.
 */
package host;

import android.app.ActivityManager;
import android.app.IActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowActivityManagerService extends ShadowActivityManager {
    @Implementation
    protected static IActivityManager getService() {
        // This answers in the same process, where Android would go to the system service.
        return ShadowSystemConfiguration.SERVICE;
    }
}
