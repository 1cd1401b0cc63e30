/*
 * Feeds DisplayItem rows to a ListAdapter. Each row binding gets the lifecycle owner and the
 * shared AlarmRingtoneViewModel once, when it is created, and receives its item on every bind.
 * DiffUtil matches rows by ringtone uri and redraws a row only when its item compares unequal.
 */
package app.weather

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows of the ringtone picker; a tap selects the sound and previews it.
 */
class RingtoneAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: AlarmRingtoneViewModel
) : ListAdapter<DisplayItem, RingtoneAdapter.Holder>(DIFF) {

    class Holder(val binding: AlarmRingtoneItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = AlarmRingtoneItemBinding.inflate(LayoutInflater.from(parent.context), parent)
        /**
         * Gives the row's layout a lifecycle so LiveData it reads can update the row.
         */
        binding.lifecycleOwner = lifecycleOwner
        binding.setAlarmMixViewModel(viewModel)
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.binding.setItem(item)
        // Binding at once, not on the next frame, keeps a recycled row from briefly showing its
        // previous item.
        holder.binding.executePendingBindings()
        // The listener is replaced on every bind, so it captures the item now at this position.
        holder.binding.root.setOnClickListener { viewModel.selectRingtone(item) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<DisplayItem>() {
            override fun areItemsTheSame(oldItem: DisplayItem, newItem: DisplayItem) = oldItem.uri == newItem.uri
            override fun areContentsTheSame(oldItem: DisplayItem, newItem: DisplayItem) = oldItem == newItem
        }
    }
}
