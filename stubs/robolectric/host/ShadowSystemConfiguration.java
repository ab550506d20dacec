/*
 * Host stand-in, a Robolectric shadow, for the system's configuration calls. On Robolectric the
 * activity manager's binder is a null proxy: its configuration is null and locale updates are lost.
 * This one keeps the system configuration, hands out a copy of it, and applies the configurations
 * that LocalePicker and others persist. The start command and the tests load it through
 * robolectric.properties.
 */
package host;

import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.IActivityManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowSystemConfiguration {
    private static Configuration sConfiguration;
    // Each test has its own application; a new one starts from the system's configuration.
    private static Application sApplication;

    static final IActivityManager SERVICE = (IActivityManager) Proxy.newProxyInstance(
            IActivityManager.class.getClassLoader(), new Class<?>[] {IActivityManager.class},
            ShadowSystemConfiguration::invoke);

    @Implementation
    protected static IActivityManager getDefault() {
        return SERVICE;
    }

    private static Object invoke(Object proxy, Method method, Object[] args) {
        if (sApplication != RuntimeEnvironment.getApplication()) {
            sApplication = RuntimeEnvironment.getApplication();
            sConfiguration = new Configuration(Resources.getSystem().getConfiguration());
        }
        switch (method.getName()) {
            case "getConfiguration":
                return new Configuration(sConfiguration);
            case "updateConfiguration":
            case "updatePersistentConfiguration":
            case "updatePersistentConfigurationWithAttribution":
                sConfiguration.updateFrom((Configuration) args[0]);
                return method.getReturnType() == boolean.class ? true : null;
            default:
                // All other calls do nothing and answer the type's default (zero, false or null),
                // where Android would carry them out.
                return ReflectionHelpers.defaultValueForType(method.getReturnType().getName());
        }
    }
}
