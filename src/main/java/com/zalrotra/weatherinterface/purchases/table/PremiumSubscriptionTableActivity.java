/*
 * Offers the premium subscriptions as a feature table instead of a carousel. onCreate inflates the
 * binding, fills featureList with a TableSummaryAdapter, and wires the close, restore and
 * user-agreement buttons. querySubscriptions requests the three subscription ids, and a(...) keeps
 * the 01m and 12m entries in a TableAdapter that gets this activity as its TableItemListener.
 * onPurchasesUpdated marks the user premium and restarts on the forecast screen. onDestroy ends
 * the connection of the helper held in the field.
 */
package com.zalrotra.weatherinterface.purchases.table;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.e;
import com.android.billingclient.api.g;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.weatherinterface.AppSettings;
import app.weather.BaseActivity;
import com.zalrotra.weatherinterface.PurchaseCallbacks;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.BillingHelper;
import app.weather.PremiumChecker;
import common.PremiumTableBinding;

public class PremiumSubscriptionTableActivity extends BaseActivity implements BillingHelper.BillingListener,
        com.android.billingclient.api.i, PurchaseCallbacks, TableAdapter.TableItemListener {

    private PremiumTableBinding binding;
    BillingHelper billingHelper;

    @Override
    public void onBackPressed() {

        if (AppSettings.getInstance().isBackButtonDisabled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PremiumTableBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The feature table is filled at once; skuList gets its layout manager and adapter only in
        // a(...) after results arrive.
        binding.content.featureList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        binding.content.featureList.setAdapter(new TableSummaryAdapter(this));
        billingHelper = new BillingHelper(this, this);
        binding.content.closeButton.setOnClickListener((v) -> finish());
        binding.content.restoreButton.setOnClickListener((v) -> {
            binding.content.progress.setVisibility(View.VISIBLE);
            // Restore uses a separate helper; the spinner shown here is hidden again in
            // onPurchasesUpdated.
            BillingHelper helper = new BillingHelper(PremiumSubscriptionTableActivity.this, PremiumSubscriptionTableActivity.this);
            helper.restorePurchases();
        });

        binding.content.userAgreement.setOnClickListener((v) -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.user_agreement_link))));
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.endConnection();
        }
    }

    @Override
    public void querySubscriptions() {
        if (billingHelper != null) {
            billingHelper.querySkuDetails("subs", Arrays.asList("sub_01m_premium", "sub_03m_premium", "sub_12m_premium"), this);
        }
    }

    @Override
    public void onBillingDisconnected() {

    }

    @Override
    public void a(int responseCode, List<g> skuDetailsList) {

        // A nonzero code or a null list builds no rows; code 6 alone shows the error group, whose
        // button queries again and hides it.
        if (responseCode != 0 || skuDetailsList == null) {
            if (responseCode == 6) {
                findViewById(R.id.group_error).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_error).setOnClickListener((v) -> {
                    querySubscriptions();
                    findViewById(R.id.group_error).setVisibility(View.GONE);
                });
            }
            return;
        }
        binding.content.skuList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // only the monthly and yearly subscriptions are listed
        List<g> subList = new ArrayList<>();
        // Entries whose e() value starts with sub_01m or sub_12m are kept, so a sub_03m_premium
        // entry is dropped.
        for (int i = 0; i < skuDetailsList.size(); i++) {
            if (skuDetailsList.get(i).e().startsWith("sub_01m") ||
                    skuDetailsList.get(i).e().startsWith("sub_12m")) {
                subList.add(skuDetailsList.get(i));
            }
        }
        binding.content.skuList.setAdapter(new TableAdapter(subList, this));
    }

    @Override
    public void launchPurchase(g skuDetails) {
        billingHelper.launchPurchase(skuDetails);
    }

    @Override
    public void onPurchasesUpdated(List<e> purchases) {

        // A matching d() value sets premium, closes the whole task and opens the forecast; the
        // spinner is hidden afterward in every case.
        for (e purchase : purchases) {
            switch (purchase.d()) {
                case "sub_01m_premium":
                case "sub_03m_premium":
                case "sub_12m_premium":
                    PremiumChecker.getInstance().setPremium(true);
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), WeatherForecastActivity.class));
                    break;
            }
        }
        binding.content.progress.setVisibility(View.GONE);
    }

    @Override
    public void onSubscriptionResult(String sku) {
        // Finishes only for the three known ids, leaving premium state unchanged.
        switch (sku) {
            case "sub_01m_premium":
            case "sub_03m_premium":
            case "sub_12m_premium":
                finish();
                break;
        }
    }
}
