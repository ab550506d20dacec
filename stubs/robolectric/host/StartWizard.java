/*
 * The start command's entry (see README): boots the wizard on Robolectric through WizardHost, with
 * native graphics for the screenshots. Surefire runs it only when asked by name.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWizard {
    @Test
    public void start() {
        new WizardHost().boot();
    }
}
