/*
 * Wraps a Play Billing client for one activity. The constructor builds the client with this object
 * as its purchase listener and connects at once. After an OK setup, the state listener hears
 * onBillingConnected, and then subscriptions and one-time products are queried one after the
 * other, merged, and posted to onOwnedSkus. querySkuDetails and purchase are meant for use once
 * connected. Store reports of completed purchases arrive in onPurchasesUpdated, which acknowledges
 * them and posts them to onPurchasesProcessed. release ends the connection.
 */
package app.weather;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to the store through Play Billing. The constructor opens the connection; once it is set
 * up the listener hears onBillingConnected and the products the user already owns. A purchase the
 * store reports as paid is acknowledged and handed to onPurchasesProcessed. Where the store can't
 * be reached the connection never comes up, so nothing is listed and nothing is bought.
 */
public final class BillingManager implements PurchasesUpdatedListener {

    /**
     * Told about purchases: the products already owned when the connection comes up, and the
     * purchases the store completed.
     */
    public interface PurchasesListener {
        /**
         * Runs on the UI thread with every product id from purchases in PURCHASED state; a product
         * listed in two purchases appears twice.
         */
        void onOwnedSkus(ArrayList<String> ownedSkus);

        /**
         * Runs on the UI thread; the list is empty when every reported purchase was still pending.
         */
        void onPurchasesProcessed(ArrayList<Purchase> purchaseList);
    }

    private final Activity activity;
    private final PurchasesListener purchasesListener;
    private final BillingStateListener stateListener;
    private final BillingClient billingClient;

    /**
     * The bound L forces the caller to pass one object that implements both interfaces; it is
     * stored under each type. Since connecting starts here, the listener must be ready for
     * callbacks as soon as this returns.
     */
    public <L extends PurchasesListener & BillingStateListener> BillingManager(Activity activity, L listener) {
        this.activity = activity;
        this.purchasesListener = listener;
        this.stateListener = listener;
        // Enabling pending one-time purchases lets the store report PENDING purchases, which
        // onPurchasesUpdated then skips.
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        startConnection();
    }

    public void startConnection() {
        if (billingClient.isReady()) {
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                AppLogger2.logAsync(activity, "[iab] setup finished, code " + billingResult.getResponseCode());
                // Any other code is only logged, and neither listener method is called.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    stateListener.onBillingConnected();
                    queryOwnedProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Passed on only; reconnecting is left to a later startConnection call.
                stateListener.onBillingDisconnected();
            }
        });
    }

    /**
     * Asks the store for the subscriptions among skus; the answer goes to callback.
     */
    public void querySkuDetails(final SkuDetailsCallback callback, List<String> skus) {
        // Each id is sent as a subscription (SUBS) product.
        final List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        // A null list becomes an empty one, so the callback always gets a non-null ArrayList.
        // Unlike the purchase callbacks, this result isn't posted with runOnUiThread.
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, productDetailsList) -> callback.onSkuDetailsResponse(billingResult,
                        productDetailsList == null ? new ArrayList<>() : new ArrayList<>(productDetailsList)));
    }

    /**
     * Opens the store's purchase screen for plan, with its first subscription offer.
     */
    public void purchase(ProductDetails plan) {
        final BillingFlowParams.ProductDetailsParams.Builder params =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(plan);
        // A plan with no offers goes without a token; with two offers, only the token of the one
        // at index 0 is sent.
        if (plan.getSubscriptionOfferDetails() != null && !plan.getSubscriptionOfferDetails().isEmpty()) {
            params.setOfferToken(plan.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        // The result code is only logged; the purchase's outcome arrives later in
        // onPurchasesUpdated.
        final BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build()))
                .build());
        AppLogger2.logAsync(activity, "[iab] purchase flow, code " + result.getResponseCode());
    }

    public void release() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // Cancellations and errors end here, and the listener is not told.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            AppLogger2.logAsync(activity, "[iab] purchase not completed, code " + billingResult.getResponseCode());
            return;
        }
        final ArrayList<Purchase> processed = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // A pending purchase is not paid yet.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // Acknowledging is asynchronous and its result is only logged, so the purchase is
            // added below whether or not acknowledgement succeeds.
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build(),
                        result -> AppLogger2.logAsync(activity, "[iab] acknowledged, code " + result.getResponseCode()));
            }
            processed.add(purchase);
        }
        activity.runOnUiThread(() -> purchasesListener.onPurchasesProcessed(processed));
    }

    /**
     * Reports the ids of the subscriptions and products the store says are paid for.
     */
    private void queryOwnedProducts() {
        // Both nested callbacks fill this one list, in-app purchases only after subscriptions, so
        // onOwnedSkus sees both kinds. Result codes are ignored, and addPaid skips a null list.
        final ArrayList<String> owned = new ArrayList<>();
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), (subsResult, subs) -> {
            addPaid(owned, subs);
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP).build(), (inappResult, inapp) -> {
                addPaid(owned, inapp);
                activity.runOnUiThread(() -> purchasesListener.onOwnedSkus(owned));
            });
        });
    }

    private static void addPaid(ArrayList<String> owned, List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // A purchase may cover several products; each of their ids is added.
                owned.addAll(purchase.getProducts());
            }
        }
    }
}
