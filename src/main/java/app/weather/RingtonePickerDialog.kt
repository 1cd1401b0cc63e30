/*
 * Dialog that lists ringtones from a shared AlarmRingtoneViewModel and, on confirm, passes the
 * selected one to AlarmViewModel. Both view models are obtained through getInstance in
 * onCreateView, and onViewCreated and onDismiss rely on that having run first. The ringtone list
 * LiveData feeds the adapter, and dismissing the dialog by any path clears the ringtone held in
 * the view model.
 */
package app.weather

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zalrotra.d3flipclockweather.premium.R

class RingtonePickerDialog : DialogFragment() {

    private var _binding: AlarmRingtoneDialogBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!
    private lateinit var alarmRingtoneViewModel: AlarmRingtoneViewModel
    private lateinit var alarmViewModel: AlarmViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        alarmViewModel = AlarmViewModel.getInstance(requireContext())
        alarmRingtoneViewModel = AlarmRingtoneViewModel.getInstance(requireContext())

        _binding = AlarmRingtoneDialogBinding.inflate(inflater, container)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        alarmRingtoneViewModel.clearRingtone()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val navigationAdapter = RingtoneAdapter(viewLifecycleOwner, alarmRingtoneViewModel)

        binding.ringtoneList.adapter = navigationAdapter
        // The elvis branch runs only when no ringtone is selected, because let returns the Unit
        // from dismiss otherwise; the lambda is invoked at once to show the toast.
        binding.navigationButton.setOnClickListener { clickedView ->
            alarmRingtoneViewModel.getSelectedRingtone().value?.let {
                alarmViewModel.setSelectedAlarm(it)
                dismiss()
            } ?: {
                Toast.makeText(
                    clickedView.context,
                    R.string.alarm_select_sound,
                    Toast.LENGTH_SHORT
                ).show()
            }.invoke()
        }
        binding.cancelButton.setOnClickListener {
            dismiss()
        }

        binding.ringtoneList.apply {
            adapter = navigationAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        alarmRingtoneViewModel.ringtones.observe(viewLifecycleOwner) {
            navigationAdapter.submitList(it)
        }

        // load the ringtone only when there's no saved state
        if (savedInstanceState == null) {
            // loadRingtone receives null when there are no arguments or no RINGTONE_URI entry.
            arguments?.getString("RINGTONE_URI")
                .let {
                    alarmRingtoneViewModel.loadRingtone(it)
                }
        }
    }

    companion object {
        const val NO_ID = 0
    }
}
