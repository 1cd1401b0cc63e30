/*
 * Binds one row of the ringtone list to a DisplayItem and to the picker's view model. Setters
 * record a dirty bit and request a rebind. executeBindings then reads the selected-ringtone and
 * preview-state LiveData and subscribes to both. It marks the row selected, and lets its icon
 * animate, only when the row's item equals the selection. Later changes from either LiveData come
 * back through onFieldChange as dirty bits, so the row redraws when the selection or playback
 * changes without the adapter rebinding it.
 */
package app.weather;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.google.android.material.textview.MaterialTextView;
import com.zalrotra.d3flipclockweather.premium.R;

/**
 * Binding for one ringtone row (layout alarm_ringtone_item): the sound's title, and an icon that
 * shows and animates while this row is selected and its preview plays. Variables: item (3) and
 * alarmMixViewModel (2).
 */
public final class AlarmRingtoneItemBinding extends ViewDataBinding {

    @NonNull
    public final ImageView soundIcon;

    @NonNull
    public final MaterialTextView titleText;

    @Nullable
    private DisplayItem mItem;

    @Nullable
    private AlarmRingtoneViewModel mAlarmMixViewModel;

    /** Bits: 1 selected ringtone, 2 preview state, 4 item, 8 view model. */
    private long mDirtyFlags = -1L;

    public AlarmRingtoneItemBinding(@NonNull View root, @Nullable DataBindingComponent component) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 3, null, null));
    }

    private AlarmRingtoneItemBinding(DataBindingComponent component, View root, Object[] bindings) {
        // Two observable slots are reserved: 0 for the selected ringtone and 1 for the preview
        // state, matching the updateLiveDataRegistration calls below.
        super(component, root, 2);
        soundIcon = (ImageView) bindings[1];
        titleText = (MaterialTextView) bindings[2];
        setRootTag(root);
        // Starts with a full rebind pending, so the first pass writes the title as well as the
        // selection state.
        invalidateAll();
    }

    @NonNull
    public static AlarmRingtoneItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        return (AlarmRingtoneItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.alarm_ringtone_item, parent, false, DataBindingUtil.getDefaultComponent());
    }

    public void setItem(@Nullable DisplayItem item) {
        // The id passed to notifyPropertyChanged, 3, is the same id that setVariable routes to
        // this setter.
        mItem = item;
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }

    public void setAlarmMixViewModel(@Nullable AlarmRingtoneViewModel viewModel) {
        mAlarmMixViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(2);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        if (variableId == 3) {
            setItem((DisplayItem) value);
            return true;
        } else if (variableId == 2) {
            setAlarmMixViewModel((AlarmRingtoneViewModel) value);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 16 stands for everything. It lies outside the four bits listed above but is part
            // of the 0x14 mask, so the title is rebound too.
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true until executeBindings clears the flags.
            return mDirtyFlags != 0L;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change made while the views
            // are being written is kept for the next pass rather than lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        DisplayItem item = mItem;
        AlarmRingtoneViewModel viewModel = mAlarmMixViewModel;
        LiveData<DisplayItem> selected = viewModel != null ? viewModel.getSelectedRingtone() : null;
        LiveData<Boolean> playing = viewModel != null ? viewModel.getPreviewPlayerState() : null;
        // Registering on each pass moves the observer to whichever LiveData the current view model
        // returns, and drops it when the view model is null.
        updateLiveDataRegistration(0, selected);
        updateLiveDataRegistration(1, playing);
        // A null item, a missing view model or an empty selection all give false.
        boolean isSelected = item != null && selected != null && item.equals(selected.getValue());

        // 0x14 is the item bit (4) plus the invalidate-all bit (16). For example, setItem leaves 4
        // & 0x14 = 4 and rebinds the title, while a selection change leaves 1 & 0x14 = 0 and skips
        // it.
        if ((dirtyFlags & 0x14L) != 0L) {
            ViewBindingAdapters.bindTitleFromKey(titleText, item != null ? item.getTitle() : null);
        }
        // The selection and the icon are set on every pass because both depend on the observed
        // LiveData.
        getRoot().setSelected(isSelected);
        ViewBindingAdapters.bindSoundIconAnimation(soundIcon, isSelected, playing != null ? playing.getValue() : null);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only whole-value changes, field id 0, are counted; LiveData updates arrive this way.
        if (fieldId != 0) return false;
        synchronized (this) {
            // Local field 0 is the selected ringtone and sets bit 1; any other is the preview
            // state and sets bit 2. Returning true lets the binding schedule a rebind.
            mDirtyFlags |= localFieldId == 0 ? 1L : 2L;
        }
        return true;
    }
}
