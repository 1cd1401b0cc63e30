/*
 * Shows the premium offer and runs its purchase flow through BillingManager, with this activity as
 * both the purchases listener and the billing state listener. Once connected, onBillingConnected
 * asks for three subscription ids, and onSkuDetailsResponse keeps the monthly and yearly ones in a
 * TableAdapter. Tapping a row calls launchPurchase. A completed subscription in
 * onPurchasesProcessed marks premium, closes the task and reopens the forecast screen. Restore
 * swaps in a new BillingManager, and the owned products it reports can finish the screen. The
 * adViewAnchor view acts as the progress indicator that these callbacks hide.
 */
package com.zalrotra.weatherinterface.purchases.premium_v2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.weather.ActivityPurchasesPremiumTableBinding;
import app.weather.Analytics;
import app.weather.AppLogger2;
import app.weather.BaseThemeActivity;
import app.weather.BillingManager;
import app.weather.BillingStateListener;
import app.weather.ClickHandler;
import app.weather.PremiumChecker;
import app.weather.PremiumTheme;
import app.weather.PurchaseTableBinding;
import app.weather.SkuDetailsCallback;

/**
 * The premium table screen: the feature table, the monthly and yearly plans and "restore
 * purchases". A purchased or owned subscription ends this screen.
 */
