package app.weather;

import android.content.Context;

import timber.log.Timber;

/**
 * Stand-in for the ad network's consent manager: there is no ad SDK in this build, so the consent
 * that CheckConsentActivity stored is only logged, not handed on.
 */
public final class ConsentManager {

    public void saveConsent(Context context, int consentType) {
        Timber.d("[ads] consent %d saved (ad stand-in), consented %b", consentType,
                PreferenceStore.getInstance().getBoolean(context, "uc_consented", false));
    }
}
