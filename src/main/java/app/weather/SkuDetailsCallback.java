package app.weather;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;

/**
 * Receives a billing result together with the list of product details.
 */
public interface SkuDetailsCallback {
    /**
     * Both arguments are non-null.
     */
    void onSkuDetailsResponse(@NonNull BillingResult billingResult, @NonNull ArrayList<ProductDetails> skuDetailsList);
}
