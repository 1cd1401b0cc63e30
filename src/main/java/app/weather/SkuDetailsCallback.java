package app.weather;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Receives a billing result together with a raw list of SKU details.
 */
public interface SkuDetailsCallback {
    /**
     * Both arguments are non-null; the list is raw, so elements need casts.
     */
    void onSkuDetailsResponse(@NonNull com.android.billingclient.api.d billingResult, @NonNull ArrayList skuDetailsList);
}
