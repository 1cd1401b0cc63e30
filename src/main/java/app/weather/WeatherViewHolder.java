/*
 * RecyclerView row holder that keeps the item's view binding. Its bind method copies an
 * IconTextItem's icon resource id and title into the binding's icon and title views.
 */
package app.weather;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class WeatherViewHolder extends RecyclerView.ViewHolder {

    private final IconTextItemBinding binding;

    WeatherViewHolder(@NonNull IconTextItemBinding itemBinding) {
        super(itemBinding.getRoot());
        this.binding = itemBinding;
    }

    final void bind(IconTextItem v) {
        // Set the icon and description
        binding.icon.setImageResource(v.iconResId);

        binding.title.setText(v.title);
    }
}
