/*
 * Lists the premium features as a fixed table. Each row pairs one feature name string with the
 * same subs_feature_premium text. The rows come from the FEATURES array in order, so there are as
 * many rows as entries, five here, and nothing changes after creation.
 */
package com.zalrotra.weatherinterface.purchases.premium_v2;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * The feature table: each premium feature with the plan that has it.
 */
final class TableSummaryAdapter extends RecyclerView.Adapter<RowViewHolder> {

    /**
     * The array order is the row order. Adding a string resource here adds a row with no other
     * change.
     */
    private static final int[] FEATURES = {
            R.string.animated_weather_backgrounds,
            R.string.animated_weather_map,
            R.string.premium_icons,
            R.string.premium_backgrounds,
            R.string.subs_customizable_layout
    };

    private final Context context;

    TableSummaryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return FEATURES.length;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return RowViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        holder.name.setText(context.getString(FEATURES[position]));
        // The value column is the same premium label on every row.
        holder.value.setText(context.getString(R.string.subs_feature_premium));
    }
}
