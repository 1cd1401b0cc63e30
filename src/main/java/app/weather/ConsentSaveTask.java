package app.weather;

import android.app.Activity;

/**
 * Hands the consent given on CheckConsentActivity to the consent manager; run on its own thread.
 */
public final class ConsentSaveTask implements Runnable {
    private final ConsentManager consentManager;
    private final Activity activity;
    private final int consentType;

    public ConsentSaveTask(ConsentManager consentManager, Activity activity, int consentType) {
        this.consentManager = consentManager;
        this.activity = activity;
        this.consentType = consentType;
    }

    @Override
    public void run() {
        consentManager.saveConsent(activity, consentType);
    }
}
