package fenmetor.apps.mapcel.workday;

import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * A phone with a SIM for SmsManager under Robolectric: dividing a message asks the telephony SMS service (absent here)
 * for the preferred subscription, so a service that gives the defaults answers; the sending itself is Robolectric's
 * ShadowSmsManager, which records it.
 */
@Implements(SmsManager.class)
public class SmsPhone extends ShadowSmsManager {
    @Implementation
    protected static ISms getISmsServiceOrThrow() {
        return new ISms.Default();
    }

    @Implementation
    protected static ISms getISmsService() {
        return new ISms.Default();
    }
}
