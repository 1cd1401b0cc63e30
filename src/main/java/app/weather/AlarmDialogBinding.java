/*
 * Declares the alarm_dialog form's views as final fields, plus a bindable AlarmViewModel. Setting
 * the model and the rebinding work are left to the concrete subclass that inflate returns through
 * its cast. inflate goes through ViewDataBinding.inflateInternal with the default binding
 * component. The views reach the fields through the protected constructor.
 */
package app.weather;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.zalrotra.d3flipclockweather.premium.R;

/**
 * Data binding for the alarm edit form (layout alarm_dialog): time, AM/PM, day chips, vibrate and
 * enabled boxes, ringtone row, label and the close, test and save buttons.
 */
public abstract class AlarmDialogBinding extends ViewDataBinding {

    @NonNull
    public final MaterialButton closeButton;

    @NonNull
    public final MaterialButton testAlarmButton;

    @NonNull
    public final MaterialButton saveButton;

    @NonNull
    public final MaterialCheckBox vibrateCheckBox;

    @NonNull
    public final MaterialCheckBox alarmEnabledCheckBox;

    /**
     * The chip fields are declared in name order, not weekday order, and the constructor
     * parameters follow that same order.
     */
    @NonNull
    public final Chip chipFriday;

    @NonNull
    public final ChipGroup daysChipGroup;

    @NonNull
    public final Chip chipMonday;

    @NonNull
    public final Chip chipSaturday;

    @NonNull
    public final Chip chipSunday;

    @NonNull
    public final Chip chipThursday;

    @NonNull
    public final Chip chipTuesday;

    @NonNull
    public final Chip chipWednesday;

    @NonNull
    public final TextInputEditText nameEditText;

    @NonNull
    public final LinearLayout clickableLayout;

    @NonNull
    public final SwitchMaterial timeChangedSwitch;

    @NonNull
    public final MaterialTextView titleTextView;

    @NonNull
    public final MaterialTextView timeTextView;

    @NonNull
    public final MaterialTextView hourTextView;

    @Bindable
    protected AlarmViewModel viewModel;

    /**
     * The parameter order must match the order in which the subclass passes the views. Many
     * parameters share a type (seven Chips, three buttons, three text views, two check boxes), so
     * a swapped pair still compiles but binds the wrong view.
     */
    protected AlarmDialogBinding(Object component, View root, MaterialButton closeButton,
            MaterialButton testAlarmButton, MaterialButton saveButton, MaterialCheckBox vibrateCheckBox,
            MaterialCheckBox alarmEnabledCheckBox, Chip chipFriday, ChipGroup daysChipGroup, Chip chipMonday,
            Chip chipSaturday, Chip chipSunday, Chip chipThursday, Chip chipTuesday, Chip chipWednesday,
            TextInputEditText nameEditText, LinearLayout clickableLayout, SwitchMaterial timeChangedSwitch,
            MaterialTextView titleTextView, MaterialTextView timeTextView, MaterialTextView hourTextView) {
        // 10 LiveData slots, as EditFormBinding registers them.
        super(component, root, 10);
        // Each view is stored once; the fields are final, so a binding always refers to the views
        // it was built with.
        this.closeButton = closeButton;
        this.testAlarmButton = testAlarmButton;
        this.saveButton = saveButton;
        this.vibrateCheckBox = vibrateCheckBox;
        this.alarmEnabledCheckBox = alarmEnabledCheckBox;
        this.chipFriday = chipFriday;
        this.daysChipGroup = daysChipGroup;
        this.chipMonday = chipMonday;
        this.chipSaturday = chipSaturday;
        this.chipSunday = chipSunday;
        this.chipThursday = chipThursday;
        this.chipTuesday = chipTuesday;
        this.chipWednesday = chipWednesday;
        this.nameEditText = nameEditText;
        this.clickableLayout = clickableLayout;
        this.timeChangedSwitch = timeChangedSwitch;
        this.titleTextView = titleTextView;
        this.timeTextView = timeTextView;
        this.hourTextView = hourTextView;
    }

    /**
     * container supplies only layout params; attach is false, so the caller adds the root itself.
     * The cast succeeds only when alarm_dialog maps to a subclass of this class.
     */
    @NonNull
    public static AlarmDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return (AlarmDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.alarm_dialog, container, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Implemented by the concrete binding. The parameter is nullable, so passing null is allowed.
     */
    public abstract void setViewModel(@Nullable AlarmViewModel viewModel);
}
