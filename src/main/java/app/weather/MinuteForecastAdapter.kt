/*
 * Shows the minute forecast as data-bound RecyclerView rows, one per MinuteForecastItem. Each row
 * binding gets the shared view model and lifecycle owner once, when it is created, so the row can
 * observe the view model's live data. Each bind then sets the row's item and adapter position.
 */
package app.weather

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.weatherinterface.minuteforecast.MinuteForecastViewModel

/**
 * Rows of the minute forecast; the row the animation has reached shows selected.
 */
class MinuteForecastAdapter(
    private val viewModel: MinuteForecastViewModel,
    private val lifecycleOwner: LifecycleOwner
) : ListAdapter<MinuteForecastItem, MinuteForecastAdapter.Holder>(DIFF) {

    class Holder(val binding: MinuteForecastItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = MinuteForecastItemBinding.inflate(LayoutInflater.from(parent.context), parent)
        binding.lifecycleOwner = lifecycleOwner
        binding.setViewModel(viewModel)
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.setItem(getItem(position))
        holder.binding.setPosition(position)
        // Applies the new values now rather than on the next frame, so a recycled row never draws
        // with the previous item's values.
        holder.binding.executePendingBindings()
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<MinuteForecastItem>() {
            // Rows are matched by timestamp, so an item whose values changed at the same time is
            // redrawn in place rather than removed and added again.
            override fun areItemsTheSame(oldItem: MinuteForecastItem, newItem: MinuteForecastItem) =
                oldItem.timestamp == newItem.timestamp
            override fun areContentsTheSame(oldItem: MinuteForecastItem, newItem: MinuteForecastItem) =
                oldItem == newItem
        }
    }
}