public class PremiumSubscriptionTableActivity extends BaseThemeActivity
        implements BillingManager.PurchasesListener, BillingStateListener, SkuDetailsCallback {

    /**
     * Set in onCreate before the BillingManager exists, so every billing callback that touches the
     * views finds it ready.
     */
    ActivityPurchasesPremiumTableBinding binding;

    /**
     * Replaced by onButtonClicked on restore and nulled in onDestroy. onBillingConnected checks it
     * before querying.
     */
    BillingManager billingManager;

    /**
     * Sent with the source analytics event; null when the launching intent has no such extra.
     */
    private String sourceAction = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_purchases_premium_table);
        // Overwrites the "" default, so the value sent with the analytics event is whatever the
        // launcher put in, or null.
        sourceAction = getIntent().getStringExtra("source_action");
        final PremiumTheme theme = ApplicationUtilities.getPremiumTheme(this);
        final PurchaseTableBinding content = binding.content;

        content.aToolbarCloseBtn.setImageResource(R.drawable.ic_premium_close);
        content.aToolbarCloseBtn.setColorFilter(theme.getIconColor());
        // Closing just finishes; nothing is bought and no result is set.
        content.aToolbarCloseBtn.setOnClickListener(v -> finish());

        content.textInfo1Title.setText(R.string.subs_title);
        content.textInfo1Title.setTextColor(theme.getTextColor());
        content.textInfo1Features.setText(R.string.subs_subtitle);
        content.textInfo1Features.setTextColor(theme.getTextColor());

        // The feature table is filled at once. The plan list below gets its adapter only after
        // product details come back, so it stays empty until then, or for good if the query fails.
        content.recyclerTable.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        content.recyclerTable.setAdapter(new TableSummaryAdapter(this));
        content.purchaseRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        content.restorePurchases.setText(R.string.subs_restore_purchases);
        content.restorePurchases.setOnClickListener(new ClickHandler(this, 8));

        content.termsText.setText(R.string.terms_of_use);
        // Opens the user agreement link from resources in whatever app handles ACTION_VIEW.
        content.termsText.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.user_agreement_link)))));

        // The three info strings are joined with single spaces into one paragraph.
        content.textReadMore.setText(getString(R.string.subs_basic_information_1) + " "
                + getString(R.string.subs_basic_information_2) + " "
                + getString(R.string.subs_how_to_cancel_subscription));
        content.textReadMore.setTextColor(theme.getInfoTextColor());

        // The progress bar shows only while purchases are being restored.
        content.adViewAnchor.setVisibility(View.GONE);

        // This activity serves as both the purchases listener and the billing state listener.
        billingManager = new BillingManager(this, this);
    }

    /**
     * "Restore purchases": a new connection reports the products the store says are owned, which
     * ends this screen through onOwnedSkus.
     */
    public static void onButtonClicked(PremiumSubscriptionTableActivity self) {
        // Shown before reconnecting. onOwnedSkus, onPurchasesProcessed or onBillingDisconnected
        // hides it again.
        self.binding.content.adViewAnchor.setVisibility(View.VISIBLE);
        if (self.billingManager != null) {
            // The old manager is released before the field is replaced, since afterwards nothing
            // would hold it.
            self.billingManager.release();
        }
        self.billingManager = new BillingManager(self, self);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field makes later billing callbacks skip their queries.
        if (billingManager != null) {
            billingManager.release();
            billingManager = null;
        }
    }

    public void launchPurchase(final ProductDetails plan) {
        // Called from a TableAdapter row tap. The outcome comes back through onPurchasesProcessed,
        // not as a return value.
        billingManager.purchase(plan);
    }

    @Override
    public void onBillingConnected() {
        if (billingManager != null) {
            // The 3-month id is queried too, but onSkuDetailsResponse drops it by prefix, so it
            // never shows as a row.
            billingManager.querySkuDetails(this,
                    Arrays.asList("sub_01m_premium", "sub_03m_premium", "sub_12m_premium"));
        }
    }

    @Override
    public void onBillingDisconnected() {
        // runOnUiThread lets this callback arrive on any thread and still touch the view.
        runOnUiThread(() -> binding.content.adViewAnchor.setVisibility(View.GONE));
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                     @NonNull ArrayList<ProductDetails> skuDetailsList) {
        // 0 is the Billing Library's OK code. On any other code the log records it and the plan
        // list keeps no adapter.
        if (billingResult.getResponseCode() != 0) {
            AppLogger2.logAsync(this, "[iab] no plans, code " + billingResult.getResponseCode());
            return;
        }
        // only the monthly and yearly subscriptions are listed
        final List<ProductDetails> subList = new ArrayList<>();
        for (ProductDetails details : skuDetailsList) {
            // Matched by prefix: "sub_01m_premium" and "sub_12m_premium" pass, "sub_03m_premium"
            // does not.
            if (details.getProductId().startsWith("sub_01m") || details.getProductId().startsWith("sub_12m")) {
                subList.add(details);
            }
        }
        // Each successful response replaces the adapter with a new one built from that list, with
        // the UI work posted to the main thread.
        runOnUiThread(() -> binding.content.purchaseRecyclerView.setAdapter(new TableAdapter(subList, this)));
    }

    @Override
    public void onOwnedSkus(ArrayList<String> ownedSkus) {
        // Hidden first, so an empty list still ends the restore spinner while the screen stays
        // open.
        binding.content.adViewAnchor.setVisibility(View.GONE);
        for (String ownedSku : ownedSkus) {
            switch (ownedSku) {
                case "sub_01m_premium":
                case "sub_03m_premium":
                case "sub_12m_premium":
                // The one-time "nc_premium" product counts as owned premium here too, but it is
                // not a product that onPurchasesProcessed reacts to.
                case "nc_premium":
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPurchasesProcessed(ArrayList<Purchase> purchaseList) {
        for (Purchase purchase : purchaseList) {
            for (String sku : purchase.getProducts()) {
                switch (sku) {
                    case "sub_01m_premium":
                    case "sub_03m_premium":
                    case "sub_12m_premium":
                        // sourceAction may be null when the launcher gave no "source_action"
                        // extra.
                        Analytics.getInstance(this).logEvent(this, "ca_premium",
                                "subscription_completed", sourceAction);
                        PremiumChecker.getInstance().setPremium(true);
                        // finishAffinity closes this task's activities. The forecast screen is
                        // then started fresh, so its pages are built with premium already set.
                        finishAffinity();
                        startActivity(new Intent(getApplicationContext(), WeatherForecastActivity.class));
                        break;
                    default:
                        break;
                }
            }
        }
        // Hidden after the loop, whether or not any purchase matched.
        binding.content.adViewAnchor.setVisibility(View.GONE);
    }
}
