package app.weather;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the ad row of the hourly list (view type 1): ads are not shown, so the row is an
 * empty view of no height.
 */
final class ExtraItemViewHolder extends RecyclerView.ViewHolder {

    private ExtraItemViewHolder(View view) {
        super(view);
    }

    static ExtraItemViewHolder create(ViewGroup parent, ForecastAdapterSettings settings, LifecycleOwner lifecycleOwner) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return new ExtraItemViewHolder(view);
    }

    void bind(int position) {
    }
}
