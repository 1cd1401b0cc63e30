package com.zalrotra.weatherinterface.purchases.premium_v1;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import app.weather.PremiumSubscriptionItemBinding;
import app.weather.PremiumTheme;

/**
 * One plan card: the plan's name, its description and the price of its recurring phase, in the
 * theme's colours.
 */
final class PlanViewHolder extends RecyclerView.ViewHolder {

    private final SubscriptionPlansAdapter.PlanSelectionListener listener;
    private final PremiumSubscriptionItemBinding binding;
    private final PremiumTheme theme;

    PlanViewHolder(SubscriptionPlansAdapter.PlanSelectionListener listener,
                   @NonNull PremiumSubscriptionItemBinding binding, PremiumTheme theme) {
        super(binding.getRoot());
        this.listener = listener;
        this.binding = binding;
        this.theme = theme;
    }

    void bind(ProductDetails plan) {
        binding.titleView.setText(plan.getName());
        binding.subtitleView.setText(plan.getDescription());
        binding.priceView.setText(getPrice(plan));

        binding.titleView.setTextColor(theme.getTextColor());
        binding.subtitleView.setTextColor(theme.getInfoTextColor());
        binding.priceView.setTextColor(theme.getHighlightColor());
    }

    /**
     * The last pricing phase of the first offer is the recurring price (a free trial comes
     * first); a one-time product has its single price.
     */
    private static String getPrice(ProductDetails plan) {
        final List<ProductDetails.SubscriptionOfferDetails> offers = plan.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            final List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
            if (!phases.isEmpty()) {
                return phases.get(phases.size() - 1).getFormattedPrice();
            }
        }
        if (plan.getOneTimePurchaseOfferDetails() != null) {
            return plan.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "";
    }
}
