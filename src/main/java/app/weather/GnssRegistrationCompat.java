/*
 * Thin static wrappers that pass a GnssStatus carrier-frequency query and a flagged receiver
 * registration straight to the platform.
 */
package app.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.location.GnssStatus;

public final class GnssRegistrationCompat {

    public static float getCarrierFrequencyHz(GnssStatus status, int satelliteIndex) {
        return status.getCarrierFrequencyHz(satelliteIndex);
    }

    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Flag value 2 is Context.RECEIVER_EXPORTED, which lets the receiver get broadcasts from
        // other apps.
        context.registerReceiver(receiver, filter, 2);
    }
}
