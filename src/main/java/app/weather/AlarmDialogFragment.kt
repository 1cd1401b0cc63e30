/*
 * Shows an alarm editor dialog for the alarm id passed in its arguments, bound to a shared
 * AlarmViewModel through data binding. onCreateView reads the id, fetches the view model and
 * inflates the binding; onViewCreated then wires the buttons, day chips and event observers and
 * starts loading the alarm. Time and day edits go straight into the view model, and saving or
 * testing runs on the view model's coroutine scope. The dialog closes itself when saveAlarmEvent
 * fires, after refreshing widgets.
 */
package app.weather

import timber.log.Timber

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import androidx.core.view.forEach
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.viewModelScope
import com.google.android.material.chip.Chip
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import kotlinx.coroutines.launch
import kotlin.properties.Delegates

class AlarmDialogFragment : DialogFragment() {

    private lateinit var viewModel: AlarmViewModel
    private var _binding: AlarmDialogBinding? = null
    /**
     * Throws if read before onCreateView assigns the binding.
     */
    private val binding: AlarmDialogBinding get() = _binding!!
    /**
     * Set in onCreateView; reading it earlier throws because of the notNull delegate.
     */
    private var alarmId: Int by Delegates.notNull()

    fun onDayChecked(chip: CompoundButton, isChecked: Boolean) {
        // Each chip in daysChipGroup must carry a String tag naming its day, or this cast throws.
        val day = chip.tag as String
        if (!isChecked) {
            // The day collection is edited in place; when the view model holds no collection the
            // change is dropped.
            viewModel.alarmNames.value?.remove(day)
        } else {
            if (isChecked) {
                viewModel.alarmNames.value?.add(day)
            }
        }
    }

    fun showTimePicker() {
        // Index 0 is read as the hour and index 1 as the minute.
        val displayedItem = viewModel.getDisplayHourMinute()
        Timber.e("[alrm] setting dialog time is ${displayedItem[0]}:${displayedItem[1]}")
        val picker =
            MaterialTimePicker.Builder().setHour(displayedItem[0]).setMinute(displayedItem[1])
                .setTimeFormat(
                    when (viewModel.is24HourFormat.value) {
                        true -> TimeFormat.CLOCK_24H
                        false -> TimeFormat.CLOCK_12H
                        else -> TimeFormat.CLOCK_12H
                    }
                ).build()
        picker.addOnPositiveButtonClickListener { onTimeSelected(picker) }
        picker.show(childFragmentManager, "TimePickerdialog")
    }

    fun onSaveClicked() {
        val alarmViewModel = viewModel
        val id = alarmId
        // The coroutine runs in the view model's scope, so a save started here continues after the
        // dialog is gone; completion comes back through saveAlarmEvent, observed in onViewCreated.
        alarmViewModel.viewModelScope.launch {
            alarmViewModel.saveAlarm(id)
        }
    }

    fun onTestAlarmClicked() {
        val alarmViewModel = viewModel
        val id = alarmId
        alarmViewModel.viewModelScope.launch {
            alarmViewModel.testAlarm(id)
        }
    }

    fun onTimeSelected(picker: MaterialTimePicker) {
        Timber.e("[alrm] selected time is ${picker.hour}:${picker.minute}")
        viewModel.setDisplayTime(picker.hour, picker.minute)
    }

    private fun showErrorMsg(stringId: Int) {
        Toast.makeText(binding.root.context, stringId, Toast.LENGTH_LONG).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Missing arguments give id 0, which onViewCreated treats as not valid, hiding the test
        // button.
        alarmId = arguments?.getInt("ALARM_ID") ?: 0
        isCancelable = true
        viewModel = AlarmViewModel.getInstance(requireContext())
        val dialogBinding = AlarmDialogBinding.inflate(inflater, container)
        activity?.let {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog?.setCancelable(false)
        // Touches outside the dialog do not dismiss it; the close button and a completed save call
        // dismiss().
        dialog?.setCanceledOnTouchOutside(false)
        dialogBinding.setViewModel(viewModel)
        // Lets the binding observe the view model's LiveData for this fragment's lifetime.
        dialogBinding.setLifecycleOwner(this)
        _binding = dialogBinding
        return dialogBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.saveAlarmEvent.observe(viewLifecycleOwner, NonNullObserver<Any> {
            WidgetUpdater2.refreshWidgets(binding.root.context.applicationContext, null)
            dismiss()
        })
        // Snooze interval errors arrive as string resource ids and are shown as a long toast.
        viewModel.snoozeIntervalEvent.observe(viewLifecycleOwner, NonNullObserver(::showErrorMsg))
        binding.timeTextView.setOnClickListener { showTimePicker() }
        binding.saveButton.setOnClickListener { onSaveClicked() }
        val validId = alarmId > 0
        if (validId) {
            binding.testAlarmButton.setVisibility(View.VISIBLE)
            binding.testAlarmButton.setOnClickListener { onTestAlarmClicked() }
        } else if (!validId) {
            binding.testAlarmButton.setVisibility(View.INVISIBLE)
        }
        binding.daysChipGroup.forEach { child ->
            if (child is Chip) {
                child.setOnCheckedChangeListener { button, isChecked ->
                    onDayChecked(
                        button,
                        isChecked
                    )
                }
            }
        }
        binding.closeButton.setOnClickListener { dismiss() }
        val alarmViewModel = viewModel
        val id = alarmId
        // Loading starts after all listeners are set, so the bound views fill in from the view
        // model once the alarm for this id arrives.
        alarmViewModel.viewModelScope.launch {
            alarmViewModel.loadAlarm(id)
        }
    }

    companion object
}
