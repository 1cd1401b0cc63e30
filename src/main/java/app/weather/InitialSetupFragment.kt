/*
 * Builds the first-run settings screen. The fragment inflates a data-bound layout, loads the
 * stored units and switch states into the view model, and wires the toggles, switches and unit
 * dialogs so that they update the view model. Nothing is written to PreferenceStore until
 * saveSettings runs; it copies every view-model value into its stored key and then finishes the
 * activity. The view model is the only state that the listeners and the save step share, so
 * onViewCreated must seed it before any save can happen.
 */
package app.weather

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalrotra.d3flipclockweather.premium.R
import com.zalrotra.d3flipclockweather.ui.setup.InitialSetupViewModel
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities

class InitialSetupFragment : Fragment() {

    companion object {
        fun newInstance() = InitialSetupFragment()

        /** The done button: saves every choice and closes the screen. */
        @JvmStatic
        fun onButtonClicked(fragment: InitialSetupFragment) {
            fragment.saveSettings()
        }
    }

    private val viewModel by viewModels<InitialSetupViewModel>()
    /**
     * Null until onCreateView inflates the layout; the safe calls elsewhere skip view updates
     * while it is unset.
     */
    private var binding: InitialSetupFragmentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.initial_setup_fragment,
            container,
            false
        )

        binding?.viewModel = viewModel

        // Bound LiveData values refresh the views while the fragment's view lifecycle is active.
        binding?.lifecycleOwner = viewLifecycleOwner

        // The non-null assertion holds here because binding was assigned just above.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skips all seeding and listener wiring when the fragment is detached or its activity is
        // closing.
        if (activity == null || requireActivity().isFinishing) {
            return
        }

        val p = PreferenceStore.getInstance()

        // The toggle is on when the stored temperature unit is not Celsius. saveSettings maps done
        // == true back to "f", so on means Fahrenheit.
        var isAutoEnabled =
            !(ApplicationUtilities.isCelsius(activity))
        viewModel.setDone(isAutoEnabled)
        binding?.autoLocationToggle?.setOn(isAutoEnabled)


        var is24Hour: Boolean =
            PreferenceStore.getInstance().getBoolean(activity, "display24HourTime", false)
        viewModel.setPermissionGranted(is24Hour)
        binding?.display24HourToggle?.setOn(is24Hour)

        // localePref holds the stored wind speed value, and timeZone holds the display name looked
        // up from that value. An absent value is looked up as an empty string.
        viewModel.setLocalePref(ApplicationUtilities.getWindSpeedUnit(context))
        viewModel.setTimeZone(
            WindUnitConverter.getWindSpeedUnitName(requireContext(), viewModel.localePref.value ?: "")
        )

        // Pressure uses the same pairing: unitPref keeps the value and countryCode keeps the name
        // shown.
        viewModel.setUnitPref(ApplicationUtilities.getPressurePref(context))
        viewModel.setCountryCode(
            WindUnitConverter.getPressureUnitName(requireContext(), viewModel.unitPref.value ?: "")
        )

        // When unset, the forecast notification defaults to off and weather alerts default to on.
        viewModel.setSettingsSaved(
            p.getBoolean(activity, "displayWeatherForecastNotification", false)
        )

        viewModel.setAutoLocation(
            p.getBoolean(activity, "weatherAlerts", true)
        )


        // The cancel button also saves every value and finishes, the same as onButtonClicked.
        binding?.cancelButton?.setOnClickListener { saveSettings() }

        binding?.autoLocationToggle?.setListener { onAutoLocationUpdate(it) }

        binding?.display24HourToggle?.setListener { is24Hour ->
            viewModel.setPermissionGranted(is24Hour)
        }

        binding?.windSpeedUnitText?.setOnClickListener { showWindSpeedUnitDialog() }

        binding?.pressureUnitText?.setOnClickListener { showPressureUnitDialog() }


        binding?.weatherAlertsSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            onWeatherAlertsToggled(isChecked)
        }

        binding?.forecastNotificationSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            onForecastNotificationToggled(isChecked)
        }

    }

    private fun onAutoLocationUpdate(isAutoEnabled: Boolean) {
        viewModel.setDone(isAutoEnabled)
    }

    private fun onWeatherAlertsToggled(displayAlerts: Boolean) {
        viewModel.setAutoLocation(displayAlerts)
    }

    private fun onForecastNotificationToggled(displayAlerts: Boolean) {
        viewModel.setSettingsSaved(displayAlerts)
    }

    private fun showWindSpeedUnitDialog() {
        activity?.let {
            val builder =
                AlertDialog.Builder(activity)
            builder.setTitle(R.string.windSpeed_unit)

            val units: Array<String> = it.resources.getStringArray(R.array.windSpeedUnitNames)
            val unitPrefs: Array<String> = it.resources.getStringArray(R.array.windSpeedUnitValues)
            var selectedPref = viewModel.localePref.value ?: ""

            // indexOf yields -1 when the stored value is not in the list, so the dialog opens with
            // no item checked. The names and values arrays must line up by index, because the
            // index of a tapped name is used to read its value.
            val selPref = unitPrefs.indexOf(selectedPref)
            // Each tap applies at once: the view-model value, the display name and the label text
            // all change before OK is pressed. Dismissing the dialog therefore keeps the last tap.
            builder.setSingleChoiceItems(units, selPref) { _, i ->
                selectedPref = unitPrefs[i]
                viewModel.setLocalePref(selectedPref)
                viewModel.setTimeZone(
                    WindUnitConverter.getWindSpeedUnitName(it, selectedPref)
                )
                binding?.windSpeedUnitText?.text = units[i]
            }
            builder.setPositiveButton(
                R.string.btnOk
            ) { _, _ ->
                // the choice is already applied when an item is selected
            }
            builder.show()
        }
    }

    private fun showPressureUnitDialog() {
        activity?.let {
            val builder =
                AlertDialog.Builder(activity)
            builder.setTitle(R.string.pressure_unit)

            val units: Array<String> = it.resources.getStringArray(R.array.pressureUnitNamesPrefs)
            val unitPrefs: Array<String> = it.resources.getStringArray(R.array.pressureUnitValues)
            var selectedPref = viewModel.unitPref.value ?: ""

            // Uses the same -1 handling and index pairing as the wind speed dialog.
            val selPref = unitPrefs.indexOf(selectedPref)
            builder.setSingleChoiceItems(units, selPref) { _, i ->
                selectedPref = unitPrefs[i]
                viewModel.setUnitPref(selectedPref)
                viewModel.setCountryCode(
                    WindUnitConverter.getPressureUnitName(it, selectedPref)
                )
                binding?.pressureUnitText?.text = units[i]
            }
            builder.setPositiveButton(
                R.string.btnOk
            ) { _, _ ->
                // the choice is already applied when an item is selected
            }
            builder.show()
        }
    }

    /**
     * Null view-model values fall back to defaults: 24-hour off, Fahrenheit, kmph, mbar, forecast
     * notification on and alerts on. The forecast fallback of true differs from the false used
     * when loading.
     */
    private fun saveSettings() {
        val p = PreferenceStore.getInstance()

        p.putBoolean(
            activity, "display24HourTime",
            viewModel.permissionGranted.value ?: false
        )

        // For example, done = false writes "c", while done = true or null writes "f".
        p.putString(activity, "temperatureUnit", if (viewModel.done.value ?: true) "f" else "c")

        p.putString(
            activity, "windSpeedUnit",
            viewModel.localePref.value ?: "kmph"
        )
        p.putString(
            activity, "pressureUnit",
            viewModel.unitPref.value ?: "mbar"
        )

        p.putBoolean(
            activity, "displayWeatherForecastNotification",
            viewModel.settingsSaved.value ?: true
        )

        p.putBoolean(
            activity, "weatherAlerts",
            viewModel.autoLocation.value ?: true
        )

        // Runs last so that every key is written before the screen closes.
        activity?.finish()
    }

}
