/*
 * Host stand-in, a Robolectric shadow, for the phone's card service (UiccController). On
 * Robolectric there is no phone process, so UiccController has no instance. This one gives an
 * instance whose getUiccCard(slot) returns a card in every slot while the test has put the cards
 * in (setCardsPresent(true)), and null, as for an empty slot, otherwise. The instance and the
 * cards are bare: their constructors, which need the phone process's phones, are skipped (the
 * nested ShadowUiccCard does it for UiccCard). The tests load both through
 * robolectric.properties.
 */
package host;

import android.app.Application;
import android.content.Context;

import com.android.internal.telephony.CommandsInterface;
import com.android.internal.telephony.uicc.IccCardStatus;
import com.android.internal.telephony.uicc.IccSlotStatus.MultipleEnabledProfilesMode;
import com.android.internal.telephony.uicc.UiccCard;
import com.android.internal.telephony.uicc.UiccController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = UiccController.class, isInAndroidSdk = false)
public class ShadowUiccController {
    private static UiccController sInstance;
    private static boolean sCardsPresent;
    // Each test has its own application; a new one starts with no instance and no cards.
    private static Application sApplication;

    private static void startOfTest() {
        if (sApplication != RuntimeEnvironment.getApplication()) {
            sApplication = RuntimeEnvironment.getApplication();
            sInstance = null;
            sCardsPresent = false;
        }
    }

    public static void setCardsPresent(boolean present) {
        startOfTest();
        sCardsPresent = present;
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected static UiccController getInstance() {
        startOfTest();
        if (sInstance == null) {
            sInstance = ReflectionHelpers.callConstructor(UiccController.class,
                    ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        }
        return sInstance;
    }

    @Implementation
    protected UiccCard getUiccCard(int slot) {
        startOfTest();
        // A new card is made on every call, for any slot number. Android returns the card it keeps
        // for the slot, and null for a slot that is out of range.
        return sCardsPresent ? new UiccCard(RuntimeEnvironment.getApplication(), null,
                new IccCardStatus(), slot, new Object(), MultipleEnabledProfilesMode.NONE) : null;
    }

    @Implements(value = UiccCard.class, isInAndroidSdk = false)
    public static class ShadowUiccCard {
        @Implementation
        protected void __constructor__(Context c, CommandsInterface ci, IccCardStatus ics,
                int phoneId, Object lock, MultipleEnabledProfilesMode supportedMepMode) {
        }
    }
}
