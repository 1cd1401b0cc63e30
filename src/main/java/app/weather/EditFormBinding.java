/*
 * Keeps an alarm edit dialog's views and an AlarmViewModel in step, in both directions. Each
 * LiveData change reaches onFieldChange, which sets one dirty bit per LiveData (1 through 512);
 * setViewModel sets 1024 and invalidateAll sets 2048. executeBindings takes and clears the bits
 * under the lock and refreshes only the views whose group bits are set. User edits travel the
 * other way through four InverseBindingListeners, which write the checkbox, switch and text values
 * into the matching MutableLiveData. onSaveClick calls save() on the view model. The listeners and
 * the click handler are attached on the pass where bit 2048 is set.
 */
package app.weather;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.weather.generated.callback.ClickHandler;

import com.zalrotra.d3flipclockweather.premium.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.util.List;

public final class EditFormBinding extends AlarmDialogBinding implements ClickHandler.Listener {

    // region --- Static View ID Map ---
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();
    static {
        // Views that have ids but no binding expression take slots 17 to 21 of the 22-slot array
        // that mapBindings fills. The constructor passes slots 20, 19 and 21 first to the
        // superclass.
        viewIndexMap.put(R.id.textView, 17);
        viewIndexMap.put(R.id.input_layout, 18);
        viewIndexMap.put(R.id.btnDelete, 19);
        viewIndexMap.put(R.id.btnCancel, 20);
        viewIndexMap.put(R.id.btnSave, 21);
    }
    // endregion

    // region --- Fields ---
    private long dirtyFlags = -1L;
    /**
     * Created in the constructor with this binding as its ClickHandler.Listener and id 1, then set
     * on clickableLayout during the first binding pass.
     */
    @Nullable
    private final ClickHandler saveClickListener;
    // endregion

