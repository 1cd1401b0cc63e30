/*
 * Sells premium subscriptions through a BillingHelper and a carousel of feature slides. onCreate
 * binds the layout, creates the helper, wires the close, restore and user-agreement buttons, and
 * fills the carousel. querySubscriptions requests details for three subscription ids, and a(...)
 * filters the returned list into a PurchaseAdapter. launchPurchase forwards a chosen entry to the
 * helper. onPurchasesUpdated marks the user premium and restarts on the forecast screen. onDestroy
 * ends the helper's connection and releases the carousel.
 */
package com.zalrotra.weatherinterface.purchases;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.e;
import com.android.billingclient.api.g;
import com.android.billingclient.api.i;
import com.zalrotra.d3flipclockweather.premium.R;
import app.weather.BaseActivity;
import com.zalrotra.weatherinterface.AppSettings;
import com.zalrotra.weatherinterface.PurchaseCallbacks;
import com.zalrotra.weatherinterface.WeatherForecastActivity;
import com.zalrotra.weatherinterface.carouselview.ViewPagerCarouselView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.BillingHelper;
import app.weather.PremiumChecker;
import common.PurchasesPremiumBinding;

public class PremiumSubscriptionActivity extends BaseActivity implements BillingHelper.BillingListener,
        i, PurchaseCallbacks, PurchaseAdapter.PurchaseItemListener {

    PurchasesPremiumBinding binding;
    BillingHelper billingHelper;
    ViewPagerCarouselView carouselView;

    @Override
    public void onBackPressed() {

        // When AppSettings disables the back button the press is swallowed, so the close button,
        // which calls finish, is left to leave the screen.
        if (AppSettings.getInstance().isBackButtonDisabled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_purchases_premium);

        // This activity fills both constructor arguments; the field keeps the helper so
        // launchPurchase and querySubscriptions can use it and onDestroy can end its connection.
        billingHelper = new BillingHelper(this, this);
        binding.content.closeButton.setOnClickListener((v) -> {
            finish();
        });

        carouselView = binding.content.carousel;
        // Restore builds its own helper, again passing this activity twice; the spinner shown here
        // is hidden in onPurchasesUpdated.
        binding.content.restoreButton.setOnClickListener((v) -> {
            binding.content.progress.setVisibility(View.VISIBLE);
            BillingHelper helper = new BillingHelper(PremiumSubscriptionActivity.this, PremiumSubscriptionActivity.this);
            helper.restorePurchases();
        });

        binding.content.userAgreement.setOnClickListener((v) -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.user_agreement_link))));
        });

        // On API 22 (LOLLIPOP_MR1) and above the carousel gets a fourth slide for animated
        // backgrounds; older versions get only the three radar slides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            // The four arrays are parallel: index n of each describes slide n, so they must keep
            // the same length and order. Here the first three slides share type 0 and the same
            // title, and the last uses type 2.
            int[] resTypes = {
                    0, 0, 0, 2
            };
            int[] imageRes = new int[]{
                    R.drawable.ps_radar_precip,
                    R.drawable.ps_radar_temp,
                    R.drawable.ps_radar_satellite,
                    R.drawable.ps_animated_backgrounds
            };
            String[] strings = {
                    getString(R.string.animated_weather_map),
                    getString(R.string.animated_weather_map),
                    getString(R.string.animated_weather_map),
                    getResources().getString(R.string.animated_weather_backgrounds)
            };
            String[] strings2 = {
                    getResources().getString(R.string.radar_type_precipitation),
                    getResources().getString(R.string.radar_type_temperature),
                    getResources().getString(R.string.radar_type_satellite),
                    getString(R.string.realistic_animated_weather_backgrounds)
            };

            binding.content.carousel.initialize(getSupportFragmentManager(), imageRes,
                    resTypes,
                    strings,
                    strings2, 3000);
        } else {

            // Same parallel-array layout as the branch above, cut down to the three radar slides.
            int[] resTypes = {
                    0, 0, 0
            };
            int[] imageRes = new int[]{
                    R.drawable.ps_radar_precip,
                    R.drawable.ps_radar_temp,
                    R.drawable.ps_radar_satellite
            };
            String[] strings = {
                    getString(R.string.animated_weather_map),
                    getString(R.string.animated_weather_map),
                    getString(R.string.animated_weather_map)
            };
            String[] strings2 = {
                    getResources().getString(R.string.radar_type_precipitation),
                    getResources().getString(R.string.radar_type_temperature),
                    getResources().getString(R.string.radar_type_satellite)
            };

            binding.content.carousel.initialize(getSupportFragmentManager(), imageRes,
                    resTypes,
                    strings,
                    strings2, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.endConnection();
        }
        if (carouselView != null) {
            // The carousel is held in a field so it can be released here.
            carouselView.release();
        }
    }

    @Override
    public void querySubscriptions() {
        if (billingHelper != null) {
            // The third argument is this activity, whose a(...) method receives a response code
            // and a list and builds the rows from them.
            billingHelper.querySkuDetails("subs", Arrays.asList("sub_01m_premium", "sub_03m_premium", "sub_12m_premium"), this);
        }
    }

    @Override
    public void onBillingDisconnected() {

    }

    @Override
    public void a(int responseCode, List<g> skuDetailsList) {

        // A nonzero code or a null list returns without building rows. Only code 6 shows the error
        // group; its button calls querySubscriptions again and hides the group, so a retry that
        // fails the same way shows it anew.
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
        // Example: entries whose e() values are sub_01m_premium, sub_03m_premium and
        // sub_12m_premium give two rows, because the 03m value matches neither prefix.
        for (int i = 0; i < skuDetailsList.size(); i++) {
            if (skuDetailsList.get(i).e().startsWith("sub_01m") ||
                    skuDetailsList.get(i).e().startsWith("sub_12m")) {
                subList.add(skuDetailsList.get(i));
            }
        }
        // The adapter receives this activity as its PurchaseItemListener, which is the interface
        // launchPurchase overrides.
        binding.content.skuList.setAdapter(new PurchaseAdapter(subList, this));
    }

    @Override
    public void launchPurchase(g skuDetails) {
        // Uses the helper stored in onCreate, not the one built by the restore button.
        billingHelper.launchPurchase(skuDetails);
    }

    @Override
    public void onPurchasesUpdated(List<e> purchases) {

        // Each purchase whose d() value is one of the three ids sets premium, closes every
        // activity in the task with finishAffinity and opens the forecast screen. Other values are
        // skipped, and the loop goes on after a match.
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
        // Hides the restore spinner whether or not any purchase matched, an empty list included.
        binding.content.progress.setVisibility(View.GONE);
    }

    @Override
    public void onSubscriptionResult(String sku) {
        // A known subscription id closes only this screen; unlike onPurchasesUpdated it neither
        // sets premium nor opens the forecast. Any other id leaves the screen open.
        switch (sku) {
            case "sub_01m_premium":
            case "sub_03m_premium":
            case "sub_12m_premium":
                finish();
                break;
        }
    }
}
