package app.weather;

/**
 * Whether the user owns premium. Only the purchase flow sets it (setPremium, after the store
 * confirms a purchase); a new process starts without premium until the store says otherwise.
 */
public final class PremiumChecker {

    private static PremiumChecker instance;

    private volatile boolean premium = false;

    public static synchronized PremiumChecker getInstance() {
        if (instance == null) {
            instance = new PremiumChecker();
        }
        return instance;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}
