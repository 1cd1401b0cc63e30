package app.weather;

/**
 * Told when the connection to the store's billing service is set up or lost.
 */
public interface BillingStateListener {
    void onBillingConnected();

    void onBillingDisconnected();
}
