/*
 * Lists alarms from the view model's alarms LiveData in a RecyclerView through a ListAdapter, and
 * shows the empty text only when nothing is loading and there are no alarms. Tapping a row opens
 * AlarmDialogFragment with that alarm's id. The switch and the more button launch view-model
 * coroutines in the activity's lifecycle scope. The add button gets a ClickHandler, and
 * onButtonClicked opens the dialog with id 0. The view model's setAlarmEvent opens
 * RingtonePickerDialog with the current sound's uri.
 */
package com.zalrotra.alarm.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.weather.AlarmDialogFragment
import app.weather.AlarmItem
import app.weather.AlarmItemBinding
import app.weather.AlarmViewModel
import app.weather.BaseActivity
import app.weather.ClickHandler
import app.weather.Resource2
import app.weather.RingtonePickerDialog
import com.zalrotra.d3flipclockweather.premium.R
import kotlinx.coroutines.launch

/**
 * The alarm list: each alarm's time, days and on/off switch. A row opens the edit dialog, its
 * delete button removes it, and the add button opens the dialog for a new alarm.
 */
class AlarmsActivity : BaseActivity() {

    private lateinit var viewModel: AlarmViewModel
    private lateinit var adapter: AlarmsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alarms_activity)
        getToolbar()
        setNavigationTarget(getString(R.string.alarm_list_title))
        setShowNavigation(true)

        viewModel = AlarmViewModel.getInstance(this)
        adapter = AlarmsAdapter()
        val list = findViewById<RecyclerView>(R.id.alarm_list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val emptyText = findViewById<TextView>(R.id.alarm_empty_text)!!

        findViewById<View>(R.id.alarm_add_button)!!.setOnClickListener(ClickHandler(this, 0))

        viewModel.alarms.observe(this) { resource ->
            val alarms = (resource as? Resource2.Success)?.data.orEmpty()
            adapter.submitList(alarms)
            // Kept hidden during Loading so that the empty message does not flash before the data
            // arrives.
            emptyText.visibility = if (alarms.isEmpty() && resource !is Resource2.Loading) View.VISIBLE else View.GONE
        }
        // The edit dialog's sound row asks for the ringtone picker, starting at the current sound.
        viewModel.setAlarmEvent.observe(this) { event ->
            event.getContent()?.let { ringtone ->
                RingtonePickerDialog().apply {
                    arguments = Bundle().apply { putString("RINGTONE_URI", ringtone.uri.toString()) }
                }.show(supportFragmentManager, "RingtonePickerDialog")
            }
        }
    }

    private fun showAlarmDialog(alarmId: Int) {
        AlarmDialogFragment().apply {
            // Id 0 is what onButtonClicked passes for a new alarm.
            arguments = Bundle().apply { putInt("ALARM_ID", alarmId) }
        }.show(supportFragmentManager, "AlarmDialogFragment")
    }

    /**
     * An inner class, so it can reach viewModel, lifecycleScope and showAlarmDialog of the
     * activity.
     */
    private inner class AlarmsAdapter : ListAdapter<AlarmItem, AlarmsAdapter.Holder>(DIFF) {

        inner class Holder(val binding: AlarmItemBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = AlarmItemBinding.inflate(LayoutInflater.from(parent.context), parent)
            /**
             * The lifecycle owner lets LiveData used in the row layout update the bound views.
             */
            binding.lifecycleOwner = this@AlarmsActivity
            binding.setSettings(viewModel)
            return Holder(binding)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val alarm = getItem(position)
            val binding = holder.binding
            // The listener is removed before rebinding, so setting a recycled row's switch to the
            // new alarm's state cannot trigger the previous alarm's listener.
            binding.enabledSwitch.setOnCheckedChangeListener(null)
            binding.setAlarm(alarm)
            // Applies the switch state now, before the new listener is attached.
            binding.executePendingBindings()
            binding.enabledSwitch.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked != alarm.isEnabled) {
                    lifecycleScope.launch { viewModel.setAlarmEnabled(alarm, isChecked) }
                }
            }
            binding.root.setOnClickListener { showAlarmDialog(alarm.id) }
            binding.root.findViewById<View>(R.id.button_more)!!.setOnClickListener {
                // The lambda captures this bind's alarm, so a recycled row deletes the alarm it
                // currently shows.
                lifecycleScope.launch { viewModel.deleteAlarm(alarm.id) }
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<AlarmItem>() {
            // Rows match by id, and AlarmItem equality decides whether a row must be redrawn.
            override fun areItemsTheSame(oldItem: AlarmItem, newItem: AlarmItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: AlarmItem, newItem: AlarmItem) = oldItem == newItem
        }

        /** The add button: opens the dialog for a new alarm. */
        @JvmStatic
        fun onButtonClicked(activity: AlarmsActivity) {
            activity.showAlarmDialog(0)
        }
    }
}
