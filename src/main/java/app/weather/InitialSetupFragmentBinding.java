/*
 * Holds the setup screen's view references and its view model. The subclass passes the views that
 * the layout mapping finds to the constructor. It implements setViewModel, which stores the model
 * in mViewModel and schedules a rebind.
 */
package app.weather;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalrotra.d3flipclockweather.ui.setup.InitialSetupViewModel;
import com.zalrotra.weather.controls.labeledswitch.LabelToggle;

/**
 * Binding of initial_setup_fragment (portrait and land share these views); variable viewModel.
 */
public abstract class InitialSetupFragmentBinding extends ViewDataBinding {

    public final LabelToggle autoLocationToggle;
    public final LabelToggle display24HourToggle;
    public final TextView windSpeedUnitText;
    public final TextView pressureUnitText;
    public final CompoundButton weatherAlertsSwitch;
    public final CompoundButton forecastNotificationSwitch;
    public final Button cancelButton;

    /**
     * Null until setViewModel runs. The subclass's executeBindings then treats every bound value
     * as absent, which gives empty labels and unchecked switches.
     */
    @Nullable
    protected InitialSetupViewModel mViewModel;

    /**
     * localFieldCount is the number of observable slots the base class tracks for this binding.
     * InitialSetupFragmentBindingImpl passes 4, one for each LiveData it observes.
     */
    protected InitialSetupFragmentBinding(Object component, View root, int localFieldCount,
            LabelToggle autoLocationToggle, LabelToggle display24HourToggle, TextView windSpeedUnitText,
            TextView pressureUnitText, CompoundButton weatherAlertsSwitch,
            CompoundButton forecastNotificationSwitch, Button cancelButton) {
        super(component, root, localFieldCount);
        this.autoLocationToggle = autoLocationToggle;
        this.display24HourToggle = display24HourToggle;
        this.windSpeedUnitText = windSpeedUnitText;
        this.pressureUnitText = pressureUnitText;
        this.weatherAlertsSwitch = weatherAlertsSwitch;
        this.forecastNotificationSwitch = forecastNotificationSwitch;
        this.cancelButton = cancelButton;
    }

    /**
     * Implementations must also mark the bindings dirty, so that the views pick up the new model.
     */
    public abstract void setViewModel(@Nullable InitialSetupViewModel viewModel);

    @Nullable
    public InitialSetupViewModel getViewModel() {
        return mViewModel;
    }
}
