/*
 * Binds each plan from the filtered product list to a row with its name and recurring price. The
 * row's click goes back to the activity's launchPurchase for that plan. The list is fixed at
 * construction, so new product details need a new adapter.
 */
package com.zalrotra.weatherinterface.purchases.premium_v2;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * The plans of the table screen: name and recurring price; a tap buys that plan.
 */
final class TableAdapter extends RecyclerView.Adapter<RowViewHolder> {

    private final List<ProductDetails> plans;
    private final PremiumSubscriptionTableActivity activity;

    TableAdapter(List<ProductDetails> plans, PremiumSubscriptionTableActivity activity) {
        this.plans = plans;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return RowViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        final ProductDetails plan = plans.get(position);
        holder.name.setText(plan.getName());
        holder.value.setText(getPrice(plan));
        // The listener captures this position's plan, so a recycled row buys the plan it now
        // shows.
        holder.itemView.setOnClickListener(v -> activity.launchPurchase(plan));
    }

    /**
     * The last pricing phase of the first offer is the recurring price (a free trial comes first).
     */
    private static String getPrice(ProductDetails plan) {
        // Returns "" when there is no subscription offer or no pricing phase. Example: phases
        // [free 7-day trial, monthly price] take the last, the monthly price.
        final List<ProductDetails.SubscriptionOfferDetails> offers = plan.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return "";
        }
        final List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
        return phases.isEmpty() ? "" : phases.get(phases.size() - 1).getFormattedPrice();
    }
}
