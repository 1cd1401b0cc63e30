/*
 * Holds the name and value TextViews of one premium_table_item row, found once by id. Both the
 * plan list and the feature table use it. create inflates with the parent for layout params but
 * does not attach, because RecyclerView attaches rows itself.
 */
package com.zalrotra.weatherinterface.purchases.premium_v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * One row of the table screen's lists: a name and a value.
 */
final class RowViewHolder extends RecyclerView.ViewHolder {

    final TextView name;
    final TextView value;

    RowViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.txtName);
        value = itemView.findViewById(R.id.txtValue);
    }

    static RowViewHolder create(ViewGroup parent) {
        return new RowViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.premium_table_item, parent, false));
    }
}