    private InverseBindingListener primaryCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Pushes the vibrate checkbox state into the view model's LiveData; with no view
            // model, or a null LiveData, the change is dropped. The listener reads viewModel when
            // it fires, so it needs no reattaching when setViewModel swaps the model.
            boolean checked = vibrateCheckBox.isChecked();
            AlarmViewModel vm = viewModel;
            if (vm != null) {
                androidx.lifecycle.MutableLiveData<Boolean> liveData = vm.getVibrateEnabled();
                if (liveData != null) {
                    liveData.setValue(checked);
                }
            }
        }
    };
    private InverseBindingListener secondaryCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same as primaryCheckListener, but for the alarm enabled checkbox and
            // isAlarmEnabled.
            boolean checked = alarmEnabledCheckBox.isChecked();
            AlarmViewModel vm = viewModel;
            if (vm != null) {
                androidx.lifecycle.MutableLiveData<Boolean> liveData = vm.isAlarmEnabled();
                if (liveData != null) {
                    liveData.setValue(checked);
                }
            }
        }
    };
    /**
     * The text goes to getAlarmName as a String; the same LiveData drives setText on nameEditText
     * in executeBindings, under bit 256.
     */
    private InverseBindingListener textInputListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String txt = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(nameEditText);
            AlarmViewModel vm = viewModel;
            if (vm != null) {
                androidx.lifecycle.MutableLiveData<String> liveData = vm.getAlarmName();
                if (liveData != null) {
                    liveData.setValue(txt);
                }
            }
        }
    };
    private InverseBindingListener tertiaryCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // getTimeChanged is registered twice, in slots 3 and 5, so a change to it marks bits 8
            // and 32 and refreshes both the switch and the time views' colours.
            boolean checked = timeChangedSwitch.isChecked();
            AlarmViewModel vm = viewModel;
            if (vm != null) {
                androidx.lifecycle.MutableLiveData<Boolean> liveData = vm.getTimeChanged();
                if (liveData != null) {
                    liveData.setValue(checked);
                }
            }
        }
    };

    /**
     * mapBindings collects the layout's views into 22 slots, indexed by the layout and by
     * viewIndexMap.
     */
    public EditFormBinding(@NonNull View rootView, @Nullable androidx.databinding.DataBindingComponent component) {
        this(component, rootView, ViewDataBinding.mapBindings(component, rootView, 22, null, viewIndexMap));
    }

    /**
     * Slot 0 is the root card. It is not passed to the superclass; it only has its tag cleared
     * below.
     */
    private EditFormBinding(androidx.databinding.DataBindingComponent component, View rootView, Object[] bindings) {
        super(component, rootView,
            (com.google.android.material.button.MaterialButton)bindings[20],
            (com.google.android.material.button.MaterialButton)bindings[19],
            (com.google.android.material.button.MaterialButton)bindings[21],
            (com.google.android.material.checkbox.MaterialCheckBox)bindings[4],
            (com.google.android.material.checkbox.MaterialCheckBox)bindings[5],
            (com.google.android.material.chip.Chip)bindings[12],
            (com.google.android.material.chip.ChipGroup)bindings[6],
            (com.google.android.material.chip.Chip)bindings[8],
            (com.google.android.material.chip.Chip)bindings[13],
            (com.google.android.material.chip.Chip)bindings[7],
            (com.google.android.material.chip.Chip)bindings[11],
            (com.google.android.material.chip.Chip)bindings[9],
            (com.google.android.material.chip.Chip)bindings[10],
            (com.google.android.material.textfield.TextInputEditText)bindings[16],
            (android.widget.LinearLayout)bindings[14],
            (com.google.android.material.switchmaterial.SwitchMaterial)bindings[3],
            (com.google.android.material.textview.MaterialTextView)bindings[15],
            (com.google.android.material.textview.MaterialTextView)bindings[1],
            (com.google.android.material.textview.MaterialTextView)bindings[2]);
        // region --- Initialize UI ---
        vibrateCheckBox.setTag(null);
        alarmEnabledCheckBox.setTag(null);
        // The day chips get two-letter tags; every other bound view has its tag cleared.
        chipFriday.setTag("Fr");
        daysChipGroup.setTag(null);
        chipMonday.setTag("Mo");
        chipSaturday.setTag("Sa");
        chipSunday.setTag("Su");
        chipThursday.setTag("Th");
        chipTuesday.setTag("Tu");
        chipWednesday.setTag("We");
        nameEditText.setTag(null);
        clickableLayout.setTag(null);
        ((MaterialCardView) bindings[0]).setTag(null);
        timeChangedSwitch.setTag(null);
        titleTextView.setTag(null);
        timeTextView.setTag(null);
        hourTextView.setTag(null);
        // endregion

        setRootTag(rootView);
        saveClickListener = new ClickHandler(this, 1);
        // Setting bit 2048 makes the first pass refresh every view and attach the listeners.
        // saveClickListener is created just before, since that pass installs it.
        invalidateAll();
    }

    @Override
    public final void onSaveClick(int value) {
        AlarmViewModel model = viewModel;
        if (model != null) {
            model.save();
        }
    }

    @Override
    public final void setViewModel(@Nullable AlarmViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 1024L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    // region --- Binding Execution ---
    @Override
    protected final void executeBindings() {
        // Flags are taken and cleared under the lock, so a change that lands while views are being
        // updated sets a bit for the next pass instead of being lost.
        long currentFlags;
        synchronized (this) {
            currentFlags = dirtyFlags;
            dirtyFlags = 0L;
        }

        String alarmTitle = null;
        int timeChanged = 0;
        boolean timeChangedBool = false;
        boolean isVibrateEnabled = false;
        boolean is24HourBool = false;
        AlarmViewModel viewModel = this.viewModel;

        // 0xFFF covers the twelve bits from 1 to 2048. Each group below tests 3072 plus its own
        // LiveData bits, reads that LiveData, and registers it under the slot number that
        // onFieldChange later receives.
        if ((currentFlags & 0xFFFL) != 0L) {
            int timeChangedColor = 0;
            boolean timeChangedInner = false;
            int greyColor = 0;
            int chipGroupVisibility = 0;

            // 3075 adds bits 1 and 2, for the hour and the 24-hour format. safeUnbox turns a
            // missing value into 0 or false, and timeChanged here holds the display hour.
            if ((currentFlags & 3075L) != 0L) {
                LiveData<Integer> hoursData = null;
                LiveData<Boolean> is24Data = null;
                if (viewModel != null) {
                    hoursData = viewModel.getDisplayHour();
                    is24Data = viewModel.is24HourFormat();
                }
                updateLiveDataRegistration(0, hoursData);
                updateLiveDataRegistration(1, is24Data);
                Integer hours = hoursData == null ? null : hoursData.getValue();
                Boolean is24 = is24Data == null ? null : is24Data.getValue();
                timeChanged = ViewDataBinding.safeUnbox(hours);
                is24HourBool = ViewDataBinding.safeUnbox(is24);
            }
            // 3076 adds bit 4, for vibrate, which drives both the checkbox and the visibility of
            // the day chips.
            if ((currentFlags & 3076L) != 0L) {
                LiveData<Boolean> vibData = null;
                if (viewModel != null) {
                    vibData = viewModel.getVibrateEnabled();
                }
                updateLiveDataRegistration(2, vibData);
                Boolean vibVal = vibData == null ? null : vibData.getValue();
                isVibrateEnabled = ViewDataBinding.safeUnbox(vibVal);
                if (((currentFlags & 3076L) != 0L)) {
                    if (isVibrateEnabled) {
                        currentFlags |= 32768L;
                    } else {
                        currentFlags |= 16384L;
                    }
                }
                // The day chips are shown only while vibrate is on. Otherwise they are removed.
                chipGroupVisibility = isVibrateEnabled ? View.VISIBLE : View.GONE;
            }
            // 3080 adds bit 8, which sets the switch's checked state.
            if ((currentFlags & 3080L) != 0L) {
                LiveData<Boolean> timeData = null;
                if (viewModel != null) {
                    timeData = viewModel.getTimeChanged();
                }
                updateLiveDataRegistration(3, timeData);
                Boolean timeVal = timeData == null ? null : timeData.getValue();
                timeChangedBool = ViewDataBinding.safeUnbox(timeVal);
            }
            // 3088 adds bit 16; with no selected item, the title stays null.
            if ((currentFlags & 3088L) != 0L) {
                LiveData<DisplayItem> selectedAlarmData = null;
                if (viewModel != null) {
                    selectedAlarmData = viewModel.getSelectedAlarm();
                }
                updateLiveDataRegistration(4, selectedAlarmData);
                DisplayItem item = selectedAlarmData == null ? null : selectedAlarmData.getValue();
                if (item != null) {
                    alarmTitle = item.getTitle();
                }
            }
            // 3104 adds bit 32, the second registration of getTimeChanged. When it is on, both
            // time views use R.color.text, otherwise R.color.onSurfaceDisabled. timeChangedColor
            // goes to hourTextView and greyColor to timeTextView.
            if ((currentFlags & 3104L) != 0L) {
                LiveData<Boolean> timeData = null;
                if (viewModel != null) {
                    timeData = viewModel.getTimeChanged();
                }
                updateLiveDataRegistration(5, timeData);
                Boolean timeVal = timeData == null ? null : timeData.getValue();
                boolean timeValBool = ViewDataBinding.safeUnbox(timeVal);
                timeChangedInner = timeValBool;
                if ((currentFlags & 3104L) != 0L) {
                    if (timeValBool) {
                        currentFlags |= 8192L;
                        currentFlags |= 131072L;
                    } else {
                        currentFlags |= 4096L;
                        currentFlags |= 65536L;
                    }
                }
                MaterialTextView w = this.hourTextView;
                int textColor1 = timeValBool
                    ? ViewDataBinding.getColorFromResource(w, R.color.text)
                    : ViewDataBinding.getColorFromResource(w, R.color.onSurfaceDisabled);
                MaterialTextView v = this.timeTextView;
                int textColor2 = timeValBool
                    ? ViewDataBinding.getColorFromResource(v, R.color.text)
                    : ViewDataBinding.getColorFromResource(v, R.color.onSurfaceDisabled);
                timeChangedColor = textColor1;
                greyColor = textColor2;
            }

            List<String> dayNames = null;
            String displayTime = null;
            String editName = null;
            boolean alarmChecked = false;

            // 3136 adds bit 64. The day list stays null when the view model or its LiveData is
            // missing, and each chip then receives null.
            if ((currentFlags & 3136L) != 0L) {
                LiveData<List<String>> namesData = null;
                if (viewModel != null) {
                    namesData = viewModel.getAlarmNames();
                }
                updateLiveDataRegistration(6, namesData);
                if (namesData != null) {
                    dayNames = namesData.getValue();
                }
            }
            // Bits 128, 256 and 512 follow the same pattern, for the display time, the alarm name
            // and the enabled checkbox.
            if ((currentFlags & 3200L) != 0L) {
                LiveData<String> displayTimeData = null;
                if (viewModel != null) {
                    displayTimeData = viewModel.getDisplayTime();
                }
                updateLiveDataRegistration(7, displayTimeData);
                if (displayTimeData != null) {
                    displayTime = displayTimeData.getValue();
                }
            }
            if ((currentFlags & 3328L) != 0L) {
                LiveData<String> nameData = null;
                if (viewModel != null) {
                    nameData = viewModel.getAlarmName();
                }
                updateLiveDataRegistration(8, nameData);
                if (nameData != null) {
                    editName = nameData.getValue();
                }
            }
            if ((currentFlags & 3584L) != 0L) {
                LiveData<Boolean> enabledData = null;
                if (viewModel != null) {
                    enabledData = viewModel.isAlarmEnabled();
                }
                updateLiveDataRegistration(9, enabledData);
                Boolean enabledVal = enabledData == null ? null : enabledData.getValue();
                alarmChecked = ViewDataBinding.safeUnbox(enabledVal);
            }

            if ((currentFlags & 3076L) != 0) {
                CompoundButtonBindingAdapter.setChecked(vibrateCheckBox, isVibrateEnabled);
                daysChipGroup.setVisibility(chipGroupVisibility);
            }
            // Bit 2048 is set by invalidateAll, so the listeners are attached on that pass rather
            // than on every LiveData change.
            if ((currentFlags & 2048L) != 0) {
                CompoundButtonBindingAdapter.setListeners(vibrateCheckBox, null, primaryCheckListener);
                CompoundButtonBindingAdapter.setListeners(alarmEnabledCheckBox, null, secondaryCheckListener);
                TextViewBindingAdapter.setTextWatcher(nameEditText, null, null, null, textInputListener);
                clickableLayout.setOnClickListener(saveClickListener);
                CompoundButtonBindingAdapter.setListeners(timeChangedSwitch, null, tertiaryCheckListener);
            }
            if ((currentFlags & 3584L) != 0) {
                CompoundButtonBindingAdapter.setChecked(alarmEnabledCheckBox, alarmChecked);
            }
            // Every day chip receives the same list; bindChipCheckedDay also gets the chip itself,
            // whose tag was set in the constructor.
            if ((currentFlags & 3136L) != 0) {
                ViewBindingAdapters.bindChipCheckedDay(chipFriday, dayNames);
                ViewBindingAdapters.bindChipCheckedDay(chipMonday, dayNames);
                ViewBindingAdapters.bindChipCheckedDay(chipSaturday, dayNames);
                ViewBindingAdapters.bindChipCheckedDay(chipSunday, dayNames);
                ViewBindingAdapters.bindChipCheckedDay(chipThursday, dayNames);
                ViewBindingAdapters.bindChipCheckedDay(chipTuesday, dayNames);
                ViewBindingAdapters.bindChipCheckedDay(chipWednesday, dayNames);
            }
            if ((currentFlags & 3328L) != 0) {
                TextViewBindingAdapter.setText(nameEditText, editName);
            }
            if ((currentFlags & 3080L) != 0) {
                CompoundButtonBindingAdapter.setChecked(timeChangedSwitch, timeChangedBool);
            }
            if ((currentFlags & 3088L) != 0) {
                ViewBindingAdapters.bindTitleFromKey(titleTextView, alarmTitle);
            }
            if ((currentFlags & 3200L) != 0) {
                TextViewBindingAdapter.setText(timeTextView, displayTime);
            }
            // The colour is set first, and then bindAlarmEnabled gets the same switch value for
            // each time view.
            if ((currentFlags & 3104L) != 0) {
                timeTextView.setTextColor(greyColor);
                ViewBindingAdapters.bindAlarmEnabled(timeTextView, timeChangedInner);
                hourTextView.setTextColor(timeChangedColor);
                ViewBindingAdapters.bindAlarmEnabled(hourTextView, timeChangedInner);
            }
            // Runs when the hour or the 24-hour flag changes, so bindHour always gets both values
            // together.
            if ((currentFlags & 3075L) != 0) {
                ViewBindingAdapters.bindHour(hourTextView, timeChanged, is24HourBool);
            }
        }
    }
    // endregion

    @Override
    public final boolean hasPendingBindings() {
        // Any set bit, including one from a new view model or a full invalidation, counts as
        // pending.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2048L;
        }
        requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int requestCode, Object obj, int state) {
        switch (requestCode) {
            case 0:
                return onChangeDisplayHourLiveData((MutableLiveData<Integer>) obj, state);
            case 1:
                return onChangeIs24HourFormatLiveData((MutableLiveData<Boolean>) obj, state);
            case 2:
                return onChangeVibrateEnabledLiveData((MutableLiveData<Boolean>) obj, state);
            case 3:
                return onChangeTimeChangedLiveData((MutableLiveData<Boolean>) obj, state);
            case 4:
                return onChangeSelectedAlarmLiveData((MutableLiveData<DisplayItem>) obj, state);
            case 5:
                return onChangeTimeChangedStyleLiveData((MutableLiveData<Boolean>) obj, state);
            case 6:
                return onChangeAlarmNamesLiveData((MutableLiveData<List<String>>) obj, state);
            case 7:
                return onChangeDisplayTimeLiveData((MutableLiveData<String>) obj, state);
            case 8:
                return onChangeAlarmNameLiveData((MutableLiveData<String>) obj, state);
            case 9:
                return onChangeAlarmEnabledLiveData((MutableLiveData<Boolean>) obj, state);
            default:
                return false;
        }
    }

    private boolean onChangeDisplayHourLiveData(MutableLiveData<Integer> liveData, int fieldId) {
        // Only field id 0 marks the bit, and any other id returns false; the helpers below follow
        // the same pattern, each with the next bit.
        if (fieldId != 0) return false;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        return true;
    }

    private boolean onChangeIs24HourFormatLiveData(MutableLiveData<Boolean> liveData, int fieldId) {
        if (fieldId != 0) return false;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        return true;
    }

    private boolean onChangeVibrateEnabledLiveData(MutableLiveData<Boolean> liveData, int fieldId) {
        if (fieldId != 0) return false;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        return true;
    }

    private boolean onChangeTimeChangedLiveData(MutableLiveData<Boolean> liveData, int fieldId) {
        if (fieldId != 0) return false;
        synchronized (this) {
            dirtyFlags |= 8L;
        }
        return true;
    }

    private boolean onChangeSelectedAlarmLiveData(MutableLiveData<DisplayItem> liveData, int fieldId) {
        if (fieldId != 0) return false;
        synchronized (this) {
            dirtyFlags |= 16L;
        }
        return true;
    }

    private boolean onChangeTimeChangedStyleLiveData(MutableLiveData<Boolean> liveData, int fieldId) {
        // Bit 32 belongs to the second getTimeChanged registration and drives the time views'
        // colours, not the switch.
        if (fieldId != 0) return false;
        synchronized (this) {
            dirtyFlags |= 32L;
        }
        return true;
    }

    private boolean onChangeAlarmNamesLiveData(MutableLiveData<List<String>> liveData, int fieldId) {
        if (fieldId != 0) return false;
        synchronized (this) {
            dirtyFlags |= 64L;
        }
        return true;
    }

    private boolean onChangeDisplayTimeLiveData(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) return false;
        synchronized (this) {
            dirtyFlags |= 128L;
        }
        return true;
    }

    private boolean onChangeAlarmNameLiveData(MutableLiveData<String> liveData, int fieldId) {
        if (fieldId != 0) return false;
        synchronized (this) {
            dirtyFlags |= 256L;
        }
        return true;
    }

    private boolean onChangeAlarmEnabledLiveData(MutableLiveData<Boolean> liveData, int fieldId) {
        if (fieldId != 0) return false;
        synchronized (this) {
            dirtyFlags |= 512L;
        }
        return true;
    }

    // region --- Setter ---
    @Override
    public final boolean setVariable(int id, @Nullable Object value) {
        // Only id 5, the view model, is accepted; any other id returns false.
        if (5 == id) {
            setViewModel((AlarmViewModel) value);
            return true;
        }
        return false;
    }
    // endregion
}
